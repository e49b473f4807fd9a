/* Replacement for a renamed copy of the xUtils 2 library (not served): does the real work on HttpURLConnection. */
package com.eltabex.xutils.http;

import com.eltabex.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> {
    private final RequestCallBack<T> callBack;
    volatile boolean cancelled;

    public HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Stops the request; the callback then gets onCancelled and nothing else. */
    public void cancel() {
        if (cancelled) return;
        // The connection stays open, unlike xUtils, which aborts the request.
        cancelled = true;
        callBack.onCancelled();
    }
}
