/* Replacement for a renamed copy of the xUtils 2 library (not served): does the real work on HttpURLConnection. */
package com.eltabex.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.eltabex.xutils.bitmap.BitmapDisplayConfig;

/**
 * Lacks xUtils's onPreLoad, onLoadStarted and onLoading hooks.
 */
public abstract class BitmapLoadCallBack<T extends View> {
    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                         BitmapLoadFrom from);

    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
