/*
 * Shows a fixed-width dialog from a single shared instance, offering guest play, member
 * registration and member login, plus a terms checkbox and a link to the terms page. init builds
 * the views, replaces any earlier loading view and dialog, and shows the new dialog; one shared
 * click listener then acts on whichever view was tapped. Register and login require the terms box
 * to be ticked, hand control to LoginManager and close the dialog. Guest play first tries an auto
 * login from a stored guest user, then from a stored normal user, and starts a TempUserManager
 * login only when neither has an auto-login string. After that guest login finishes, whether it
 * succeeds or fails, a "temp_login" flag is written to shared preferences. init must run before
 * any click, because the listener relies on the context, views and listener it stores.
 */
package com.eltabex.sdk.base.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltabex.net.YwSyAuthListener;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.YwSyNetConfig;
import com.eltabex.sdk.base.data.UserInfo;
import com.eltabex.sdk.base.login.TempUserManager.OnTempUserLoginListener;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.sdk.base.ui.SdkDialog;
import com.eltabex.sdk.base.ui.YwSyWebView;
import com.eltabex.sdk.base.util.MsgUtil;
import com.eltabex.sdk.base.util.TextUtil;
import com.eltabex.sdk.pay.vietnam.ViewPayInfoLoading;

import org.json.JSONObject;

/**
 * 登录选项
 * 
 */
public class ViewSelectLoginType {
	
	/**
	 * Set by init and used for toasts, preferences and the terms web view.
	 */
	private Context mContext;
	/**
	 * Created anew on every guest-play tap.
	 */
	private UserManager mUserManager;
	/**
	 * Created in init and shown only while a new guest login is running.
	 */
	private ViewPayInfoLoading mViewLoading;

	private Button mBtnTemp; // 登入游客账号
	private Button mBtnLogin;
	private Button mBtnRegister;
	private TextView btnProtocol;

	private Dialog mDialog;
	/**
	 * Passed on to LoginManager.priDologin when member login is chosen.
	 */
	private YwSyAuthListener mListener;
	// 选择服务条款复选机 点击状态 默认选中
	private boolean checked = true;
	// 设置选中后的复选机图片
	private ImageView btnSelectProtocol;
	/**
	 * The shared instance keeps its fields, checked included, across init calls.
	 */
	private static ViewSelectLoginType mViewSelectLoginType;

	/**
	 * Non-null only while a guest login is pending; both callbacks clear it, so a second tap
	 * during a pending login starts nothing new.
	 */
	private TempUserManager tempUserManager;

	/**
	 * Dialog and row width in dp, converted with Config.dpiToPx.
	 */
	private static final int WIDTH = 360; // ->dp


	private OnKeyListener onKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				int action = event.getAction();
				if (action == KeyEvent.ACTION_UP) {
				}
			}
			// Returning false for every key leaves key handling to the dialog, so back cancels it
			// because it is cancelable.
			return false;

		}
	};

	/**
	 * Created on the first call and reused afterwards; init is what refreshes its context and
	 * views.
	 */
	public static ViewSelectLoginType getInstance() {
		if (mViewSelectLoginType == null) {
			mViewSelectLoginType = new ViewSelectLoginType();
		}
		return mViewSelectLoginType;
	}

	public void init(Context context, YwSyAuthListener listener) {
		this.mContext = context;
		this.mListener = listener;

		LinearLayout frame = new LinearLayout(context);
		frame.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutTopParams = new LinearLayout.LayoutParams(
				Config.dpiToPx(WIDTH), LinearLayout.LayoutParams.WRAP_CONTENT);
		frame.setLayoutParams(layoutTopParams);
		{
			// 背景
			int conner = Config.dpiToPx(2f);
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							0xFFFFFFFF, 0xFFFFFFFF });
			gd.setCornerRadius(conner);
			frame.setBackgroundDrawable(gd);
		}

		{
			LinearLayout payLinearLayout = new LinearLayout(context);
			LinearLayout.LayoutParams paylayoutParams = new LinearLayout.LayoutParams(
					Config.dpiToPx(WIDTH), LinearLayout.LayoutParams.WRAP_CONTENT);
			paylayoutParams.topMargin = Config.dpiToPx(30f);
			payLinearLayout.setLayoutParams(paylayoutParams);
			payLinearLayout.setGravity(Gravity.CENTER);
			frame.addView(payLinearLayout);

			Button btnTry = new Button(context);
			LinearLayout.LayoutParams layoutTopParams1 = new LinearLayout.LayoutParams(
					Config.dpiToPx(180), Config.dpiToPx(60));
			btnTry.setLayoutParams(layoutTopParams1);
			// The single-argument setTextSize uses sp, unlike the px sizes set on the terms labels
			// below.
			btnTry.setTextSize(22);
			btnTry.setGravity(Gravity.CENTER);
			btnTry.setText(BaseLanguageUtils.getValue("游客试玩"));
			btnTry.setTextColor(0xFFFFFFFF);
			
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
					new int[] { 0xFFFF7900, 0xFFFF7900 });
			int conner = Config.dpiToPx(2f);
			gd.setCornerRadius(conner);
			btnTry.setBackgroundDrawable(gd);
			btnTry.setOnClickListener(click);
			mBtnTemp = btnTry;
			payLinearLayout.addView(btnTry);
		}

		{
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					Config.dpiToPx(WIDTH), LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = Config.dpiToPx(20f);
			layoutParams.bottomMargin = Config.dpiToPx(10f);
			layout.setLayoutParams(layoutParams);
			layout.setGravity(Gravity.CENTER);
			frame.addView(layout);

			// One drawable instance serves as the background of both the register and login
			// buttons.
			GradientDrawable btnNormalGd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							0xFFCACACA, 0xFFCACACA });
			int conner = Config.dpiToPx(2f);
			btnNormalGd.setCornerRadius(conner);

			Button btnRegister = new Button(context);
			LinearLayout.LayoutParams layoutTopParams2 = new LinearLayout.LayoutParams(
					Config.dpiToPx(120), Config.dpiToPx(36));
			layoutTopParams2.leftMargin = Config.dpiToPx(10f);
			btnRegister.setLayoutParams(layoutTopParams2);
			btnRegister.setTextSize(14);
			btnRegister.setGravity(Gravity.CENTER);
			btnRegister.setText(BaseLanguageUtils.getValue("会员注册"));
			btnRegister.setTextColor(0xFF000000);
			btnRegister.setBackgroundDrawable(btnNormalGd);
			btnRegister.setOnClickListener(click);
			mBtnRegister = btnRegister;
			layout.addView(btnRegister);

			Button btnLogin = new Button(context);
			LinearLayout.LayoutParams layoutTopParams3 = new LinearLayout.LayoutParams(
					Config.dpiToPx(120), Config.dpiToPx(36));
			layoutTopParams3.leftMargin = Config.dpiToPx(30f);
			layoutTopParams3.rightMargin = Config.dpiToPx(10f);
			btnLogin.setLayoutParams(layoutTopParams3);
			btnLogin.setTextSize(14);
			btnLogin.setGravity(Gravity.CENTER);
			btnLogin.setText(BaseLanguageUtils.getValue("会员登入"));
			btnLogin.setTextColor(0xFF000000);
			btnLogin.setBackgroundDrawable(btnNormalGd);
			btnLogin.setOnClickListener(click);
			mBtnLogin = btnLogin;
			layout.addView(btnLogin);

		}

		// 增加有玩服务协议
		{
			LinearLayout layoutProtocol = new LinearLayout(context);
			LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsLin.bottomMargin = Config.dpiToPx(10f);
			paramsLin.gravity = Gravity.CENTER;

			layoutProtocol.setLayoutParams(paramsLin);
			layoutProtocol.setOrientation(LinearLayout.HORIZONTAL);

			// 添加服务协议单选
			{
				ImageView imgProtocol = new ImageView(context);
				LinearLayout.LayoutParams paramsLin1 = new LinearLayout.LayoutParams(
						Config.dpiToPx(25), Config.dpiToPx(25));
				paramsLin1.topMargin = Config.dpiToPx(5);

				imgProtocol.setLayoutParams(paramsLin1);
				// The starting image follows the stored checked state, so an earlier untick still
				// shows when init runs again.
				imgProtocol.setBackgroundDrawable(Config.getDrawable(checked ? "point.png" : "off.png"));
				imgProtocol.setOnClickListener(click);
				btnSelectProtocol = imgProtocol;
				layoutProtocol.addView(imgProtocol);

				// 我已阅读接受
				TextView checktv = new TextView(context);
				LinearLayout.LayoutParams paramsLin2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, Config.dpiToPx(33));
				paramsLin2.topMargin = Config.dpiToPx(7);
				paramsLin2.leftMargin = Config.dpiToPx(5);

				checktv.setLayoutParams(paramsLin2);
				checktv.setPadding(0, 0, 0, 0);
				checktv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						Config.dpiToPx(14));
				checktv.setTextColor(0xFFA5A5A5);
				checktv.setText(BaseLanguageUtils.getValue("我已阅读并接受"));
				checktv.setVisibility(View.VISIBLE);
				layoutProtocol.addView(checktv);

				// 有玩科技服务协议
				TextView tvProto = new TextView(context);
				LinearLayout.LayoutParams paramsLin3 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						Config.dpiToPx(33));
				paramsLin3.topMargin = Config.dpiToPx(7);
				tvProto.setLayoutParams(paramsLin3);
				tvProto.setPadding(0, 0, 0, 0);
				tvProto.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						Config.dpiToPx(14));
				tvProto.setTextColor(0xFF3497F4);
				tvProto.setText(BaseLanguageUtils.getValue("有玩科技服务规章"));
				tvProto.setVisibility(View.VISIBLE);
				tvProto.setOnClickListener(click);
				btnProtocol = tvProto;
				layoutProtocol.addView(tvProto);

				frame.addView(layoutProtocol);
			}
		}
		// Any loading view from an earlier init is hidden before it is replaced.
		if (mViewLoading != null) {
			mViewLoading.hide();
			mViewLoading = null;
		}
		mViewLoading = new ViewPayInfoLoading(mContext);

        // Any earlier dialog is cancelled first, so repeated init calls do not stack dialogs.
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
        mDialog = SdkDialog.getDialog(context);
        mDialog.setOnKeyListener(onKeyListener);
        // Back may cancel the dialog, but touches outside it cannot.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		Window window = mDialog.getWindow();
		// Zero means the window gets no open or close animation.
		window.setWindowAnimations(0);
        mDialog.setContentView(frame);
		mDialog.show();
		
	}

	/**
	 * Closes the loading view and the dialog and clears both fields; the null checks let it run
	 * more than once.
	 */
	private void hide() {
		if (mViewLoading != null) {
			mViewLoading.hide();
			mViewLoading = null;
		}
		if (mDialog != null) {
			mDialog.cancel();
			mDialog = null;
		}
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the terms flag and swaps the image between off.png and point.png to match.
			if (v == btnSelectProtocol) {
				if (checked) {
					checked = false;
					btnSelectProtocol.setBackgroundDrawable(Config.getDrawable("off.png"));
				} else {
					checked = true;
					btnSelectProtocol.setBackgroundDrawable(Config.getDrawable("point.png"));
				}
			} else if (v == mBtnTemp) {
                if (mUserManager!=null) {
                    mUserManager=null;
                }
                mUserManager = new UserManager(mContext);
                
				// A stored guest user is preferred; the normal user is read only when no guest
				// user is found.
				UserInfo user = mUserManager.getUserFromPref(UserManager.TYPE_TEMP); // 先看看游客的

				if (user == null) {
					user = mUserManager.getUserFromPref(UserManager.TYPE_NORMAL); // 没游客用户，再用注册的
				}
				
				// An auto-login string is enough to log in at once, and this path does not look at
				// the terms box.
				if (user != null && TextUtil.isNotEmpty(user.autoLoginStr)) {
					LoginManager.getInstance().doAutoLogin(user, true, true);
					hide();
					
				} else {
					// Only a fresh guest login needs the terms box ticked.
					if (!checked) {
						MsgUtil.toastClear(mContext,
								BaseLanguageUtils.getValue("请先阅读会员规章和隐私协议，并将其选中"));
					} else {
						// 从没登录过游客用户，直接登录吧
						if (tempUserManager == null) {
							tempUserManager = new TempUserManager(mContext, new OnTempUserLoginListener() {

										@Override
										public void onLoginSuccess(JSONObject json) {

											// On success the dialog closes, the returned JSON goes
											// to doLogin, and the pending manager is cleared so a
											// later tap can start again.
											hide();
			                                LoginManager loginManager = LoginManager.getInstance();
			                                loginManager.doLogin(2, json , null, false);

			                                tempUserManager = null;
			                                loginWithTempUser(mContext);
										}

										@Override
										public void onLoginFail(String msg,
												int status) {
											// The server message is shown when present; an empty
											// one falls back to the generic guest-failure text.
											String s = TextUtil.isEmpty(msg) ? BaseLanguageUtils.getValue("游客登录失败，请用注册或者用正式帐号登录！")
											        	: msg;
											MsgUtil.toastClear(mContext, s);
											
											tempUserManager = null;
											
											// Only the loading view is hidden here, so the dialog
											// stays open for another choice.
											if (mViewLoading != null) {
												mViewLoading.hide();
											}
					                        loginWithTempUser(mContext);
										}

									});
							// The loading view is shown before startLogin so it covers the whole
							// request.
							if (mViewLoading != null) {
								mViewLoading.show("");
							}
							tempUserManager.startLogin();
						}
					}
				}

			} else if (v == mBtnLogin) {
				if (!checked) {
					MsgUtil.toastClear(mContext,
							BaseLanguageUtils.getValue("请先阅读会员规章和隐私协议，并将其选中"));
				} else {
					LoginManager.getInstance().priDologin(mContext, mListener);
					hide();
				}

			} else if (v == mBtnRegister) {
				if (!checked) {
					MsgUtil.toastClear(mContext,
							BaseLanguageUtils.getValue("请先阅读会员规章和隐私协议，并将其选中"));
				} else {
					LoginManager.getInstance().showRegName();
					hide();
				}

			} else if (v == btnProtocol) {
				// The terms page address is built from the mobile site base and opened in a
				// YwSyWebView.
				String protoculURL = YwSyNetConfig.mMobileSite + "page/user_agreement.html ";
				YwSyWebView mWebView = new YwSyWebView(mContext, protoculURL, null, null);
                mWebView.showBillingWebView("PROTOCOL", BaseLanguageUtils.getValue("服务条款"));
			} 
		}
	};

	private void loginWithTempUser(Context context) {
		// Stores the flag in the "login_type" preferences file; commit writes it synchronously
		// before returning.
		SharedPreferences sp = context.getSharedPreferences("login_type", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("temp_login", true); // true表示游客登录
		editor.commit();
	}

}
