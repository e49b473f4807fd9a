/*
 * Shows a modal loading dialog with a message and a spinning image. The constructor builds the
 * view tree, creates the dialog through initDialog and sets that tree as its content. show() and
 * hide() then start and stop both the dialog and the rotation together. The back key closes it
 * only after two releases less than a second apart, and only when NetworkDetectionTool.showTool is
 * set.
 */
package com.eltabex.sdk.pay.vietnam;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltabex.sdk.base.login.ViewBase;
import com.eltabex.sdk.base.network.tool.NetworkDetectionTool;
import com.eltabex.sdk.base.ui.Config;

public class ViewPayInfoLoading extends ViewBase {
	/**
	 * Created once in the constructor and reused by each show and hide call.
	 */
	Dialog mDialog = null;
	final View viewLoading;
	final TextView tvMsg;
	private long mLastClickBackTime = 0;
	/**
	 * Works on ACTION_UP only. For example, with the stored time at 0, a release at 5000 ms gives
	 * a delta of 5000, so it only records the time and consumes the key. A second release at 5600
	 * ms gives a delta of 600 and reaches the closing branch.
	 */
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {// 外层拦KEY
																								// back
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent evt) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				int action = evt.getAction();
				if (action == KeyEvent.ACTION_UP) {
					long delta = System.currentTimeMillis() - mLastClickBackTime;
					// 第一次按返回只记录时间, 1秒内再按才关闭
					if (delta >= 1000L) {
						mLastClickBackTime = System.currentTimeMillis();
						return true;
					}

					if (NetworkDetectionTool.showTool) {
						try {
							if (mDialog.isShowing()) {
								mDialog.cancel();
							}
							viewLoading.clearAnimation();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Returning false hands the key back to the dialog, but the dialog is set not
			// cancelable, so it stays open unless the branch above cancelled it.
			return false;
		}
	};

	public ViewPayInfoLoading(Context context) {
		super(context);

		FrameLayout.LayoutParams layoutAllParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutAllParams.gravity = Gravity.CENTER;
		int padding = Config.dpiToPx(20);
		int paddingX = Config.dpiToPx(20);
		if (Config.screenWidth > Config.screenHeight) {// 横屏
		}
		layoutAll.setLayoutParams(layoutAllParams);
		layoutAll.setPadding(paddingX, padding, paddingX, padding);
		// Returning true consumes every touch on the outer layout, so taps cannot reach anything
		// underneath while loading.
		layoutAll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		LinearLayout layout = new LinearLayout(context);
		{
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			layout.setLayoutParams(layoutParams);
			// Both gradient stops are the same translucent black, so this draws a flat rounded
			// panel behind the text and spinner.
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0x8F000000, 0x8F000000 });
			gd.setCornerRadius(Config.dpiToPx(5));
			layout.setBackgroundDrawable(gd);
			layout.setGravity(Gravity.CENTER);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layoutAll.addView(layout);
		}

		LinearLayout layoutLoading = new LinearLayout(context);
		{
			LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			loadingParams.setMargins(Config.dpiToPx(5), Config.dpiToPx(3), Config.dpiToPx(5), Config.dpiToPx(3));
			layoutLoading.setLayoutParams(loadingParams);
			layoutLoading.setOrientation(LinearLayout.HORIZONTAL);
			layoutLoading.setGravity(Gravity.CENTER);
			layout.addView(layoutLoading);
		}

		{
			TextView tv = newTextView(16, 0xFFFFFFFF);
			LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(loadingParams);
			tv.setText("");
			tvMsg = tv;
			layoutLoading.addView(tvMsg);
		}

		// The spinner is a plain View whose background image is rotated by show(). Its fixed 60dp
		// square keeps the rotation centred.
		View loading = new View(context);
		{
			LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			loadingParams.width = Config.dpiToPx(60);
			loadingParams.height = loadingParams.width;
			loading.setLayoutParams(loadingParams);
			Drawable loadingBackground = Config.getDrawable("base_login_loading_circle.png");
			loading.setBackgroundDrawable(loadingBackground);
			this.viewLoading = loading;
			layoutLoading.addView(viewLoading);
		}

		// initDialog must run before setContentView, because it calls requestWindowFeature, which
		// Android only accepts before content is set.
		mDialog = initDialog(context);
		mDialog.setContentView(layoutAll);
	}

	/**
	 * The highlighted part is styled orange and bold from prefix.length() to the end of the
	 * highlight. For example, "Pay " plus "10" spans 4 to 6. The suffix is appended after the
	 * spans are set, and the exclusive end keeps it plain. In this branch prefix must be non-null,
	 * since its length is read.
	 */
	protected void setMsg(String prefix, String highlight, String suffix) {
		if (highlight == null || highlight.length() == 0) {
			tvMsg.setText(prefix + suffix);
		} else {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(prefix);
			sb.append(highlight);
			sb.setSpan(new ForegroundColorSpan(0xFFFF7800), prefix.length(), sb.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			sb.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(), sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			sb.append(suffix);
			tvMsg.setText(sb);
		}
	}

	/**
	 * The message is updated even when the dialog is already open. The early return keeps the
	 * running animation from restarting.
	 */
	public void show(String msg) {
		setMsg(msg, "", "");
		if (mDialog.isShowing()) {
			return;
		}

		// One full turn about the view's centre every 1000 ms, repeated forever at constant speed.
		RotateAnimation rotation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.setDuration(1000L);
		rotation.setInterpolator(new LinearInterpolator());
		viewLoading.clearAnimation();
		viewLoading.startAnimation(rotation);
		mDialog.setOnKeyListener(onKeyListener);
		mDialog.show();
	}

	/**
	 * The animation is cleared even when the dialog was not showing, so a stray rotation is always
	 * stopped.
	 */
	public void hide() {
		if (mDialog.isShowing()) {
			mDialog.cancel();
		}
		viewLoading.clearAnimation();
	}

	public Dialog initDialog(Context ctx) {
		// Theme id 0 gives the context's default dialog theme, so the setTheme branch below is
		// skipped.
		int resThemeId = 0;
		// 实例化指定匹配样式的Dialog
		Dialog dia = new Dialog(ctx, resThemeId);
		// 取得该Dialog的Window对象
		Window dialogWindow = dia.getWindow();
		dia.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 给Dialog的Context赋予主题
		if (resThemeId > 0) {
			dia.getContext().setTheme(resThemeId); // 如R.style.my_dialog_style
		}

		// 取得当前Window的LayoutParams,用以修改该Window的LayoutParams来改变Window
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		lp.horizontalMargin = 0.0f;
		lp.verticalMargin = 0.0f;
		lp.horizontalWeight = 0.0f;
		lp.verticalWeight = 0.0f;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);

		// 设置Window背景
		dialogWindow.setBackgroundDrawable(null);
		dia.onWindowAttributesChanged(lp);
		dia.setCanceledOnTouchOutside(false);
		// Not cancelable, so neither an outside touch nor the default back handling dismisses it.
		// Only hide() or the key listener closes it.
		dia.setCancelable(false);

		View decor = dialogWindow.getDecorView();
		decor.setBackgroundColor(Color.TRANSPARENT);
		decor.setPadding(0, 0, 0, 0);

		return dia;
	}
}
