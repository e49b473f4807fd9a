/* Replacement for a renamed copy of the xUtils 2 library (not served): does the real work on HttpURLConnection. */
package com.eltabex.xutils.http.callback;

import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.ResponseInfo;

/**
 * Lacks xUtils's rate and user tag.
 */
public abstract class RequestCallBack<T> {
    private String requestUrl;

    public void setRequestUrl(String url) {
        requestUrl = url;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
