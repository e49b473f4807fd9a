/*
 * Builds a vertical dialog body of three stacked parts: a coloured title bar, a white content area
 * and a white footer. All three are 90% as wide as the screen's shorter side. Each part starts at
 * height 0 and stays invisible until its setter gives it a height in dp. Callers then add their
 * views to the public layouts and place topLayout in a dialog. Config.init runs first so the width
 * comes from current screen metrics.
 */
package com.eltabex.sdk.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 对话框框架：标题栏、内容区、底栏
 */
public class SdkDialogFrame {

    public View topLayout;
    public FrameLayout titleLayout;
    public ViewGroup contentLayout;
    public LinearLayout footLayout;
    public int titleHeightPx;

    public SdkDialogFrame(Context context) {
        Config.init(context);
        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);
        // Using the shorter side gives the same width in portrait and landscape: a 1080x1920
        // screen gives 972 px.
        int width = Math.min(Config.screenWidth, Config.screenHeight) * 9 / 10;
        top.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleLayout = new FrameLayout(context);
        titleLayout.setBackgroundColor(0xFF12AADC);
        contentLayout = new FrameLayout(context);
        contentLayout.setBackgroundColor(Color.WHITE);
        footLayout = new LinearLayout(context);
        footLayout.setBackgroundColor(Color.WHITE);
        // These LinearLayout params are the objects the setters later change in place, so the
        // setters only work after this constructor has added the parts.
        top.addView(titleLayout, new LinearLayout.LayoutParams(width, 0));
        top.addView(contentLayout, new LinearLayout.LayoutParams(width, 0));
        top.addView(footLayout, new LinearLayout.LayoutParams(width, 0));
        topLayout = top;
    }

    public void setTitleHeight(int dp) {
        // The pixel value is kept in titleHeightPx so callers can size other views to the title
        // bar.
        titleHeightPx = Config.dpiToPx(dp);
        titleLayout.getLayoutParams().height = titleHeightPx;
    }

    public void setContentHeight(int dp) {
        contentLayout.getLayoutParams().height = Config.dpiToPx(dp);
    }

    public void setFootHeight(int dp) {
        footLayout.getLayoutParams().height = Config.dpiToPx(dp);
    }
}
