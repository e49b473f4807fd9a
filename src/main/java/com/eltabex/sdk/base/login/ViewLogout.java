/*
 * Builds and shows a modal logout confirmation dialog entirely in code: a close button, a
 * clickable ad frame, and two buttons that either confirm logout or return to the game. All state
 * is static. init stores the context and app info that show and openLink later read, so init must
 * run before show. Every control shares one click listener, which compares the clicked view
 * against the button fields set during show. Ad clicks open the current link with common
 * parameters, the user's token and the game id appended, either in a web view or through the
 * Facebook app depending on region. getImg records a downloaded image path that the next show uses
 * as the ad frame's background.
 */
package com.eltabex.sdk.base.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltabex.net.YwSyLog;
import com.eltabex.net.YwSyLogoutListener;
import com.eltabex.net.YwSyParameters;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.YwSyBase;
import com.eltabex.sdk.base.data.AppInfo;
import com.eltabex.sdk.base.ui.SdkDialog;
import com.eltabex.sdk.base.ui.YwSyWebView;
import com.eltabex.xutils.BitmapUtils;
import com.eltabex.xutils.HttpUtils;
import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.net.URLEncoder;

public class ViewLogout{
	
	/**
	 * Holds the dialog from the latest show; each show replaces it, and the click listener
	 * dismisses whichever dialog is stored here.
	 */
	private static Dialog mDialog = null;
	private static Context mContext;
	private static BitmapUtils bitmapUtils;
	/**
	 * imgPath and link start empty. An empty imgPath leaves the ad frame without a background, and
	 * an empty link makes ad clicks do nothing.
	 */
	private static String imgPath = "";
	private static String link = "";
	/**
	 * onClick compares these button fields by identity, so they must refer to the views built by
	 * the most recent show.
	 */
	private static ImageView btnImage;
	private static FrameLayout btnFrame;
	private static Button btnClose;
	private static Button btnLogout;
	private static Button btnCancel;
	/**
	 * Scratch drawables that show reassigns for each button; each button keeps the pair that was
	 * current when its background was set.
	 */
	private static GradientDrawable gd;
	private static GradientDrawable gd2;
	
	/**
	 * Receives onLogout only after the confirm button has dismissed the dialog; every show
	 * replaces it.
	 */
	private static YwSyLogoutListener mlistener;
	
	
	public static AppInfo mAppInfo = null;
	
	/**
	 * Must be called before show or openLink. Those use mContext for every view, the package
	 * lookup and the web view, and mAppInfo for the game id.
	 */
	public static void init(Context context){
		mContext = context;
		mAppInfo = AppInfo.getDefault(context);
	}
	
	/**
	 * Builds a fresh view tree on every call: a transparent full-screen frame holding a centred
	 * white rounded panel, which holds a vertical column of close button, ad frame and button row.
	 * The activity is only used to initialise Config screen metrics; all views are created with
	 * the stored context.
	 */
	public static void show(Activity activity , YwSyLogoutListener listener){
		mlistener = listener;
		bitmapUtils = new BitmapUtils(mContext);
		
		com.eltabex.sdk.base.ui.Config.init(activity);
		FrameLayout mLayoutBackGround = new FrameLayout(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mLayoutBackGround.setBackgroundColor(0x00000000);
		mLayoutBackGround.setLayoutParams(params);
		
		FrameLayout mLayoutAll = new FrameLayout(mContext);
		FrameLayout.LayoutParams paramsAll = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		paramsAll.gravity = Gravity.CENTER;
		// Wider-than-tall screens use the landscape frame size; otherwise the panel is a fixed 320
		// dp wide with the portrait height.
		if (com.eltabex.sdk.base.ui.Config.screenWidth > com.eltabex.sdk.base.ui.Config.screenHeight) {
			paramsAll.width = com.eltabex.sdk.base.ui.Config.dpiToPx(ViewFrame.FRAME_WIDTH_LANDSCAPE);
			paramsAll.height = com.eltabex.sdk.base.ui.Config.dpiToPx(ViewFrame.FRAME_HEIGHT_LANDSCAPE);
		} else {
			paramsAll.width = com.eltabex.sdk.base.ui.Config.dpiToPx(320);
			paramsAll.height = com.eltabex.sdk.base.ui.Config.dpiToPx(ViewFrame.FRAME_HEIGHT_PORTRAIL);
		}
		mLayoutAll.setLayoutParams(paramsAll);
		
		int conner = com.eltabex.sdk.base.ui.Config.dpiToPx(5);
		GradientDrawable gdc = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
		gdc.setCornerRadius(conner);
		
		//顶部橙色线
		TopLineView v = new TopLineView(mContext);
		v.setConner(conner);
		v.setColor(0xFFFF7800);
		FrameLayout.LayoutParams paramsline = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The orange strip's height is a third of the converted corner radius, so it stays thin
		// relative to the rounded top.
		paramsline.height = com.eltabex.sdk.base.ui.Config.dpiToPx(conner)/3;
		paramsline.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		v.setLayoutParams(paramsline);
		
		mLayoutAll.setBackgroundDrawable(gdc);
		mLayoutAll.addView(v);
		
		//关闭按钮
		Button btnclose = new Button(mContext);
		LinearLayout.LayoutParams paramsclose = new LinearLayout.LayoutParams(com.eltabex.sdk.base.ui.Config.dpiToPx(40), com.eltabex.sdk.base.ui.Config.dpiToPx(40));
		paramsclose.gravity = Gravity.RIGHT;
		paramsclose.topMargin = com.eltabex.sdk.base.ui.Config.dpiToPx(2);
		btnclose.setLayoutParams(paramsclose);
		btnclose.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.eltabex.sdk.base.ui.Config.dpiToPx(20));
		btnclose.setTextColor(0xFF8D8D8D);
		btnclose.setPadding(0, 0, 0, 0);
		gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
		gd2 = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffe7e7e7, 0xffe7e7e7});
		gd.setCornerRadius(com.eltabex.sdk.base.ui.Config.dpiToPx(3));
		gd.setStroke(com.eltabex.sdk.base.ui.Config.dpiToPx(0.5f), 0xFF8D8D8D);
		gd2.setCornerRadius(com.eltabex.sdk.base.ui.Config.dpiToPx(3));
		gd2.setStroke(com.eltabex.sdk.base.ui.Config.dpiToPx(0.5f), 0xFF8D8D8D);
		// No text is set on the close button, so it shows only the logout.png background image.
		btnclose.setBackgroundDrawable(com.eltabex.sdk.base.ui.Config.getDrawable("logout.png"));
		
		btnclose.setOnClickListener(onClick);
		btnClose = btnclose;
		
		//中间广告图
		FrameLayout tempImage = new FrameLayout(mContext);
		LinearLayout.LayoutParams imgparamsLin = new LinearLayout.LayoutParams(com.eltabex.sdk.base.ui.Config.dpiToPx(360),com.eltabex.sdk.base.ui.Config.dpiToPx(180));
		imgparamsLin.gravity = Gravity.CENTER_HORIZONTAL;
		imgparamsLin.topMargin = com.eltabex.sdk.base.ui.Config.dpiToPx(4);
		tempImage.setLayoutParams(imgparamsLin);
		// The ad frame itself is clickable, so a tap anywhere on the ad image opens the link.
		tempImage.setOnClickListener(onClick);
		btnFrame = tempImage;
		
		//左、上、右、下
		LinearLayout imageLayout = new LinearLayout(mContext);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageLayout.setLayoutParams(params2);
		imageLayout.setPadding(com.eltabex.sdk.base.ui.Config.dpiToPx(120), com.eltabex.sdk.base.ui.Config.dpiToPx(120), com.eltabex.sdk.base.ui.Config.dpiToPx(120), 0);
		
		ImageView image = new ImageView(mContext);
		LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(com.eltabex.sdk.base.ui.Config.dpiToPx(100),com.eltabex.sdk.base.ui.Config.dpiToPx(40));
		imgparams.gravity = Gravity.CENTER_HORIZONTAL;
		image.setScaleType(ScaleType.FIT_XY);
		image.setLayoutParams(imgparams);
		image.setOnClickListener(onClick);
		// The image starts hidden, and while GONE it receives no clicks, leaving the frame to
		// handle them.
		image.setVisibility(View.GONE);
		btnImage = image;
		// The background is read from imgPath only while building, so an image that finishes
		// downloading after show appears on the next show.
		if(!"".equals(imgPath)){
			tempImage.setBackgroundDrawable(com.eltabex.sdk.base.ui.Config.getDrawableFromFile(imgPath));
		}
		
		imageLayout.addView(image);
		tempImage.addView(imageLayout);
		
		//底部两个按钮
		LinearLayout bottomLayout = new LinearLayout(mContext);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsLin.topMargin = com.eltabex.sdk.base.ui.Config.dpiToPx(20);
		bottomLayout.setLayoutParams(paramsLin);
		
		Button btn = new Button(mContext);
		LinearLayout.LayoutParams paramsLin1 = new LinearLayout.LayoutParams(com.eltabex.sdk.base.ui.Config.dpiToPx(170), com.eltabex.sdk.base.ui.Config.dpiToPx(40));
			
		btn.setLayoutParams(paramsLin1);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.eltabex.sdk.base.ui.Config.dpiToPx(20));
		btn.setTextColor(0xFF8D8D8D);
		btn.setText(BaseLanguageUtils.getValue("确认退出"));
		btn.setPadding(0, 0, 0, 0);
		gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
		gd2 = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffe7e7e7, 0xffe7e7e7});
		gd.setCornerRadius(com.eltabex.sdk.base.ui.Config.dpiToPx(3));
		gd.setStroke(com.eltabex.sdk.base.ui.Config.dpiToPx(0.5f), 0xFF8D8D8D);
		gd2.setCornerRadius(com.eltabex.sdk.base.ui.Config.dpiToPx(3));
		gd2.setStroke(com.eltabex.sdk.base.ui.Config.dpiToPx(0.5f), 0xFF8D8D8D);
		btn.setBackgroundDrawable(com.eltabex.sdk.base.ui.Config.getDrawable(gd, gd2));
		btn.setOnClickListener(onClick);
		btnLogout = btn;
		
		Button btn1 = new Button(mContext);
		LinearLayout.LayoutParams paramsLin2 = new LinearLayout.LayoutParams(com.eltabex.sdk.base.ui.Config.dpiToPx(170), com.eltabex.sdk.base.ui.Config.dpiToPx(40));
		
		paramsLin2.leftMargin = com.eltabex.sdk.base.ui.Config.dpiToPx(10);
		btn1.setLayoutParams(paramsLin2);
		btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.eltabex.sdk.base.ui.Config.dpiToPx(20));
		btn1.setText(BaseLanguageUtils.getValue("返回游戏"));
		btn1.setPadding(0, 0, 0, 0);
		btn1.setTextColor(0xFFffffff);
		// The return button uses a solid orange pair, slightly lighter in the second drawable,
		// with white text, unlike the grey-outlined confirm button.
		gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffff7900, 0xffff7900});
		gd2 = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffff9738, 0xffff9738});
		gd.setCornerRadius(com.eltabex.sdk.base.ui.Config.dpiToPx(3));
		gd2.setCornerRadius(com.eltabex.sdk.base.ui.Config.dpiToPx(3));
		gd2.setStroke(com.eltabex.sdk.base.ui.Config.dpiToPx(0.5f), 0xFF8D8D8D);
		btn1.setBackgroundDrawable(com.eltabex.sdk.base.ui.Config.getDrawable(gd, gd2));
		btn1.setOnClickListener(onClick);
		btnCancel = btn1;
		
		bottomLayout.addView(btn);
		bottomLayout.addView(btn1);
		
		LinearLayout layoutContent = new LinearLayout(mContext);
		layoutContent.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams paramsRel = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		layoutContent.setLayoutParams(paramsRel);
		layoutContent.setPadding(0, 0, 0, 0);
		
		layoutContent.addView(btnclose);
		layoutContent.addView(tempImage);
		layoutContent.addView(bottomLayout);
		
		mLayoutAll.addView(layoutContent);
		mLayoutBackGround.addView(mLayoutAll);
		
		mDialog = SdkDialog.getDialog(mContext);
		mDialog.setOnKeyListener(onKeyListener);
		// Back can cancel the dialog, but touches outside the panel are ignored; window animations
		// are set to 0 so the dialog appears without a transition.
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		mDialog.getWindow().setWindowAnimations(0);
		mDialog.setContentView(mLayoutBackGround);
		mDialog.show();
	}
	
	private int width;

	/**
	 * Time of the last Back press that was consumed. It starts at zero, so the first press is
	 * consumed.
	 */
	private static long mLastClickBackTime = 0;
	//返回键在1秒内连按两次才关闭对话框
	private static DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean ret = false;
			// Worked case: a press at 5000 ms after a previous one at 3000 ms is consumed and
			// records 5000. A press at 5600 is under 1000 ms later, so false lets the cancelable
			// dialog close. Other keys are never consumed.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(System.currentTimeMillis() - mLastClickBackTime < 1000){
					ret = false;
				}else{
					mLastClickBackTime = System.currentTimeMillis();
					ret = true;
				}
			}
			return ret;
		}
	};
	 
	private static OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Confirm dismisses before notifying the listener, so the dialog is gone by the time
			// logout handling runs; cancel and close only dismiss.
			if(v == btnLogout){
				mDialog.dismiss();
				mlistener.onLogout();
			}else if(v == btnCancel){
				mDialog.dismiss();
			}else if(v == btnClose){
				mDialog.dismiss();
			}else if(v == btnImage){
				// The link is trimmed and stored back before opening, so later clicks reuse the
				// trimmed value.
				if(!"".equals(link)){
					link = link.trim();
					openLink(link);
				}
			}else if(v == btnFrame){
				if(!"".equals(link)){
					link = link.trim();
					openLink(link);
				}
			}
		}
	};
	
	/**
	 * doInBackground returns null without any request and onPostExecute only logs, so running this
	 * task changes no state.
	 */
	public static class getLogoutConfigTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			YwSyLog.d("getLogoutConfigTask.doInBackground暂时未实现");
			return null;
		}
		
		protected void onPostExecute(String result){
			YwSyLog.d("getLogoutConfigTask.onPostExecute");
		}
	}
	
	private static void openLink(String link){
		String FBLink = link;
		YwSyParameters parameters = new YwSyParameters();
		LoginManager.getInstance().mAppInfo.fillCommon(parameters);
		parameters.add("oauth_token", LoginManager.getInstance().getUser().oauthToken);
		parameters.add("game_id",mAppInfo.gameId);
		String url = link+ "?" +encodeUrl(parameters);
		if ("8".equals(YwSyBase.mRegion)) {
			PackageInfo packageInfo = null;
			try {
				// A missing package throws rather than returning null, so the caught exception
				// leaves packageInfo null and routes to the web view.
				packageInfo = mContext.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
			if (packageInfo == null) {
				new YwSyWebView(mContext, url, null, null).showBillingWebView("logout", "");
			} else {
					try {
						// Any failure to start the Facebook activity is swallowed, and the click
						// then does nothing.
						mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("fb://facewebmodal/f?href=" + FBLink)));
					} catch (Exception e) {
					}
			}
		} else {
			new YwSyWebView(mContext, url, null, null).showBillingWebView("logout", "");
		}

	}
	
	/**
	 * Returns a File in the app's private files directory after deleting any existing file of that
	 * name. The file is not created; only the path is cleared for a fresh write.
	 */
	protected static File getNewFilePath(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		if (file.exists()) {
			file.delete();
		}
		return file;
	}
	/**
	 * Downloads asynchronously. Only on success is imgPath set, which affects the next show; a
	 * failure keeps the previous path.
	 */
	private static void getImg(String url,final String filePath) {
		HttpUtils http = new HttpUtils();
		http.download(url, filePath, true, true, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				imgPath = filePath;
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	
	/**
	 * Returns an empty string for null parameters. URLEncoder encodes keys and values, so a space
	 * becomes + and & becomes %26.
	 */
	public static String encodeUrl(YwSyParameters parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (int loc = 0; loc < parameters.size(); loc++) {
			// The separator is added before every entry after the first, even when that entry is
			// then skipped; for example, a=1, b=null, c=3 gives a=1&&c=3.
			if (first)
				first = false;
			else
				sb.append("&");
			if (parameters.getKey(loc) != null && parameters.getValue(loc) != null)
				sb.append(URLEncoder.encode(parameters.getKey(loc)) + "=" + URLEncoder.encode(parameters.getValue(loc)));
		}
		return sb.toString();
	}
}
