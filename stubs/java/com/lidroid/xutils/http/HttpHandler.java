// Stand-in for xUtils 2 (not served): the handle of a running HTTP transfer; cancel() asks the
// transfer to stop, and the transfer checks isCancelled() as it goes.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
