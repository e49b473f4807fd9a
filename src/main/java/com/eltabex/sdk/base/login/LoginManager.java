/*
 * Runs the login UI on one process-wide instance holding the current user, the game's auth
 * listener and one full-screen SDK dialog. The dialog's root FrameLayout shows one login view at a
 * time with a loading overlay on top. Views call back through their listener interfaces, and
 * ApiServer replies end in doLogin or loggedIn. These persist the user through UserManager, then
 * show name authentication or welcome back, or hand the user to the game. The listener is cleared
 * before it gets loginCallback or onCancel, so each stored listener hears one outcome. login or
 * priDologin must run first to set the context and listener.
 */
package com.eltabex.sdk.base.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.eltabex.net.YwSyAuthListener;
import com.eltabex.net.YwSyLog;
import com.eltabex.sdk.ApiServer;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.Utility;
import com.eltabex.sdk.YwSyBase;
import com.eltabex.sdk.YwSyNetConfig;
import com.eltabex.sdk.base.data.AppInfo;
import com.eltabex.sdk.base.data.UserInfo;
import com.eltabex.sdk.base.ui.LoadingProvider;
import com.eltabex.sdk.base.ui.SdkDialog;
import com.eltabex.sdk.base.ui.YwSyWebView;
import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 登录流程：一个 SDK 对话框里一次显示一个界面，保存当前用户
 */
public class LoginManager implements LoadingProvider, ViewLogin.OnViewLoginListener, ViewBind.OnViewBindListener,
		ViewWelBack.OnViewWelBackListener, ViewVerificationCode.OnViewVerificationCode {

	/**
	 * Refreshed from AppInfo.instance() on every getInstance call.
	 */
	public static AppInfo mAppInfo;
	/**
	 * Set by showView to the page type of the view it shows; 0 for views shown without a specific
	 * type.
	 */
	public static int mCurrentPageType = 0;
	public static String mCurrentUserName = "";

	private static LoginManager mInstance;

	/**
	 * Never null: logout replaces it with an empty UserInfo rather than clearing it.
	 */
	private UserInfo mUser = new UserInfo();
	private YwSyAuthListener mListener;
	private Context mContext;
	private Dialog mDialog;
	private FrameLayout mRoot;
	private ViewBase mCurrentView;
	private ViewLoading mViewLoading;
	private String mRegName;
	private String mRegPwd;

	public static LoginManager getInstance() {
		// Created on first use and then kept for the whole process, so all views share the same
		// dialog and listener.
		if (mInstance == null) {
			mInstance = new LoginManager();
		}
		mAppInfo = AppInfo.instance();
		return mInstance;
	}

	private Context context() {
		// Before login or priDologin has stored a context, views are built on
		// YwSyBase.getActivity().
		return mContext != null ? mContext : YwSyBase.getActivity();
	}

	/** 当前用户，未登录时为空用户 */
	public UserInfo getUser() {
		return mUser;
	}

	public boolean isLogin() {
		// A token of "null" counts as missing, because strIsNotNull treats it as empty.
		return mUser.isAvailable() && Utility.strIsNotNull(mUser.oauthToken);
	}

	public void logout() {
		mUser = new UserInfo();
		UserInfo.setCurrentUser(null);
	}

	public void login(Activity activity, YwSyAuthListener listener) {
		mContext = activity;
		mListener = listener;
		// Only opens the login type selection; the dialog managed here is built later, when a view
		// such as the one from priDologin is shown.
		ViewSelectLoginType.getInstance().init(activity, listener);
	}

	public void priDologin(Context context, YwSyAuthListener listener) {
		mContext = context;
		mListener = listener;
		ViewLogin view = new ViewLogin(context);
		view.setOnLoginViewListener(this);
		view.updateUsers();
		showView(view, ViewLogin.TYPE_LOGIN, false);
	}

	public void showRegName() {
		ViewBind view = new ViewBind(context());
		view.setOnBindViewListener(this);
		showView(view, ViewLogin.TYPE_REG, false);
	}

	public void showPhoneRegisterView(boolean isBind) {
		ViewPhoneRegister view = new ViewPhoneRegister(context());
		view.setIsBind(isBind);
		// keepPrevious is true, so back returns to the view that was current before.
		showView(view, 0, true);
	}

	/** 回到上一个界面；没有上一个界面时回到登录选择 */
	public void showBack() {
		// A view knows its predecessor only if it was shown with keepPrevious, e.g. ViewBind then
		// the captcha view: back from the captcha reshows ViewBind, with page type reset to 0.
		ViewBase from = mCurrentView == null ? null : mCurrentView.getFrom();
		if (from != null) {
			mCurrentView = null;
			showView(from, 0, false);
		} else {
			// With no predecessor the dialog is dismissed, which does not fire its cancel
			// listener, and the selection screen takes over with the same listener.
			closeDialog();
			ViewSelectLoginType.getInstance().init(context(), mListener);
		}
	}

	public void dismiss() {
		closeDialog();
	}

	/** 结束登录：关闭界面并把用户交给游戏 */
	public void backToGame() {
		closeDialog();
		// The listener is taken and cleared before the callback, so a new login started inside
		// loginCallback keeps its own listener.
		YwSyAuthListener listener = mListener;
		mListener = null;
		if (listener != null) {
			listener.loginCallback(mUser.toBundle());
		}
	}

	/**
	 * 服务端返回用户数据后登录
	 *
	 * @param type 2 为游客登录
	 */
	public void doLogin(int type, JSONObject data, Object extra, boolean isAuto) {
		UserInfo user = UserInfo.parseFromServer(data);
		if (user == null) {
			Toast.makeText(context(), BaseLanguageUtils.getValue("登录失败"), Toast.LENGTH_SHORT).show();
			return;
		}
		hideLoading();
		// Type 2 saves the user as a guest and ends on welcome back; any other type, such as 14
		// from WeChat or registration, saves a normal user and ends the login directly.
		if (type == 2) {
			loggedIn(user, UserManager.TYPE_TEMP, ViewWelBack.TYPE_TEMP);
		} else {
			loggedIn(user, UserManager.TYPE_NORMAL, 0);
		}
	}

	/**
	 * 保存并设为当前用户，然后：需要实名认证时显示实名认证；welBackType 非 0 时显示欢迎回来；否则结束登录
	 */
	private void loggedIn(UserInfo user, int saveType, int welBackType) {
		// Memory, the shared current user and local storage are all updated before any screen
		// changes; name authentication takes precedence over welcome back.
		mUser = user;
		UserInfo.setCurrentUser(user);
		new UserManager(context()).saveUser(saveType, user);
		if (Utility.strIsNotNull(user.sydid)) {
			AppInfo.instance().saveSydid(user.sydid);
		}
		if (user.needNameAuth) {
			showView(new ViewNameAuth(context()), 0, false);
		} else if (welBackType != 0) {
			showWelBack(welBackType);
		} else {
			backToGame();
		}
	}

	private void showWelBack(int type) {
		ViewWelBack view = new ViewWelBack(context());
		view.mUserName = mUser.username;
		view.setType(type);
		view.setOnViewWelBackListener(this);
		showView(view, 0, false);
	}

	public void doAutoLoginByUsername(String username) {
		UserManager userManager = new UserManager(context());
		// Normal accounts are searched before guests and the first name match wins; with no match
		// only a warning is logged and no screen changes.
		for (UserInfo user : savedUsers(userManager)) {
			if (user.username.equals(username)) {
				doAutoLogin(user, false, false);
				return;
			}
		}
		YwSyLog.w("doAutoLoginByUsername: no saved user " + username);
	}

	/** 用保存的自动登录串登录，成功后显示欢迎回来 */
	public void doAutoLogin(final UserInfo user, boolean isTemp, boolean showSwitch) {
		final ViewAutoLogin viewAutoLogin = new ViewAutoLogin(context());
		ensureDialog();
		// The auto-login view is laid over the root without going through showView, so
		// mCurrentView and the page type stay unchanged.
		mRoot.addView(viewAutoLogin.getView());
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
		viewAutoLogin.show("", user.username);
		RequestParams params = new RequestParams();
		params.addBodyParameter("auto_login_str", user.autoLoginStr);
		ApiServer.send(context(), "user/user/auto_login", params, new ApiServer.CallBack() {
			@Override
			public void onApiSuccess(JSONObject json) throws JSONException {
				removeAutoLogin(viewAutoLogin);
				UserInfo loginUser = UserInfo.parseFromServer(new JSONObject(json.getString("data")));
				// The save type follows the stored account rather than the server reply, and
				// success always asks for the TYPE_LOGIN welcome back unless name authentication
				// is needed.
				loggedIn(loginUser, user.isTmpUser() ? UserManager.TYPE_TEMP : UserManager.TYPE_NORMAL,
						ViewWelBack.TYPE_LOGIN);
			}

			@Override
			public void onApiFailure(JSONObject data) throws JSONException {
				super.onApiFailure(data);
				autoLoginFailed(viewAutoLogin);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				autoLoginFailed(viewAutoLogin);
			}
		});
	}

	private void removeAutoLogin(ViewAutoLogin view) {
		// The dialog is closed only when no regular view lies under the overlay, e.g. when auto
		// login was started with no login screen open.
		view.hide();
		mRoot.removeView(view.getView());
		if (mCurrentView == null) {
			closeDialog();
		}
	}

	/** 自动登录失败：没有别的界面时回到登录选择 */
	private void autoLoginFailed(ViewAutoLogin view) {
		removeAutoLogin(view);
		// With no other view left, showBack has no predecessor, so it returns to the login type
		// selection.
		if (mCurrentView == null) {
			showBack();
		}
	}

	/** 用微信授权码登录 */
	public void doWxLogin(String code) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("code", code);
		ApiServer.send(context(), "user/wx/login", params, new ApiServer.CallBack() {
			@Override
			public void onApiSuccess(JSONObject json) throws JSONException {
				// A WeChat code login goes through the normal-user branch of doLogin.
				doLogin(14, new JSONObject(json.getString("data")), null, false);
			}
		}, BaseLanguageUtils.getValue("正在登录..."));
	}

	/** 与网页相同的语言 Cookie */
	public String setLanguageCookie(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("language", 0);
		// Only the three stored values listed produce a cookie; any other or missing value gives
		// "".
		String language = preferences.getString("language", "");
		if ("5".equals(language)) {
			return "spec_lang=th";
		} else if ("6".equals(language)) {
			return "spec_lang=en";
		} else if ("1".equals(language)) {
			return "spec_lang=zh_cn";
		}
		return "";
	}

	private void showAgreement() {
		String url = YwSyNetConfig.mMobileSite + "page/user_agreement.html ";
		new YwSyWebView(context(), url, null, null).showBillingWebView("PROTOCOL", BaseLanguageUtils.getValue("服务条款"));
	}

	// ---------------------------------------------------------------- 对话框

	/** 对话框不在显示时（例如游戏界面重建后）在当前界面上新建 */
	private void ensureDialog() {
		// A dialog that is no longer showing is replaced with a new root and loading view; views
		// from the old one are not carried over.
		if (mDialog == null || !mDialog.isShowing()) {
			mRoot = new FrameLayout(context());
			mDialog = SdkDialog.getDialog(context());
			mDialog.setContentView(mRoot);
			mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling, e.g. with the back key, clears the dialog state and tells the
					// game once through onCancel; closes through closeDialog use dismiss and
					// report nothing.
					mDialog = null;
					mCurrentView = null;
					YwSyAuthListener listener = mListener;
					mListener = null;
					if (listener != null) {
						listener.onCancel();
					}
				}
			});
			mViewLoading = new ViewLoading(context());
		}
	}

	private void showView(ViewBase view, int pageType, boolean keepPrevious) {
		ensureDialog();
		// Linking the predecessor must happen before mCurrentView is replaced.
		if (keepPrevious) {
			view.setFrom(mCurrentView);
		}
		mCurrentPageType = pageType;
		mCurrentView = view;
		// Clearing the root also removes any auto-login overlay, and the loading view is added
		// last so it draws above the page.
		mRoot.removeAllViews();
		mRoot.addView(view.getView());
		mRoot.addView(mViewLoading.getView());
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	private void closeDialog() {
		if (mDialog != null) {
			Dialog dialog = mDialog;
			// Fields are cleared before dismiss, so anything run during dismissal already sees no
			// dialog.
			mDialog = null;
			mCurrentView = null;
			dialog.dismiss();
		}
	}

	@Override
	public void showLoading(String tips) {
		// Ignored when no dialog exists, while hideLoading works either way.
		if (mDialog != null && mViewLoading != null) {
			mViewLoading.show(tips);
		}
	}

	@Override
	public void hideLoading() {
		if (mViewLoading != null) {
			mViewLoading.hide();
		}
	}

	@Override
	public boolean isShowingLoading() {
		return mViewLoading != null && mViewLoading.getView().getVisibility() == android.view.View.VISIBLE;
	}

	// ---------------------------------------------------------------- ViewLogin

	private ArrayList<UserInfo> savedUsers(UserManager userManager) {
		// Normal accounts come before guests, each list newest first.
		ArrayList<UserInfo> users = userManager.getUsers(UserManager.TYPE_NORMAL);
		users.addAll(userManager.getUsers(UserManager.TYPE_TEMP));
		return users;
	}

	@Override
	public ArrayList<UserInfo> onGetUserList(ViewLogin viewLogin) {
		return savedUsers(new UserManager(context()));
	}

	@Override
	public void onClickSubmit(ViewLogin viewLogin, int type, String username, String password) {
		if (type == ViewLogin.TYPE_REGISTER_PROTOCAL) {
			showAgreement();
		}
	}

	@Override
	public void onDeleteUser(ViewLogin viewLogin, UserInfo userInfo) {
		UserManager userManager = new UserManager(context());
		// Both lists are cleared, since saveUser keeps a name in only one of them.
		userManager.deleteUser(UserManager.TYPE_NORMAL, userInfo.username);
		userManager.deleteUser(UserManager.TYPE_TEMP, userInfo.username);
	}

	@Override
	public void onChangePwd(ViewLogin viewLogin, int type) {
		showView(new ViewChangePwd(context()), 0, true);
	}

	@Override
	public void onClickWXubmit(ViewLogin viewLogin, int type) {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "ywsy_login";
		// The request is sent through YwSyBase.iwxapi and this method does not wait for a reply.
		YwSyBase.iwxapi.sendReq(req);
	}

	@Override
	public void onClickTitleLogin() {
	}

	@Override
	public void onClickTitleReg() {
	}

	@Override
	public void onClickUser(ViewLogin viewLogin, UserInfo userInfo) {
	}

	@Override
	public void onClickTemp(ViewLogin viewLogin) {
	}

	@Override
	public void onEnterMailBox(ViewLogin viewLogin, String mail, int type) {
	}

	@Override
	public void onPhoneLogin(ViewLogin viewLogin, int type) {
	}

	@Override
	public void onClickForgetPwd() {
	}

	@Override
	public void onLongClickIconPsw() {
	}

	@Override
	public void onLongClickIconUser() {
	}

	@Override
	public void onLongClickSubmit() {
	}

	@Override
	public void onLongClickTemp() {
	}

	@Override
	public void onLongClickTitle() {
	}

	@Override
	public void onClickReg(ViewLogin viewLogin) {
	}

	// ---------------------------------------------------------------- ViewBind, ViewVerificationCode

	@Override
	public void onClickSubmit(ViewBind viewBind, int type, String userName, String password) {
		// Order matters: the agreement link is handled first, then the agreement box must be
		// ticked, and only then are name and password kept for onSubmit and the captcha view shown
		// with ViewBind as its back target.
		if (type == ViewLogin.TYPE_REGISTER_PROTOCAL) {
			showAgreement();
		} else if (!viewBind.isCheck()) {
			Toast.makeText(context(), BaseLanguageUtils.getValue("请先阅读会员规章和隐私协议，并将其选中"), Toast.LENGTH_SHORT).show();
		} else {
			mRegName = userName;
			mRegPwd = password;
			ViewVerificationCode view = new ViewVerificationCode(context());
			view.setOnViewVerificationCode(this);
			showView(view, ViewLogin.TYPE_REG, true);
			view.refreshCode(YwSyNetConfig.mApiSite + "user/user/captcha?did=" + AppInfo.instance().did);
		}
	}

	@Override
	public void onBackClick() {
		showBack();
	}

	@Override
	public void onSubmit(String code) {
		RequestParams params = new RequestParams();
		// Name and captcha go in the query and the password in the body; a successful registration
		// logs in through the normal-user branch of doLogin.
		params.addQueryStringParameter("username", mRegName);
		params.addQueryStringParameter("captcha_code", code);
		params.addBodyParameter("pwd", mRegPwd);
		ApiServer.send(context(), "user/user/register", params, new ApiServer.CallBack() {
			@Override
			public void onApiSuccess(JSONObject json) throws JSONException {
				doLogin(14, new JSONObject(json.getString("data")), null, false);
			}
		}, BaseLanguageUtils.getValue("正在注册..."));
	}

	// ---------------------------------------------------------------- ViewWelBack

	@Override
	public void doSubmit(int bindType) {
		// Switching clears the user and reopens the selection with the same listener; continuing
		// hands the current user to the game; other types do nothing.
		if (bindType == ViewWelBack.TYPE_SWITCH) {
			logout();
			closeDialog();
			ViewSelectLoginType.getInstance().init(context(), mListener);
		} else if (bindType == ViewWelBack.TYPE_CONTINUE) {
			backToGame();
		}
	}
}
