/*
 * Holds process-wide screen metrics and the density used to turn dp into pixels, and loads asset
 * images as drawables, including pressed and other-state variants. init caches a Context and reads
 * display metrics. dpiToPx and pxToDpi call init themselves while screenWidth is still 0, using
 * YwSyBase.getActivity() when no context was cached and system resources when there is none at
 * all. Image loading never returns null, because an unreadable asset becomes a transparent 1x1
 * bitmap. All state is static and is overwritten by each init call.
 */
package com.eltabex.sdk.base.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.eltabex.net.YwSyLog;
import com.eltabex.sdk.YwSyBase;

import java.io.InputStream;

/**
 * 屏幕参数与图片资源
 */
public class Config {

    private static Context mContext;
    /**
     * Starts at 1, so a conversion gives px equal to dp until real metrics have been read.
     */
    private static float density = 1f;

    public static int screenWidth;
    public static int screenHeight;
    /**
     * Set by init: the top and bottom bands are each an eighth of the screen height and the middle
     * gets the rest. For example, 1920 px gives 240, 1440 and 240.
     */
    public static int screenTopHeight;
    public static int screenMiddleHeight;
    public static int screenBottomHeight;

    public static void init(Context context) {
        // A null context keeps the cached one, which lets dpiToPx re-run init without a context.
        if (context != null) {
            mContext = context;
        }
        DisplayMetrics dm = resources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenTopHeight = screenHeight / 8;
        screenBottomHeight = screenHeight / 8;
        screenMiddleHeight = screenHeight - screenTopHeight - screenBottomHeight;
    }

    private static Context context() {
        // Lazily falls back to the SDK activity, and can still return null if there is none.
        if (mContext == null) {
            mContext = YwSyBase.getActivity();
        }
        return mContext;
    }

    private static Resources resources() {
        // System resources still provide display metrics, so density and screen size are read even
        // without a context.
        return context() != null ? context().getResources() : Resources.getSystem();
    }

    public static int dpiToPx(float dp) {
        // A screenWidth of 0 means init has not run (or reported zero width), so metrics are
        // loaded on first use.
        if (screenWidth == 0) {
            init(null);
        }
        // Rounds to the nearest pixel: at density 2.625, 5 dp is 13.125, which gives 13 px.
        return Math.round(dp * density);
    }

    public static int pxToDpi(int px) {
        if (screenWidth == 0) {
            init(null);
        }
        // Float division because density is a float: 30 px at density 2.625 is 11.43, which gives
        // 11.
        return Math.round(px / density);
    }

    /**
     * 从 assets 读取图片，按屏幕密度缩放；读不到时返回透明图片
     */
    public static Drawable getDrawable(String name) {
        Bitmap bitmap = null;
        try {
            // A missing asset, a null context or an I/O error is caught and logged, leaving bitmap
            // null.
            InputStream in = context().getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            YwSyLog.w("getDrawable " + name + ": " + e);
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        // Marking the bitmap as medium density and targeting the screen's density scales its
        // intrinsic size. A 40 px asset reports 80 px at density 2.
        bitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM);
        BitmapDrawable d = new BitmapDrawable(resources(), bitmap);
        d.setTargetDensity(resources().getDisplayMetrics());
        return d;
    }

    public static Drawable getDrawable(String normal, String pressed) {
        return getDrawable(getDrawable(normal), getDrawable(pressed));
    }

    public static Drawable getDrawable(String normal, String other, int stateAttr) {
        StateListDrawable d = new StateListDrawable();
        // The state-specific entry is added first because StateListDrawable uses the first entry
        // that matches, and the empty state set matches everything.
        d.addState(new int[]{stateAttr}, getDrawable(other));
        d.addState(new int[]{}, getDrawable(normal));
        return d;
    }

    public static Drawable getDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable d = new StateListDrawable();
        // Pressed comes first for the same first-match reason, so the normal image is only the
        // fallback.
        d.addState(new int[]{android.R.attr.state_pressed}, pressed);
        d.addState(new int[]{}, normal);
        return d;
    }

    public static Drawable getDrawableFromFile(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Unlike the asset loader, a missing or undecodable file gives a transparent
        // ColorDrawable, and the bitmap is not rescaled to medium density.
        return bitmap == null ? new ColorDrawable(Color.TRANSPARENT) : new BitmapDrawable(resources(), bitmap);
    }

    public static ColorStateList getColorStateList(int normal, int pressed) {
        // The pressed state set is listed first so it wins over the catch-all empty set, which
        // supplies the normal colour.
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressed, normal});
    }

    public static LinearLayout.LayoutParams getLinearLayoutParamsFitHeightDpi(Drawable d, float heightDp) {
        int h = dpiToPx(heightDp);
        return new LinearLayout.LayoutParams(widthFor(d, h), h);
    }

    public static FrameLayout.LayoutParams getFrameLayoutParamsFitHeightDpi(Drawable d, float heightDp) {
        int h = dpiToPx(heightDp);
        return new FrameLayout.LayoutParams(widthFor(d, h), h);
    }

    /**
     * Keeps the drawable's aspect ratio at height h: a 200x50 image at h=60 gives width 240. A
     * drawable with no intrinsic size, such as a ColorDrawable reporting -1, gets an h by h
     * square.
     */
    private static int widthFor(Drawable d, int h) {
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        return dw > 0 && dh > 0 ? Math.round(h * (float) dw / dh) : h;
    }
}
