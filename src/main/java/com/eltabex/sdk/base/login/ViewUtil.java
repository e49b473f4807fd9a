/*
 * Static helpers for login views: one builds a 1 dp wide orange vertical divider of a given height
 * in dp for a LinearLayout, and one maps four colours onto view states as a ColorStateList.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.eltabex.sdk.base.ui.Config;

public class ViewUtil {

	/**
	 * 获取竖线.
	 */
	public static View getVerticalLine(Context context, float dpiHeight) {
		View verticalLine = new View(context);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lineParams.width = Config.dpiToPx(1);
		lineParams.height = Config.dpiToPx(dpiHeight);
		// The divider has a 10 dp gap on its right and none on its left.
		lineParams.setMargins(Config.dpiToPx(0), 0, Config.dpiToPx(10), 0);
		verticalLine.setLayoutParams(lineParams);
		verticalLine.setBackgroundColor(0xffff6c00); // #ff6c00
		return verticalLine;
	}

	public static ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
		// ColorStateList uses the first state set that matches, so order decides the result:
		// pressed and enabled gives pressed, enabled and focused gives focused, enabled gives
		// normal, focused while disabled gives focused, a disabled view in a focused window gives
		// unable, and the empty set matches everything else and gives normal.
		int[] colors = new int[] { pressed, focused, normal, focused, unable, normal };
		int[][] states = new int[6][];
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		states[3] = new int[] { android.R.attr.state_focused };
		states[4] = new int[] { android.R.attr.state_window_focused };
		states[5] = new int[] {};
		ColorStateList colorList = new ColorStateList(states, colors);
		return colorList;
	}
}
