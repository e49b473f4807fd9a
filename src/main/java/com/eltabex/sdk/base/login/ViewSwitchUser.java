/*
 * Builds a full-screen overlay with a rounded dark bar near the top that holds a message and a
 * switch-account button, and the overlay starts hidden. The overlay consumes every touch, so while
 * it is visible nothing beneath it can be tapped. show and hide change visibility at once, while
 * showAnim and hideAnim fade over 300 ms. hideAnim hides the overlay only when its own fade ends,
 * and show and showAnim both clear any running animation first. No click listener is set on the
 * button here, but the package-private field lets code in the same package reach it.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.sdk.base.util.LayoutUtil;

/**
 * 切换用户界面.
 */
public final class ViewSwitchUser extends ViewBase {
	/**
	 * Message text, written by show and showAnim.
	 */
	final TextView tvMsg;
	final Button btnSwitchUser;
	ViewSwitchUser(Context context) {
		super(context);
		// The WRAP_CONTENT sizes are overwritten just below with the screen size in pixels taken
		// from Config.
		FrameLayout.LayoutParams fParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fParam.gravity = Gravity.CENTER;
		fParam.width = Config.screenWidth; // 将父布局的宽度变为充满父窗口  
		fParam.height = Config.screenHeight; // 将父布局的高度变为充满父窗口  
		layoutAll.setLayoutParams(fParam);
		layoutAll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the overlay, including touches outside
				// the bar, so views underneath get none while it is shown.
				return true;
			}
		});
		LinearLayout layout;
		layoutAll.addView(layout = new LinearLayout(context));
		{
			FrameLayout.LayoutParams fParam1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			fParam1.gravity = Gravity.TOP  | Gravity.CENTER_HORIZONTAL;
			// The bar is 60 dp tall, pinned to the top centre, with 20 dp margins on the top, left
			// and right.
			fParam1.height = Config.dpiToPx(60);
			fParam1.topMargin = Config.dpiToPx(20);
			fParam1.leftMargin = Config.dpiToPx(20);
			fParam1.rightMargin = Config.dpiToPx(20);
			layout.setLayoutParams(fParam1);
		}
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		// The fill 0xbf000000 is ARGB black with alpha 0xbf, so the bar is partly see-through.
		layout.setBackgroundDrawable(LayoutUtil.getRoundedRect(5, 0xbf000000));
		{
			LinearLayout layoutFrame = layout;
			layoutFrame.addView(tvMsg = newTextView(18, 0xffffffff));
			{
				LinearLayout.LayoutParams fParam1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Weight 1 gives the message all the width left after the fixed 90 dp button and
				// its 20 dp right margin.
				fParam1.weight = 1;
				fParam1.leftMargin = dpToPx(20);
				tvMsg.setLayoutParams(fParam1);
			}
			layoutFrame.addView(btnSwitchUser = newButton(18, 0xffffffff));
			{
				LinearLayout.LayoutParams fParam1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				fParam1.width = dpToPx(90);
				fParam1.height = dpToPx(40);
				fParam1.rightMargin = dpToPx(20);
				btnSwitchUser.setLayoutParams(fParam1);
			}
			btnSwitchUser.setBackgroundDrawable(LayoutUtil.getRoundedRectSelector(5, 0xffff6c00, 0xffe06409));
			btnSwitchUser.setText(BaseLanguageUtils.getValue("切换帐号"));
		}
		// The overlay stays GONE until show or showAnim is called.
		layoutAll.setVisibility(View.GONE);
	}

	/**
	 * 显示.
	 */
	public void show(String msg) {
		// A null message shows as blank text.
		tvMsg.setText(msg == null ? "" : msg);
		// A running fade-out from hideAnim is ended first, so its end does not hide this show.
		layoutAll.clearAnimation();
		layoutAll.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏.
	 */
	public void hide() {
		// Hides at once, with no fade.
		layoutAll.setVisibility(View.GONE);
	}

	/**
	 * 显示.
	 */
	public void showAnim(String msg) {
		tvMsg.setText(msg);
		// Fades in from alpha 0.1 to 1 over 300 ms. Clearing first ends a pending hideAnim fade,
		// so that fade's end check sees a different animation and does not hide this one.
		AlphaAnimation am = new AlphaAnimation(0.1f, 1.0f);
		am.setDuration(300);
		layoutAll.clearAnimation();
		layoutAll.startAnimation(am);
		layoutAll.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏.
	 */
	public void hideAnim() {
		// Fades out from alpha 1 to 0 over 300 ms, and the view stays VISIBLE until the fade ends.
		AlphaAnimation am = new AlphaAnimation(1.0f, 0f);
		am.setDuration(300);
		am.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// A show or showAnim since this fade began has cleared or replaced it; an end
				// delivered after that must not hide them.
				if (layoutAll.getAnimation() != animation) {
					return;
				}
				// Clearing the animation after GONE drops the fill-after state, so a later show
				// starts fully opaque.
				layoutAll.setVisibility(View.GONE);
				layoutAll.clearAnimation();
			}
		});
		// Fill-after holds the view at alpha 0 once the fade finishes, so it does not flash back
		// to full opacity before the listener hides it.
		am.setFillAfter(true);
		layoutAll.clearAnimation();
		layoutAll.startAnimation(am);
	}
}
