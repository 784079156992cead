// Stand-in for the Tencent IM SDK (not served): callback of a call that gives no value (log-in).
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
