/*
 * Gives these login panels a shared root FrameLayout that subclasses fill and callers fetch
 * through getView. It also provides helpers that build text views and buttons with sizes given in
 * dp. The root view carries this object as its own View tag, so code holding only the view can
 * reach its owner. The separate userTag and fromViewBase fields hold caller-set data and a link to
 * another panel.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltabex.sdk.base.ui.Config;

public class ViewBase {
	
	protected final FrameLayout layoutAll;
	
	private Context mContext;
	private Object userTag = null;
	private ViewBase fromViewBase = null;
	
	protected ViewBase(Context context) {
		mContext = context;
		FrameLayout layout = new FrameLayout(context);
		FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsFrame.gravity = Gravity.CENTER;
		layoutAll = layout;
		// This is the View tag; this class's own setTag and getTag use the separate userTag field
		// instead.
		layoutAll.setTag(this);
	}
	
	Context getContext() {
		return mContext;
	}
	
	public ViewGroup getView() {
		return layoutAll;
	}
	
	void setTag(Object tag) {
		userTag = tag;
	}
	
	Object getTag() {
		return userTag;
	}
	
	void setFrom(ViewBase view) {
		fromViewBase = view;
	}
	
	ViewBase getFrom() {
		return fromViewBase;
	}
	
	int dpToPx(float dp) {
		return Config.dpiToPx(dp);
	}
	
	protected TextView newTextView(int textSizeDp, int color) {
		TextView tv = new TextView(mContext);
		// Text size is set in raw pixels from the dp conversion, so the system font-scale setting
		// does not change it.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(textSizeDp));
		tv.setTextColor(color);
		return tv;
	}
	
	TextView newTextView(int textSizeDp, int color, int colorPressed) {
		TextView tv = new TextView(mContext);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(textSizeDp));
		tv.setTextColor(Config.getColorStateList(color, colorPressed));
		return tv;
	}
	
	Button newButton(int textSizeDp, int color) {
		Button btn = new Button(mContext);
		btn.setPadding(0, 0, 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(textSizeDp));
		btn.setTextColor(color);
		return btn;
	}
	
	/**
	 * Asks the input method service to close the soft keyboard for the window the given field
	 * belongs to.
	 */
	void hideImm(EditText edt) {
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	}
}
