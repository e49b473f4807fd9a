/*
 * Shows a rating prompt dialog with a title, a short guide line and two buttons, "later" and "rate
 * now", and reports the outcome to a listener. All state is static and is reached through a lazily
 * created singleton. Each show call builds a fresh view tree and dialog, overwriting the stored
 * listener, context, buttons and dialog. The rate button sets the praise flag, calls back with
 * code 1 and dismisses the dialog. Any other dismissal calls back with code 3, while a timed key
 * listener holds off some back-key presses.
 */
package com.eltabex.sdk.base.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltabex.net.YwHaiWaiListener;
import com.eltabex.sdk.BaseLanguageUtils;

@SuppressLint("NewApi")
public class ViewStorePraiseGuide {
	private static ViewStorePraiseGuide mViewStorePraiseGuide=null;
	private static Context mContext;
	private static Dialog mDialog=null;
	private static Button mBtnPraise,mBtnClose;
	private static GradientDrawable mGradientDrawable;
	private static boolean mPraiseState = false;// 好评状态
	private static YwHaiWaiListener mlistener;

	/**
	 * Creation is double-checked under the class lock, so concurrent first callers share one
	 * instance.
	 */
	public static ViewStorePraiseGuide getInstance() {
		if (mViewStorePraiseGuide == null) {
			synchronized (ViewStorePraiseGuide.class) {
				if (mViewStorePraiseGuide == null) {
					mViewStorePraiseGuide = new ViewStorePraiseGuide();
				}
			}
		}
		return mViewStorePraiseGuide;
	}

	public void show(Context context, YwHaiWaiListener listener) {
		mlistener = listener;
		// Resets the flag so that a praise from an earlier showing does not suppress this
		// showing's cancel callback.
		mPraiseState = false;
		mContext = context;
		// Called before any of the Config size lookups below.
		Config.init(mContext);
		FrameLayout mLayoutBackGround = new FrameLayout(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLayoutBackGround.setBackgroundColor(0x00000000);
		mLayoutBackGround.setLayoutParams(params);

		// 主体布局
		LinearLayout mLayoutAll = new LinearLayout(mContext);
		mLayoutAll.setOrientation(LinearLayout.VERTICAL);
		// A fixed card of 420 by 280 dp with a white background rounded by 10 dp.
		android.widget.LinearLayout.LayoutParams paramsRel = new LinearLayout.LayoutParams(
				Config.dpiToPx(420), Config.dpiToPx(280));
		mLayoutAll.setLayoutParams(paramsRel);
		int conner = Config.dpiToPx(10);
		GradientDrawable gdc = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xffffffff, 0xffffffff });
		gdc.setCornerRadius(conner);
		mLayoutAll.setBackgroundDrawable(gdc);

		// 标题
		TextView txtTitle = new TextView(mContext);
		android.widget.LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Config.dpiToPx(100));
		paramsLin.topMargin = Config.dpiToPx(30);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setLayoutParams(paramsLin);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(28));
		txtTitle.setTextColor(0xff000000);
		TextPaint tp = txtTitle.getPaint();
		tp.setFakeBoldText(true);
		// Two localised lines joined by a newline inside a 100 dp tall box.
		txtTitle.setText(BaseLanguageUtils
				.getValue("喜欢我们游戏吗？") + "\n" + BaseLanguageUtils.getValue("给我们好评吧！"));

		// 引导
		TextView txtGuide = new TextView(mContext);
		android.widget.LinearLayout.LayoutParams paramsLin1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Config.dpiToPx(45));
		paramsLin1.topMargin = Config.dpiToPx(20);
		txtGuide.setGravity(Gravity.CENTER);
		txtGuide.setLayoutParams(paramsLin1);
		txtGuide.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(18));
		txtGuide.setTextColor(0xffa3a3a3);
		txtGuide.setText(BaseLanguageUtils
				.getValue("您的支持是我们呈上更多精彩玩法的最佳动力！"));

		// 关闭按钮
		Button btnclose = new Button(mContext);
		android.widget.LinearLayout.LayoutParams paramsLin2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Config.dpiToPx(65));
		paramsLin2.gravity = Gravity.BOTTOM;
		// Both buttons have width MATCH_PARENT and weight 1, so the row splits its width equally
		// between them.
		paramsLin2.weight = 1;
		btnclose.setLayoutParams(paramsLin2);
		btnclose.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
		btnclose.setTextColor(0xff8c8c8c);
		btnclose.setText(BaseLanguageUtils.getValue("稍后"));
		mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xffbfbfbf, 0xffbfbfbf });
		// Corner radii come in pairs for top-left, top-right, bottom-right and bottom-left. Only
		// the last pair is set, so only the bottom-left corner is rounded, matching the card.
		float radius[] = new float[] { Config.dpiToPx(0), Config.dpiToPx(0),
				Config.dpiToPx(0), Config.dpiToPx(0), Config.dpiToPx(0),
				Config.dpiToPx(0), Config.dpiToPx(10), Config.dpiToPx(10) };
		mGradientDrawable.setCornerRadii(radius);
		btnclose.setBackground(mGradientDrawable);
		btnclose.setOnClickListener(onClick);
		mBtnClose = btnclose;

		// 评价按钮
		Button btn = new Button(mContext);
		android.widget.LinearLayout.LayoutParams paramsLin3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Config.dpiToPx(65));
		paramsLin3.gravity = Gravity.BOTTOM;
		paramsLin3.weight = 1;
		btn.setLayoutParams(paramsLin3);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
		btn.setTextColor(0xffffffff);
		btn.setText(BaseLanguageUtils.getValue("马上前往评价"));
		mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xff3078bf, 0xff3078bf });
		// Here only the bottom-right pair is set, so the two buttons together follow the card's
		// lower corners.
		float radius1[] = new float[] { Config.dpiToPx(0), Config.dpiToPx(0),
				Config.dpiToPx(0), Config.dpiToPx(0), Config.dpiToPx(10),
				Config.dpiToPx(10), Config.dpiToPx(0), Config.dpiToPx(0) };
		mGradientDrawable.setCornerRadii(radius1);
		btn.setBackgroundDrawable(mGradientDrawable);
		btn.setOnClickListener(onClick);
		mBtnPraise = btn;

		LinearLayout layoutContent = new LinearLayout(mContext);
		layoutContent.setOrientation(LinearLayout.HORIZONTAL);
		android.widget.LinearLayout.LayoutParams paramsLin4 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsLin4.topMargin = Config.dpiToPx(20);
		layoutContent.setLayoutParams(paramsLin4);
		// The "later" button goes on the left and the "rate now" button on the right.
		layoutContent.addView(btnclose);
		layoutContent.addView(btn);

		mLayoutAll.addView(txtTitle);
		mLayoutAll.addView(txtGuide);
		mLayoutAll.addView(layoutContent);

		mLayoutBackGround.addView(mLayoutAll);

		// 参考sdk的dialog
		mDialog = SdkDialog.getDialog(mContext);
		mDialog.setOnKeyListener(onKeyListener);
		// Cancelable, so back presses the key listener does not consume can cancel the dialog,
		// while outside touches cannot.
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
		    mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface d) {
	            	// Any dismissal without an earlier praise click reports code 3, whether it
	            	// comes from the "later" button, a back-key cancel or any other dismiss call.
	            	if(mlistener != null && !mPraiseState)
	            		mlistener.onCallback(3, "user cancel",null);
	            }
	        });
		mDialog.getWindow().setWindowAnimations(0);// 去动画
		mDialog.setContentView(mLayoutBackGround);
		mDialog.show();
	}

	private static long mLastClickBackTime = 0;

	// 返回键在一秒内只拦截一次
	private static DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// The check ignores the event's action, so key-down and key-up events are timed alike.
			// Example: a back event at 5000 ms, with the last stamp at 0, is consumed and stamped.
			// Another at 5600 ms comes only 600 ms later and returns false, leaving it to the
			// dialog's own handling. One at 6200 ms is consumed again.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& System.currentTimeMillis() - mLastClickBackTime >= 1000) {
				mLastClickBackTime = System.currentTimeMillis();
				return true;
			} else {
				return false;
			}
		}
	};

	private static View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Compares against the static button fields, which refer to the buttons built by the
			// latest show call.
			if (v == mBtnPraise) {
				mPraiseState = true;
				if(mlistener != null)
					mlistener.onCallback(1, "praise success",null);
				// The flag is set before dismiss, so the dismiss listener sees it and does not
				// also report a cancel.
				mDialog.dismiss();
			} else if (v == mBtnClose) {
				// Dismissing without setting the flag makes the dismiss listener report code 3.
				mDialog.dismiss();
			}
		}
	};
}
