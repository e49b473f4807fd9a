/*
 * Shows a centred, semi-transparent card while an automatic sign-in runs. The card holds a fixed
 * label, a message line that can show an account name highlighted, a text-plus-spinner row, and a
 * switch-account button left hidden. The constructor builds the whole tree inside the inherited
 * layoutAll and leaves it GONE. show fills the message, starts the spinner rotation and makes the
 * card visible; hide reverses both.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.base.ui.Config;

public class ViewAutoLogin extends ViewBase {
	
	/**
	 * Switch-account button, added to the card but left GONE; this class neither shows it nor
	 * attaches a listener to it.
	 */
	final View btnSwitch;
	
	final ViewGroup layoutFrame;
	/**
	 * The 16dp square whose background image show rotates and hide stops.
	 */
	final View viewLoading;
	final TextView mtvMsg;
	/**
	 * Message line; setMsg rewrites it on every show.
	 */
	final TextView tvMsg;
	
	
	ViewAutoLogin(Context context) {
		super(context);
		
		
		// WRAP_CONTENT with centre gravity makes the outer frame size itself to the card and sit
		// in the middle of whatever FrameLayout hosts it.
		FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsFrame.gravity = Gravity.CENTER;
		
		
		int paddingTB = dpToPx(20);
		int paddingLR = dpToPx(20);
		
		if (Config.screenWidth > Config.screenHeight) {
		} else {
		}
		
		layoutAll.setLayoutParams(paramsFrame);
		layoutAll.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
		// swallow touches so they don't reach views underneath
		layoutAll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		LinearLayout layout = new LinearLayout(context);
		
		// The FILL_PARENT arguments are replaced just below by a fixed 300 x 120 dp box, so the
		// card does not stretch with its parent.
		FrameLayout.LayoutParams paramsFrameFrame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		paramsFrameFrame.width = Config.dpiToPx(300);
		paramsFrameFrame.height = Config.dpiToPx(120);
		paramsFrameFrame.gravity = Gravity.CENTER;
		layout.setLayoutParams(paramsFrameFrame);
		
		// Both gradient stops are the same colour, giving a flat black at alpha 0x8F (about 56%
		// opacity) with 5dp rounded corners.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x8F000000, 0x8F000000});
		gd.setCornerRadius(Config.dpiToPx(5));
		layout.setBackgroundDrawable(gd);
		layout.setGravity(Gravity.CENTER);
		// Children stack top to bottom in the order they are added: label, message, loading row,
		// then button.
		layout.setOrientation(LinearLayout.VERTICAL);

		layoutAll.addView(layout);
		layoutFrame = layout;
		
		TextView comtv = newTextView(16, 0xFFFFFFFF);
		LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsTv.leftMargin = dpToPx(10);
		paramsTv.rightMargin = dpToPx(10);
		comtv.setLayoutParams(paramsTv);
		comtv.setText(BaseLanguageUtils.getValue("有玩科技账号"));
		((LinearLayout) layoutFrame).addView(comtv);
		// Its text is set only here; nothing else in this class changes it.
		mtvMsg = comtv;
		
		TextView tv = newTextView(16, 0xFFFFFFFF);
		LinearLayout.LayoutParams paramsTv2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsTv2.leftMargin = dpToPx(10);
		paramsTv2.rightMargin = dpToPx(10);
		// No text yet; setMsg supplies it.
		tv.setLayoutParams(paramsTv2);
		
		((LinearLayout) layoutFrame).addView(tv);
		tvMsg = tv;

		
		// Horizontal row 3dp below the message, holding the loading text with the spinner beside
		// it.
		LinearLayout layoutLoading = new LinearLayout(context);
		LinearLayout.LayoutParams paramsLiear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsLiear.topMargin = dpToPx(3);
		layoutLoading.setLayoutParams(paramsLiear);
		layoutLoading.setOrientation(LinearLayout.HORIZONTAL);
		layoutLoading.setGravity(Gravity.CENTER);
		((LinearLayout) layoutFrame).addView(layoutLoading);
		
		tv = newTextView(16, 0xFFFFFFFF);
		LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(paramsLayout);
		tv.setText(BaseLanguageUtils.getValue("正在登录"));
		layoutLoading.addView(tv);
		
		View loading = new View(context);
		LinearLayout.LayoutParams paramsLinearLoading = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsLinearLoading.width = dpToPx(16);
		paramsLinearLoading.height = dpToPx(16);
		loading.setLayoutParams(paramsLinearLoading);
		
		// Set as a background rather than an image, so the RotateAnimation turns the whole 16dp
		// view.
		Drawable d = Config.getDrawable("base_login_loading_circle.png");
		loading.setBackgroundDrawable(d);
		viewLoading = loading;
		layoutLoading.addView(viewLoading);
		
		// createBtn reads indexes 0 and 1, so this array needs at least two colours.
		View btn = createBtn(context, new int[]{0xFFFF7800,0xFFE66C00});
		LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsLinear.topMargin = dpToPx(10);
		btn.setLayoutParams(paramsLinear);
		((LinearLayout) layoutFrame).addView(btn);
		
		btn.setVisibility(View.GONE);
		btnSwitch = btn;
		
		
		// Starting hidden matters: show only starts the spinner when the frame is not already
		// VISIBLE, so the first show always starts it.
		layoutAll.setVisibility(View.GONE);
	}
	
	
	/**
	 * Builds a padded horizontal pill with an icon sized by Config to a 16dp height and a label
	 * that takes the remaining width through weight 1. Each colour becomes its own solid
	 * GradientDrawable with 3dp corners, and Config.getDrawable combines the pair into one
	 * background.
	 */
	private View createBtn(Context context, int[] btnColor) {
		LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(dpToPx(10), dpToPx(5), dpToPx(10), dpToPx(5));
		layout.setLayoutParams(paramsLin);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{btnColor[0], btnColor[0]});
		GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{btnColor[1], btnColor[1]});
		gd.setCornerRadius(Config.dpiToPx(3f));
		gd2.setCornerRadius(Config.dpiToPx(3f));
		layout.setBackgroundDrawable(Config.getDrawable(gd, gd2));
		layout.setGravity(Gravity.CENTER);
		
		Drawable d = Config.getDrawable("base_login_btn_icon_switch.png");
		ImageView iv = new ImageView(context);
		paramsLin = Config.getLinearLayoutParamsFitHeightDpi(d, 16f);
		iv.setLayoutParams(paramsLin);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setBackgroundDrawable(d);
		layout.addView(iv);
		
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams paramsLin1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsLin1.weight = 1;
		paramsLin1.leftMargin = Config.dpiToPx(10);
		tv.setLayoutParams(paramsLin1);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16f));
		tv.setTextColor(0xFFFFFFFF);
		tv.setText(BaseLanguageUtils.getValue("切换帐号"));
		layout.addView(tv);
		return layout;
	}
	
	
	/**
	 * With a non-empty name, the name is coloured 0xFFFF7800 and bolded, then submitMsg is
	 * appended. The spans end exclusively at the name's length, so text appended afterwards stays
	 * plain. For example, "amy" plus " ok" styles only "amy". A null or empty name shows submitMsg
	 * alone.
	 */
	protected void setMsg(String cancelMsg, String accountName, String submitMsg) {
		
		if (accountName != null && accountName.length() != 0) {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(accountName);
			sb.setSpan(new ForegroundColorSpan(0xFFFF7800), 0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sb.append(submitMsg);
			tvMsg.setText(sb);
		} else {
			tvMsg.setText(submitMsg);
		}
	}
	
	
	public void show(String cancelMsg, String accountName) {
		
		// An empty submitMsg leaves only the styled account name, or a blank line when the name is
		// null or empty.
		setMsg(cancelMsg, accountName, "");
		
		// Repeated show calls while the card is visible only refresh the text and do not restart
		// the spinner.
		if(layoutAll.getVisibility() != View.VISIBLE){
			// Pivot 0.5/0.5 relative to self spins around the view's centre: one full turn per
			// 1000 ms at constant speed, repeating without end.
			RotateAnimation anim = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(1000);
			anim.setInterpolator(new LinearInterpolator());
			// Drops any leftover animation before the new one starts.
			viewLoading.clearAnimation();
			viewLoading.startAnimation(anim);	
			layoutAll.setVisibility(View.VISIBLE);
		}	
	} 
	
	/**
	 * Clearing the animation stops the endless rotation; because the frame is then GONE, the next
	 * show starts it again.
	 */
	public void hide() {
		layoutAll.setVisibility(View.GONE);
		viewLoading.clearAnimation();
	}
	
}
