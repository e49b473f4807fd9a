/*
 * Shows web pages inside a non-cancelable SDK dialog that has a title bar, a close button, a thin
 * progress bar and a JavaScript-enabled WebView filling the rest. After construction, a caller
 * picks showBillingWebView to load a URL or showProtocolWebView to show an HTML string. The
 * WebViewClient handles navigation itself. URLs that start with the configured redirect site are
 * parsed and reported to the auth listener through handleRedirectUrl, and then the dialog is torn
 * down. SMS, finish and one external payment host are handed off or close the dialog, and any
 * other URL is loaded in place. Cookies naming the SDK client are added only for hosts that share
 * a domain with the API site, as decided by setCookie.
 */
package com.eltabex.sdk.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltabex.net.YwSyAuthListener;
import com.eltabex.net.YwSyException;
import com.eltabex.net.YwSyLog;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.Utility;
import com.eltabex.sdk.YwSyNetConfig;
import com.eltabex.sdk.base.login.YwSyBindAccountListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class YwSyWebView {

	/**
	 * Created by SdkDialog in the constructor, but its content view is only set, and the dialog
	 * only shown, by the show methods.
	 */
	private Dialog mWebViewDialog = null;

	private WebView mWebView;

	private String titleString = "";
	private String mUrl;
	private YwSyAuthListener mDialogListener;
	private YwSyBindAccountListener mBindAccountListener;

	private Context mContext;
	/**
	 * Once onReceivedError sets this, it stays true, because the back-key handler only ever writes
	 * false when it is already false. After that, the back key no longer walks the WebView
	 * history.
	 */
	private boolean isLoadWebViewFail = false;
	public FrameLayout WebLayout;

	private ProgressBar mProgressBar;

	public LinearLayout mContentLinLayout;
	public FrameLayout titleLayout;

	public int titleHeightPx;

	private TextView mTitleText;

	private final int FAIL_LOGIN_WATH = 4;
	/**
	 * Sentinel that the background task returns on an HTTP 401, so onPostExecute can tell it apart
	 * from a real response body.
	 */
	private final String INVALID_TOKEN = "invalid_token";

	/**
	 * Error code that handleRedirectUrl checks only while binding a third-party account.
	 */
	private static final String CODE_3RD_PARTY_ACCOUNT_HAS_LOGGED = "1100";

	/**
	 * Set by showBillingWebView when the title matches one of the localized account-binding
	 * titles. While set, handleRedirectUrl shows redirect errors as toasts instead of calling
	 * onYwSyException.
	 */
	private boolean isBandThird = false;

	public YwSyWebView(Context context, String url,
			YwSyAuthListener dialoglistener, YwSyBindAccountListener r) {
		this.mProgressBar = null;

		this.mUrl = url;
		this.mDialogListener = dialoglistener;
		this.mBindAccountListener = r;
		this.mContext = context;

		// Must run first, because every later use of Config's screen size, drawables and dpiToPx
		// in this constructor depends on it.
		Config.init(context);

		mWebViewDialog = SdkDialog.getDialog(context);
		
		mWebViewDialog.setCancelable(false);

			mWebViewDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back goes one step back in WebView history when there is one. Returning
					// false passes the key on, and since the dialog is not cancelable, back does
					// not close it.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& mWebView.canGoBack()) {
						if (!isLoadWebViewFail) {
							isLoadWebViewFail = false;
							mWebView.goBack();
							return true;
						}
					}
					return false;
				}
			});

		// 为webLayout 添加内容
		this.WebLayout = new FrameLayout(mContext);
		WebLayout.setBackgroundColor(0xFFffffff);

		// 一个Linear 包含 title、进度条和 webview
		mContentLinLayout = new LinearLayout(context);
		mContentLinLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams linLayoutParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Sizes the content to the full screen size from Config, replacing the MATCH_PARENT values
		// passed above.
		linLayoutParam.width = Config.screenWidth * 1;
		linLayoutParam.height = Config.screenHeight * 1;
		// Java runs the field initializer for isHorizontal before the constructor body, so this
		// assignment is what showCloseBtn sees later.
		if (Config.screenWidth > Config.screenHeight) {
			isHorizontal = true;
		} else {
			isHorizontal = false;
		}
		linLayoutParam.gravity = Gravity.CENTER;
		mContentLinLayout.setLayoutParams(linLayoutParam);
		WebLayout.addView(mContentLinLayout);

		// title
		titleLayout = new FrameLayout(context);
		Drawable d = Config.getDrawable("pay_title_main_v.jpg");
		LinearLayout.LayoutParams titLayoutParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		titLayoutParam.width = Config.screenWidth;
			// Both orientations give the same 43dp title height.
			titLayoutParam.height = isHorizontal ? Config.dpiToPx(43)
					: Config.dpiToPx(43);
		titleHeightPx = titLayoutParam.height;
		titleLayout.setLayoutParams(titLayoutParam);
		titleLayout.setPadding(0, 0, 0, 0);
		titleLayout.setBackgroundDrawable(d);
		mContentLinLayout.addView(titleLayout);

		//titleText
		TextView mTvTitle = new TextView(context);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		mTvTitle.setLayoutParams(param);
		mTvTitle.setGravity(Gravity.CENTER);
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));// 参数2设置字体大小
		mTvTitle.setTextColor(0xff6c7a97);
		mTvTitle.setText("");
		TextPaint tp = mTvTitle.getPaint();
		tp.setFakeBoldText(true);
		mTitleText = mTvTitle;
		titleLayout.addView(mTitleText);

		// Horizontal bar 10px high, shown at 25 until MyWebChromeClient reports real progress.
		mProgressBar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleHorizontal);
		AbsoluteLayout.LayoutParams pbalp = new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 10, 0, 0);
		mProgressBar.setLayoutParams(pbalp);
		mProgressBar.setVisibility(View.VISIBLE);

		mContentLinLayout.addView(mProgressBar);
		mProgressBar.setProgress(25);
		mProgressBar.postInvalidate();

		YwSyLog.d("mProgressBar.getProgress : " + mProgressBar.getProgress());
		// 新建一个 webView
		mWebView = new WebView(mContext);
		// 取消滚动条
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);

		mWebView.getSettings().setNeedInitialFocus(false);

		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setSaveFormData(false);
		// 当webView中超链接 请求http时
		mWebView.setWebViewClient(new AdWebViewClient());
		mWebView.setDownloadListener(new adDownLoadListener());
		mWebView.setWebChromeClient(new MyWebChromeClient());

		LinearLayout.LayoutParams ldwl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// Weight 1 makes the WebView take all the height left below the title and progress bar.
		ldwl.weight=1f;
		mContentLinLayout.addView(mWebView,ldwl);

		// Has to come after titleLayout and isHorizontal are set, because the button is sized by
		// orientation and added to the title bar.
		showCloseBtn();

	}

	/**
	 * Full teardown: stops loading, clears the cache and removes every cookie. It also nulls the
	 * progress bar, and each later callback checks for null, so a late WebView event cannot touch
	 * a released view.
	 */
	protected void dismiss() {
		if(mWebView != null){
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.clearCache(true);
			cleanCookie();
		}
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.GONE);
			mProgressBar = null;
		}
		
		if (mWebViewDialog.isShowing()) {
			mWebViewDialog.dismiss();
		}
		
	}

	private boolean isHorizontal = true;

	public Button btnClose = null;

	private Drawable drawableBtn = null;
	private Drawable drawableBtnPressed = null;

	/** 显示关闭按钮 */
	private void showCloseBtn() {
		Button btn = new Button(mContext);
		//default 关闭按钮，固定大小：
		if (drawableBtn == null) {
			drawableBtn = Config.getDrawable("pay_btn_back.png");
			drawableBtnPressed = Config.getDrawable("pay_btn_back_pressed.png");
		}
		Drawable d = Config.getDrawable(drawableBtn, drawableBtnPressed);
		// The button is fitted to a height of 32dp in landscape and 36dp in portrait, and sits
		// 13dp from the right edge.
		FrameLayout.LayoutParams layout = Config.getFrameLayoutParamsFitHeightDpi(d, 
				isHorizontal ? 32 : 36);
		layout.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		layout.rightMargin = Config.dpiToPx(13);
		btn.setLayoutParams(layout);

		btn.setBackgroundDrawable(d);
		btn.setText(BaseLanguageUtils.getValue("关闭"));
		btn.setTextColor(0xff64697f);
		btn.setVisibility(View.VISIBLE);
		btn.setPadding(0, 0, 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(13));
		btnClose = btn;
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// This only hides the dialog. Unlike dismiss(), it leaves loading, the cache and
				// the cookies as they are.
				if (mWebViewDialog.isShowing()) {
					mWebViewDialog.dismiss();
				}
			}
		});
		titleLayout.addView(btn);
	}

	/**
	 * Prepares cookies for mUrl, shows the dialog with the title, and starts loading in a way
	 * chosen by serviceName. It then records whether this is a third-party binding page.
	 */
	public void showBillingWebView(String serviceName, String title) {

		// The CookieSyncManager instance has to exist before cleanCookie calls
		// CookieSyncManager.getInstance().sync().
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// If mUrl shares its domain with the API site, the SDK client cookies are added. Otherwise
		// all cookies and the cache are wiped.
		if (setCookie(this.mUrl)) {
			cookieManager.setCookie(mUrl, "client_name=android_sdk");
			cookieManager.setCookie(mUrl, "pay_type=android_sdk");
		} else {
			cleanCookie();
			mWebView.clearCache(true);
		}

		// Mode 0 is MODE_PRIVATE. A stored language of "5", "6" or "1" adds a spec_lang cookie of
		// th, en or zh_cn, and any other value adds none.
		SharedPreferences mPreferences = mContext.getSharedPreferences("language", 0);
		String preLanguageType = mPreferences.getString("language", "");
		if ("5".equals(preLanguageType)) {
			cookieManager.setCookie(mUrl, "spec_lang=th");
		}
		else if ("6".equals(preLanguageType)) {
			cookieManager.setCookie(mUrl, "spec_lang=en");
		}
		else if ("1".equals(preLanguageType)) {
			cookieManager.setCookie(mUrl, "spec_lang=zh_cn");
		}
		
		// 得到这个容器
		this.mWebViewDialog.setContentView(WebLayout);

		mWebViewDialog.show();

		mTitleText.setText(title); // 设置标题

		// fbLogin and ForgotPwd remove all cookies before loading, which also drops the
		// client_name and pay_type cookies just set.
		if ("fbLogin".equals(serviceName)) {
			System.out.println(mUrl);
			cleanCookie();
			mWebView.loadUrl(mUrl); // 跳转到 计费 链接
		} else if ("mycard".equals(serviceName)) {
			// For mycard, mUrl is POSTed in the background, and the page loaded is the URL
			// returned in the JSON reply.
			new getBillingWebUrlTask().execute(mUrl);
		}else if("ForgotPwd".equals(serviceName)){
			cleanCookie();
			mWebView.loadUrl(mUrl);
		} else {
			mWebView.loadUrl(mUrl); // 跳转到 计费 链接
		}

		// Compared against the localized strings, so these titles only match when the caller
		// passes the same localized text.
		if(BaseLanguageUtils.getValue("Facebook账户绑定").equals(title) || 
				BaseLanguageUtils.getValue("Google账户绑定").equals(title)){
			isBandThird = true;
		}else{
			isBandThird = false;
		}
	}

	/**
	 * Removes every cookie in the app's WebView cookie store, not only those for mUrl, and then
	 * syncs the removal.
	 */
	private void cleanCookie() {
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/** 展示使用协议 */
	public void showProtocolWebView(String webString, String title) {

		// 得到这个容器
		this.mWebViewDialog.setContentView(WebLayout);

		mWebViewDialog.show();

		mTitleText.setText(title);// 设置标题

		mWebView.loadDataWithBaseURL("", webString, "text/html", "utf-8", "");

	}

	/**
	 * Progress values 1 to 99 show the bar and update it, 100 hides it, and 0 is ignored. The null
	 * check covers the time after dismiss().
	 */
	private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            System.out.println("当前进度为："+newProgress);
            if (newProgress > 0 && newProgress != 100 && mProgressBar !=null) {
            	if( mProgressBar.getVisibility() == View.GONE){
            		mProgressBar.setVisibility(View.VISIBLE);
            	}
				mProgressBar.setProgress(newProgress);
				mProgressBar.postInvalidate();
			}
            if(newProgress == 100 && mProgressBar !=null){
            	mProgressBar.setVisibility(View.GONE);
            }
        }
    }
	private class AdWebViewClient extends WebViewClient {
		/**
		 * Set when shouldOverrideUrlLoading has already handled a redirect-site URL, so
		 * onPageFinished does not report the same redirect a second time.
		 */
		private boolean urlLoaded = false;

		/**
		 * Always returns true, so the WebView never navigates on its own. Same-domain cookies are
		 * added before any branch runs, and the last branch loads the URL explicitly.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (setCookie(url)) {
				if (mContext != null) {
					CookieSyncManager.createInstance(mContext);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					cookieManager.setCookie(url, "client_name=android_sdk");
					cookieManager.setCookie(url, "pay_type=android_sdk");
				}
			}
			// Redirect-site URLs are never shown. Their query parameters go to the listener, and
			// then the dialog is torn down.
			if (url.startsWith(YwSyNetConfig.mRedireceSite)) { // 回调地址
				urlLoaded = true;
				handleRedirectUrl(view, url);
				dismiss();
			} else if (url.startsWith("sms")) { // 发送短信
				// Takes the form "sms:12345?body=hi", which gives the number "12345" and the
				// body "hi". The body is everything after the first '='. Without a '?', as in
				// "sms:12345", the number runs to the end and the body is empty.
				String smsurl = Uri.decode(url);
				int query = smsurl.indexOf("?");
				String number = smsurl.substring(smsurl.indexOf(":") + 1,
						query < 0 ? smsurl.length() : query);
				String body = query < 0 ? "" : smsurl.substring(smsurl.indexOf("=") + 1,
						smsurl.length());
				Uri uri = Uri.parse("smsto:" + number);
				Intent itent = new Intent(Intent.ACTION_SENDTO, uri);
				itent.putExtra("sms_body", body);
				mContext.startActivity(itent);
			} else if (url.equals("ywsy://finish_web_pay")) {
				dismiss();
			} else if (url.startsWith("https://web-pay.line.me")) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse(url));
				view.getContext().startActivity(sendIntent);
				dismiss();
			} else {
				// 加载指定的 url
				view.loadUrl(url);
			}

			return true;
		}

		/**
		 * Replaces the failed page with a localized notice and clears history, so going back
		 * cannot land on the failed URL.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			String notice1 = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/><style>html,body,a,img{margin:0;padding:0}</style><body>"
					+ BaseLanguageUtils.getValue("數據加載失敗，請稍後再試...")
					+ "</body></html>";
			if (mWebView != null) {
				mWebView.loadDataWithBaseURL("about:blank", notice1, "text/html",
						"utf-8", null);
				mWebView.clearHistory();
			}
			Message msg = new Message();
			msg.what = FAIL_LOGIN_WATH;
			msg.obj = description;

			isLoadWebViewFail = true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			System.out.println("on page start");
			if (mProgressBar != null
					&& mProgressBar.getVisibility() == View.GONE) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			System.out.println("on page finished");
			if ((mProgressBar != null)
					&& (mProgressBar.getVisibility() == View.VISIBLE)) {
				mProgressBar.setVisibility(View.GONE);
			}
			// Handles a redirect-site page that shouldOverrideUrlLoading never saw, such as one
			// passed straight to loadUrl, which does not go through that callback.
			if (url.startsWith(YwSyNetConfig.mRedireceSite) && !this.urlLoaded) {
				handleRedirectUrl(view, url);
				dismiss();
			}

		}

		/**
		 * Every SSL error cancels the request, so such pages do not load and onReceivedError shows
		 * the notice.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}
	}

	/**
	 * Downloads are not handled in the WebView. The URL goes to an external ACTION_VIEW intent.
	 */
	private class adDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Multiplies by display density and rounds half up. For example, 10 at density 1.5 gives 15.5,
	 * truncated to 15.
	 */
	public static int px2dip(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Joins lines with a newline after each one, including the last. An IOException stops reading
	 * and returns the text read so far.
	 */
	public String convertToString(InputStream inputStream) {
		StringBuffer string = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				string.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return string.toString();
	}

	/** 判断 url 与 API 地址是否属于同一主域名 */
	public static boolean setCookie(String url) {
		boolean set_cookie = false;
		try {
			URL Url = new URL(url);
			URL api_Url = new URL(YwSyNetConfig.mApiSite);

			String url_host = Url.getHost();
			String api_host = api_Url.getHost();

			String[] urlArray = url_host.split("\\.");
			String[] apiArray = api_host.split("\\.");

			if (urlArray == null || urlArray.length <= 2) {
				return false;
			}

			String url_domain_name = urlArray[urlArray.length - 2]
					+ urlArray[urlArray.length - 1];

			if (apiArray == null || apiArray.length <= 2) {
				return false;
			}

			String api_domain_name = apiArray[apiArray.length - 2]
					+ apiArray[apiArray.length - 1];

			if (url_domain_name.equals("") || api_domain_name.equals("")) {
				return false;
			}

			if (url_domain_name.equals(api_domain_name)) {
				set_cookie = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return set_cookie;
	}

	/**
	 * With no error and no error_code, all parameters go to loginCallback. An error of
	 * access_denied calls onCancel. Anything else is an error, shown as a toast while binding and
	 * otherwise sent to onYwSyException. The listener is cleared at the end, so one instance
	 * delivers a single result.
	 */
	private void handleRedirectUrl(WebView view, String url) {

		Bundle values = Utility.parseUrl(url);

		String error = values.getString("error");
		String error_code = values.getString("error_code");

		if (error == null && error_code == null) {

			if (values != null) {
				mDialogListener.loginCallback(values);
			}
		} else if ("access_denied".equals(error)) {

			mDialogListener.onCancel();
		} else {
			if (error_code == null) {
				// Integer.parseInt needs error_code to be numeric text. For example, "1100"
				// becomes 1100, and an error with no code becomes 1000.
				error_code = "1000";
			}
			if(isBandThird){
				if(CODE_3RD_PARTY_ACCOUNT_HAS_LOGGED.equals(error_code)){
					Toast.makeText(mContext, BaseLanguageUtils.getValue("第三方帐号已登录,不能用于绑定."), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
				}
			}else{
				mDialogListener.onYwSyException(new YwSyException(error,
						Integer.parseInt(error_code)));
			}
		}
		mDialogListener = null;
	}

	/**
	 * POSTs the URL in the background and, on the main thread, loads the page URL from the reply
	 * or reports the problem.
	 */
	private class getBillingWebUrlTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// Stays null for any YwSyException other than a 401, and onPostExecute then does
			// nothing.
			String rlt = null;
			try {
				rlt = Utility.openUrl(mContext.getApplicationContext(),
						params[0], "POST", null, null);
			} catch (YwSyException e) {
				if (e.getStatusCode() == 401) {
					// Token失效
					rlt = INVALID_TOKEN;
				}
			}
			return rlt;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null or empty result is ignored, which leaves the dialog open with nothing loaded.
			if (result != null && !"".equals(result)) {
				if (result.equals(INVALID_TOKEN)) {
					// 如果失效，关闭并提示重新登录
					dismiss();
					Toast.makeText(mContext,
							BaseLanguageUtils.getValue("验证已过期，请重新登录"),
							Toast.LENGTH_SHORT).show();
					if (mProgressBar != null) {
						mProgressBar.setVisibility(View.GONE);
					}
				} else {
					try {
						JSONObject rltobj = new JSONObject(result);
						// Code "0" means content holds the URL to load. Any other code shows
						// content as a toast. A missing key raises JSONException, which is caught
						// and only printed.
						if ("0".equals(rltobj.getString("code"))) {

							System.out.println(rltobj.getString("content"));
							if (mWebView != null
									&& rltobj.getString("content") != null
									&& !"".equals(rltobj.getString("content"))) {
								mWebView.loadUrl(rltobj.getString("content"));
							}
						} else {
							Toast.makeText(mContext,
									rltobj.getString("content"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}

	}
}
