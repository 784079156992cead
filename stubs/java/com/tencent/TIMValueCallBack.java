// Stand-in for the Tencent IM SDK (not served): callback of a call that gives a value (sending a message).
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
