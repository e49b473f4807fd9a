/*
 * Builds rounded-rectangle background drawables whose sizes are given in dp and converted to
 * pixels by Config.dpiToPx: a filled shape, the same shape with a stroke, and a normal and pressed
 * pair that is handed to Config.getDrawable.
 */
package com.eltabex.sdk.base.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.eltabex.sdk.base.ui.Config;

public class LayoutUtil {
	
	public static GradientDrawable getRoundedRect(int cornerDp, int fillColor) {
		// Both gradient stops use the same color, so the fill is solid.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{fillColor, fillColor});
		gd.setCornerRadius(Config.dpiToPx(cornerDp));
		return gd;
	}

	public static GradientDrawable getRoundedRect(int cornerDp, int fillColor, int strokeWidthDp, int strokeColor) {
		GradientDrawable gd = getRoundedRect(cornerDp, fillColor);
		gd.setStroke(Config.dpiToPx(strokeWidthDp), strokeColor);
		return gd;
	}

	public static Drawable getRoundedRectSelector(int cornerDp, int fillColorNorm, int fillColorPressed) {
		Drawable d1 = getRoundedRect(cornerDp, fillColorNorm);
		Drawable d2 = getRoundedRect(cornerDp, fillColorPressed);
		return Config.getDrawable(d1, d2);
	}

}
