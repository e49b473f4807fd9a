/*
 * Builds a full-screen overlay that swallows touches and centres a rounded, translucent card
 * holding a spinning circle and a message. The constructor builds the views once and leaves the
 * overlay gone. show sets the text on every call but starts the rotation only when the overlay is
 * not already visible, and hide undoes both. Config.init runs before the card's corner radius is
 * computed, so the radius uses the current display density.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltabex.sdk.base.ui.Config;

/**
 * 加载中：文字与旋转的圆圈
 */
public class ViewLoading extends ViewBase {

	/**
	 * Kept so show can start the rotation on the circle view and hide can clear it.
	 */
	final View viewLoading;
	final TextView tvMsg;

	public ViewLoading(Context context) {
		super(context);
		Config.init(context);
		FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutAll.setLayoutParams(paramsFrame);
		// Returning true consumes every touch on the full-screen layer, so taps never reach the
		// views beneath while loading is shown.
		layoutAll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		LinearLayout layout = new LinearLayout(context);
		FrameLayout.LayoutParams paramsCard = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsCard.gravity = Gravity.CENTER;
		layout.setLayoutParams(paramsCard);
		// Both gradient stops are the same colour, so the card is one flat colour; the drawable is
		// used for its rounded corners.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x8F000000, 0x8F000000});
		gd.setCornerRadius(Config.dpiToPx(5));
		layout.setBackgroundDrawable(gd);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		int padding = dpToPx(15);
		layout.setPadding(padding, padding, padding, padding);
		layoutAll.addView(layout);

		View loading = new View(context);
		loading.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(20), dpToPx(20)));
		// A missing asset does not fail here: Config.getDrawable then yields a transparent 1x1
		// image, so only the text would show.
		loading.setBackgroundDrawable(Config.getDrawable("base_login_loading_circle.png"));
		layout.addView(loading);
		viewLoading = loading;

		TextView tv = newTextView(16, 0xFFFFFFFF);
		LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsTv.leftMargin = dpToPx(10);
		tv.setLayoutParams(paramsTv);
		layout.addView(tv);
		tvMsg = tv;

		layoutAll.setVisibility(View.GONE);
	}

	public void show(String msg) {
		tvMsg.setText(msg);
		// Repeated show calls while visible only replace the text; they do not restart the spin
		// from 0 degrees.
		if (layoutAll.getVisibility() != View.VISIBLE) {
			// The pivot is at half the view's own width and height, so the circle turns about its
			// centre: one full turn per 1000 ms at constant speed, repeated without end.
			RotateAnimation anim = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(1000);
			anim.setInterpolator(new LinearInterpolator());
			viewLoading.startAnimation(anim);
			layoutAll.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		// Hiding an overlay that is already hidden just sets GONE again and clears an animation
		// that is not running.
		layoutAll.setVisibility(View.GONE);
		viewLoading.clearAnimation();
	}
}
