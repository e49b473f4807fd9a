/*
 * Builds a user-name input bar. A 40 dp drop-down arrow button is added after the inherited field,
 * and input is capped at 50 characters. The up and down arrow drawables are public fields, and the
 * button starts with drawableDown.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltabex.sdk.base.ui.Config;

public class InputBarUser extends InputBar {
	public final ImageButton btnDrop;
	public final Drawable drawableUp;
	public final Drawable drawableDown;
	
	public InputBarUser(Context context) {
		this(context, "");
	}
	
	public InputBarUser(Context context, String iconText) {
		super(context, iconText);
		
		ImageButton ib = new ImageButton(context);
		// The MATCH_PARENT/WRAP_CONTENT sizes here are overridden by the fixed 40 dp width and
		// height set just below.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
				(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int paddingDp = 10;
		int padding = Config.dpiToPx(paddingDp);
		int paddingRL = Config.dpiToPx(10);
		params.width = Config.dpiToPx(40);
		params.height = Config.dpiToPx(40);
		ib.setLayoutParams(params);
		ib.setPadding(paddingRL, padding, paddingRL, padding);
		
		drawableUp = Config.getDrawable
				("base_login_arrow_up_gray.png", "base_login_arrow_up_gray_pressed.png");
		drawableDown = Config.getDrawable
				("base_login_arrow_down_gray.png", "base_login_arrow_down_gray_pressed.png");
		ib.setImageDrawable(drawableDown);
		// With no background only the arrow remains, stretched by FIT_XY into the area left inside
		// the 10 dp padding.
		ib.setBackgroundDrawable(null);
		ib.setScaleType(ImageView.ScaleType.FIT_XY);
		btnDrop = ib;
		layoutTop.addView(btnDrop);
		
		// The user-name cap is 50 characters, while the password bar allows 32.
		edtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
	}
}
