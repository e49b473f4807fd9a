/*
 * Shows a full-screen dialog that cannot be cancelled with the back key and hosts a web page,
 * usually for top-up payment, under a title bar whose close button dismisses it. show records the
 * listener and the mode, showWeb builds the views, applies cookies and loads the URL, and the
 * nested client watches navigation. A finish URL closes the dialog, while a URL under
 * YwSyNetConfig.mRedireceSite is parsed by handleRedirectUrl and reported to the listener once.
 * All state is static, so one dialog, web view, listener and context are live at a time, and each
 * new show replaces the previous dialog.
 */
package com.eltabex.sdk.base.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltabex.net.YwSyAuthListener;
import com.eltabex.net.YwSyException;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.Utility;
import com.eltabex.sdk.YwSyNetConfig;

/**
 * 充值页面底层dialog
 */
public class YwSpecialPayWebView {
	/**
	 * Set by showWeb before the title bar is built; getTitleViewHornization reads it from here,
	 * not from a parameter.
	 */
	private static String title = "";
	/**
	 * The single live dialog; closeDialog sets it back to null and the window-focus hook checks it
	 * before resizing.
	 */
	private static Dialog mDialog = null;
	public static ProgressWebView mWebView = null;

	/**
	 * Cleared at the end of handleRedirectUrl, so each show reports at most one result through it.
	 */
	private static YwSyAuthListener mDialogListener;
	/**
	 * Context of the latest dialog, used by the static client callbacks for cookie syncing and
	 * toasts.
	 */
	public static Context mContext = null;
	/**
	 * In binding mode, this error code produces a dedicated toast instead of the raw error text.
	 */
	private static final String CODE_3RD_PARTY_ACCOUNT_HAS_LOGGED = "1100";
	/**
	 * 标记是否绑定第三方帐号
	 */
	private static boolean isBandThird = false;

	/**
	 * Dismisses only a showing dialog but always drops the reference, so later calls do nothing
	 * until a new dialog exists.
	 */
	public static void closeDialog() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}

	}

	public static void clearCookies(Context context) {
		// CookieSyncManager must be created before the shared CookieManager is used; all cookies
		// of every web view in the app are then removed.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	private static Dialog getDialog(Context context) {
		// Closing first guarantees the previous dialog is dismissed before its reference is
		// overwritten.
		closeDialog();
		mContext = context;
		mDialog = SdkDialog.getDialog(context);
		return mDialog;
	}

	public static void show(Context context, String url, String title, YwSyAuthListener listener) {

		FrameLayout.LayoutParams params = YwSpecialPayWebView.getLayoutParamsWeb();

		mDialogListener = listener;

		// An exact match against the localized binding title switches on binding mode; any other
		// title, including null, switches it off.
		if (BaseLanguageUtils.getValue("Facebook账户绑定").equals(title)) {
			isBandThird = true;
		} else {
			isBandThird = false;
		}

		showWeb(context, url, params, title);
	}

	private static void showWeb(Context context, String url, FrameLayout.LayoutParams params, String viewtitle) {

		// Must come before the title bar is built, because the title text is read from this static
		// field.
		title = viewtitle;
		Dialog dlg = getDialog(context);
		// Not cancelable, so only the close button or a handled URL ends the dialog.
		dlg.setCancelable(false);

		getLayoutParamsFullScreen();

		View view = YwSpecialPayWebView.getDlgContentViewFullScreen(context);
		
		titleView = getTitleViewHornization(context, webCtrlListener);
		
		// The frame is found by the id that getDlgContentViewFullScreen assigns to it.
		FrameLayout layoutContent = (FrameLayout) view.findViewById(DLG_ID_LAYOUT_CONTENT);

		ProgressWebView webView = createWebView(context);
		mWebView = webView;

		LinearLayout bodyView = new LinearLayout(context);
		bodyView.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams titleViewP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
		bodyView.addView(titleView,titleViewP);

		LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT ,
				LinearLayout.LayoutParams.FILL_PARENT);

		// Weight 1 gives the web view all height left below the wrap-content title bar.
		llParam.weight = 1.0f;
		bodyView.addView(webView, llParam);
		webView.setWebViewClient(new YwWebViewClient());

		FrameLayout.LayoutParams webviewParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutContent.addView(bodyView, webviewParams);

		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.TOP;

		webView.setVisibility(View.VISIBLE);

		// Cookies are applied before loadUrl so the first request already carries them.
		if (YwSyWebView.setCookie(url)) /* 用户保持登录状态 */
		{

			CookieSyncManager.createInstance(YwSpecialPayWebView.mContext);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(url, "client_name=android_sdk");// 支持网页判断客户端版本号
			cookieManager.setCookie(url, "pay_type=android_sdk");// 充值的网页需要
		}
		webView.loadUrl(url);
		dlg.setContentView(view);

		dlg.show();
	}

	public static final int DLG_ID_LAYOUT_CONTENT = 100001;

	public static final int DLG_ID_TITLE_LAYOUT = 100006;

	public static View titleView;
	
	/**
	 * Id given to the close image; webCtrlListener dispatches on it.
	 */
	private static final int BUTTON_CLOSE = 5;

	private static View.OnClickListener webCtrlListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case BUTTON_CLOSE:
				YwSpecialPayWebView.closeDialog();
				break;
			}
		}
	};
	
	/**
	 * Builds a dark bar with a 48dp square close button on the right (13dp padding around its
	 * image) and the title centered in the remaining space.
	 */
	private static View getTitleViewHornization(Context context,View.OnClickListener listener) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout titleLayout = new RelativeLayout(context);
		titleLayout.setBackgroundColor(0xff383838);
		titleLayout.setId(DLG_ID_TITLE_LAYOUT);

		ImageView closeBtn = new ImageView(context);
		closeBtn.setId(BUTTON_CLOSE);
		closeBtn.setImageDrawable(getDrawableWithPressed("assi_usercenter_btn_close.png", "assi_usercenter_btn_close_red.png"));
		
		closeBtn.setPadding(Config.dpiToPx(13), Config.dpiToPx(13)
				, Config.dpiToPx(13), Config.dpiToPx(13));
		
		closeBtn.setOnClickListener(listener);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp.width = Config.dpiToPx(48);
		rp.height = Config.dpiToPx(48);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		titleLayout.addView(closeBtn, rp);

		TextView titleText = new TextView(context);
		titleText.setTextColor(0xffeeeeee);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(17));
		titleText.setText(title);


		titleText.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Reserves 72dp to the right of the centered title.
		rp1.setMargins(0, 0, Config.dpiToPx(72), 0);
		
		titleLayout.addView(titleText, rp1);
		
		
		LinearLayout.LayoutParams titleViewP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
		titleViewP.weight = 1;
		
		linearLayout.addView(titleLayout,titleViewP);
		
		return linearLayout;
	}
	
	private static View getDlgContentViewFullScreen(Context context) {
		// Every time the content gains window focus, the dialog window is reset to MATCH_PARENT in
		// both directions so it covers the screen.
		FrameLayout layout = new FrameLayout(context) {
			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				super.onWindowFocusChanged(hasWindowFocus);
				if (hasWindowFocus) {
					if (mDialog != null) {
						WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
						params.width = WindowManager.LayoutParams.MATCH_PARENT;
						params.height = WindowManager.LayoutParams.MATCH_PARENT;
						mDialog.getWindow().setAttributes(params);
					}
				}
			}
		};

		FrameLayout layoutContent = new FrameLayout(context);
		layoutContent.setId(DLG_ID_LAYOUT_CONTENT);
		layout.addView(layoutContent);

		FrameLayout.LayoutParams content_fl_lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutContent.setLayoutParams(content_fl_lp);

		layoutContent.setBackgroundColor(0xffeeeeee);

		FrameLayout.LayoutParams layoutParams_content = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		if (Config.screenWidth > Config.screenHeight) {
			layoutParams_content.width = Config.screenWidth * 1;
			layoutParams_content.height = Config.screenHeight * 1;
		} else {
			layoutParams_content.width = Config.screenWidth * 1;
			layoutParams_content.height = Config.screenHeight * 1;
		}
		// The content frame is sized to Config's screen dimensions and centered inside the outer
		// frame.
		layoutParams_content.gravity = Gravity.CENTER;
		layoutContent.setLayoutParams(layoutParams_content);
		return layout;
	}

	/**
	 * Web页面布局
	 */
	public static FrameLayout.LayoutParams getLayoutParamsWeb() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Landscape takes 80% of both sides, portrait 90% of width and 80% of height; for example
		// a 1080x1920 screen gives 972x1536, plus 10dp margins on every side.
		if (Config.screenWidth > Config.screenHeight) {
			params.width = (int) (Config.screenWidth * (0.80));
			params.height = (int) (Config.screenHeight * (0.80));
		} else {
			params.width = (int) (Config.screenWidth * (0.9));
			params.height = (int) (Config.screenHeight * (0.8));
		}

		params.gravity = Gravity.CENTER;
		params.topMargin = Config.dpiToPx(10);
		params.bottomMargin = Config.dpiToPx(10);
		params.leftMargin = Config.dpiToPx(10);
		params.rightMargin = Config.dpiToPx(10);
		return params;
	}

	private static FrameLayout.LayoutParams getLayoutParamsFullScreen() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = (Config.screenWidth);
		params.height = (Config.screenHeight);
		params.gravity = Gravity.CENTER;
		return params;
	}

	public static Drawable getDrawableWithPressed(String fileName, String fileNamePressed) {

		Drawable d1 = Config.getDrawable(fileName);
		Drawable d2 = Config.getDrawable(fileNamePressed);

		return getDrawable(d1, d2);
	}

	public static Drawable getDrawable(Drawable normal, Drawable pressed) {
		StateListDrawable d = new StateListDrawable();
		// States are matched in the order added, so the pressed image is checked first.
		d.addState(new int[] { android.R.attr.state_pressed }, pressed);
		d.addState(new int[] { -android.R.attr.state_enabled }, normal);
		return d;
	}

	/**
	 * Enables JavaScript, turns off password saving and scrollbars, and paints a white background
	 * until the page draws.
	 */
	private static ProgressWebView createWebView(Context context) {

		ProgressWebView wv = new ProgressWebView(context);
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setNeedInitialFocus(false);
		wv.getSettings().setSavePassword(false);
		wv.setBackgroundColor(Color.WHITE);

		wv.setWebViewClient(new YwWebViewClient());
		return wv;
	}

	public static class YwWebViewClient extends WebViewClient {

		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ywsy://")
					&& !url.startsWith("示例://") && !url.startsWith("about:blank") && !url.startsWith("ywsy://debug")) {

			}
			// Every request falls through to the default handling, so nothing is intercepted.
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the web view from loading the URL; false lets it load normally.
			boolean ret = false;

			// Cookies are applied again before each navigation, so pages reached by links also
			// receive them.
			if (YwSyWebView.setCookie(url)) /* 用户保持登录状态 */
			{

				CookieSyncManager.createInstance(YwSpecialPayWebView.mContext);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				cookieManager.setCookie(url, "client_name=android_sdk");// 支持网页判断client版本
				cookieManager.setCookie(url, "pay_type=android_sdk");// 充值的网页需要

			}

			if (url.equals("ywsy://finish_web_pay")){
				closeDialog();
				ret = true;
			}

			else if (url.startsWith(YwSyNetConfig.mRedireceSite)) {
				// Marks the redirect as handled so onPageFinished does not report it a second
				// time.
				urlLoaded = true;
				handleRedirectUrl(view, url);
				closeDialog();
				ret = true;
			}

			return ret;
		}

		/**
		 * Per client instance; showWeb installs a new client for each dialog, so the flag starts
		 * false each time.
		 */
		private boolean urlLoaded = false;
		int overrideUrlCnt = 0;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Catches a redirect URL that reached page load without passing through
			// shouldOverrideUrlLoading, as happens for the URL given directly to loadUrl.
			if (url.startsWith(YwSyNetConfig.mRedireceSite) && !urlLoaded) {
				handleRedirectUrl(view, url);
				closeDialog();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Replaces the failed page with a localized message.
			String notice1 = "<html>"
					+ "<head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>"
					+ "<style>html,body,a,img{margin:0;padding:0}</style><body>"
					+ BaseLanguageUtils.getValue("數據加載失敗，請稍後再試...") + "</body>" + "</html>";

			if (mWebView != null) {
				// Clearing history afterwards keeps back navigation from returning to the failed
				// page; the static mWebView is used rather than the view argument.
				mWebView.loadDataWithBaseURL("about:blank", notice1, "text/html", "utf-8", null);
				mWebView.clearHistory();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load, so the page is not shown.
			handler.cancel();

		}
	}

	private static void handleRedirectUrl(WebView view, String url) {

		// The URL's parameters become a Bundle, and three cases follow. With neither error nor
		// error_code, every value goes to loginCallback. An error of access_denied calls onCancel.
		// Any other error is reported with its code, which defaults to 1000; for example error=foo
		// reaches onYwSyException as (foo, 1000).
		Bundle values = Utility.parseUrl(url);
		String error = values.getString("error");
		String error_code = values.getString("error_code");

		if (error == null && error_code == null) {

			if (values != null) {

				if (mDialogListener != null) {
					mDialogListener.loginCallback(values);
				}
			}

		} else {
			if ("access_denied".equals(error)) {

				if (mDialogListener != null) {
					mDialogListener.onCancel();
				}
			} else {

				if (error_code == null) {
					error_code = "1000";
				}

				/** 如果是在绑定第三方返回的错误码，不通过此接口返回给开发商 */
				if (isBandThird) {
					if (CODE_3RD_PARTY_ACCOUNT_HAS_LOGGED.equals(error_code)) {
						Toast.makeText(mContext, BaseLanguageUtils.getValue("第三方帐号已登录,不能用于绑定."), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
					}

				} else {
					if (mDialogListener != null) {
						// A non-numeric error_code makes Integer.parseInt throw
						// NumberFormatException here.
						mDialogListener.onYwSyException(new YwSyException(error, Integer.parseInt(error_code)));
					}
				}

			}
		}
		// Runs on every path, so a later redirect for the same dialog reports nothing.
		mDialogListener = null;

	}
}
