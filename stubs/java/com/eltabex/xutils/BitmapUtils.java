/* Replacement for a renamed copy of the xUtils 2 library (not served): does the real work on HttpURLConnection. */
package com.eltabex.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.eltabex.xutils.bitmap.BitmapDisplayConfig;
import com.eltabex.xutils.bitmap.callback.BitmapLoadCallBack;
import com.eltabex.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fetches the image anew on every call (no cache) and hands the bitmap to the callback on the main looper. A newer call
 * for the same view supersedes an earlier one still loading, whose result is dropped.
 */
public class BitmapUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The latest call for each view (touched on the main looper only). */
    private static final Map<View, Object> LATEST = new WeakHashMap<View, Object>();

    public BitmapUtils(Context context) {
    }

    /**
     * Ignores enabled, as configMemoryCacheEnabled does: every display fetches the image anew,
     * while xUtils's BitmapUtils keeps images in memory and disk caches unless these switches turn
     * them off.
     */
    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        return this;
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        final Object call = new Object();
        LATEST.put(container, call);
        new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setUseCaches(false);
                    if (conn.getResponseCode() == 200) {
                        InputStream in = conn.getInputStream();
                        // Decodes the image at full size, where xUtils scales it down to the
                        // view's or the config's maximum size.
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    public void run() {
                        if (LATEST.get(container) != call) {
                            return;
                        }
                        if (result != null) {
                            callBack.onLoadCompleted(container, uri, result, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
                        } else {
                            callBack.onLoadFailed(container, uri, null);
                        }
                    }
                });
            }
        }).start();
    }
}
