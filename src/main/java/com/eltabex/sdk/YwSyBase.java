/*
 * Acts as the SDK entry object: its constructor copies the game's settings into static state and
 * AppInfo, registers the IWXAPI app, picks the network addresses, loads the language file, sends
 * an open log and starts permission requests. Afterwards getInstance hands back that object, but
 * only while mGameId is non-empty, and most other calls delegate to LoginManager,
 * ServerLogManager, the pay dialog controller or SharedPreferences. Login wraps the caller's
 * listener in a proxy that adds timing logs and plugin-error cleanup before forwarding each
 * outcome. Permission checks keep the caller's listener in a static field, so the rationale
 * dialog, the settings help dialog and onRequestPermissionsResult can report onGranted or onDenied
 * to it later. Other SDK parts can be told of changes through an Observable whose payload is a
 * two-element array of routing Bundle and data.
 */
package com.eltabex.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.eltabex.net.DialogError;
import com.eltabex.net.RequestPermissionListenter;
import com.eltabex.net.YwHaiWaiListener;
import com.eltabex.net.YwPurchaseCallBackListener;
import com.eltabex.net.YwSyAuthListener;
import com.eltabex.net.YwSyEngine;
import com.eltabex.net.YwSyException;
import com.eltabex.net.YwSyGameInfo;
import com.eltabex.net.YwSyLog;
import com.eltabex.net.YwSyTradeInfo;
import com.eltabex.net.YwWXEntryActivity;
import com.eltabex.net.YwWXPayEntryActivity;
import com.eltabex.sdk.base.data.AccountDataHelper;
import com.eltabex.sdk.base.data.AppInfo;
import com.eltabex.sdk.base.data.OverSeasAccountDataHelper;
import com.eltabex.sdk.base.data.OverSeasUserGameDataHelper;
import com.eltabex.sdk.base.data.UserGameDataItem;
import com.eltabex.sdk.base.login.LoginManager;
import com.eltabex.sdk.base.login.ServerLogManager;
import com.eltabex.sdk.base.ui.SdkDialog;
import com.eltabex.sdk.base.util.TextUtil;
import com.eltabex.sdk.pay.xinma.YwXinMaPayDialogCtrl;
import com.eltabex.xutils.http.RequestParams;

import java.util.List;
import java.util.Observable;

/**
 * sdk 实现类
 */
public class YwSyBase extends YwSyEngine {

    private static String TAG = "sdk";


    // 检查是否需要加载配置
    private static long mLastLoadInfoTime = 0L;//上次加载sdk配置的时间

    public static String TAG_LOGIN = "baselog";


    private static String CONFIG_VERSION = "config_version";//config更新版本号
    private static String CONFIG_GLOBAL = "config_global";//全局配置
    private static String CONFIG_MAILINFO = "config_mailinfo";//邮件信息

    /**
     * Gate for getInstance: until the constructor assigns a non-empty game id here, getInstance
     * returns null.
     */
    public static String mGameId = null;//游戏后台ID
    private static String mClientKey = null;//客户端密钥
    private static String mGooglePublicKey = null;//google public密钥
    /**
     * The constructor sets this to the fixed "cn", and the same value goes to AppInfo, the
     * "YwSyRegion" preference and YwSyNetConfig.
     */
    public static String mRegion = null;//接口地址区分

    private static String languageFile = "language.txt"; //默认语言 文件名

    /**
     * Holds the most recently constructed object; each new construction replaces it.
     */
    private static YwSyBase mYwSyBase = null; //对象类
    /**
     * Static so static helpers can reach it; initInstanceUsedInSdk reads it, so the constructor
     * assigns it before calling that method.
     */
    private static Activity mActivity = null;//当前上下文
    public static YwWXEntryActivity entryActivity;
    /**
     * Created by addThirdPartyLogin; both onWX...Create handlers dereference it, so they need a
     * constructed YwSyBase first.
     */
    public static IWXAPI iwxapi;
    /**
     * 读取phone state权限的提示标记
     */
    public static final String PHOME_STATE = "PHOME_STATE";
    /**
     * 跳转应用设置权限
     */
    public static final String OPEN_SETTING = "OPEN_SETTING";
    /**
     * 写外部存储权限的提示标记
     */
    public static final String WRITE_EXTRE = "WRITE_EXTRE";
    /**
     * 录音权限的提示标记
     */
    public static final String RECORD_AUDIO = "RECORD_AUDIO";
    /**
     * android 6.0 权限
     */
    private static List<String> mDangerousPermissions = null;
    /**
     * Only the listener from the latest checkPermissions call is kept; an older pending request
     * reports its result to the newer listener.
     */
    private static RequestPermissionListenter mRequestPermissionListenter = null;
    /**
     * When true, the READ_PHONE_STATE settings help dialog shows a guest-play message instead of
     * the caller's text.
     */
    public static boolean TempLogin = false; //用于标志是否登录的时候选选择游客授权为是
    public static final String SDK_VERSION = "1.0.0.0";// sdk版本
    /**
     * Compared with the major part of Build.VERSION.RELEASE; a device below it has every checked
     * permission reported as granted at once.
     */
    public static final int OS_VERSION = 6;  // android 系统版本
    /**
     * Compared with the app's target SDK; an app targeting lower than this also skips the runtime
     * permission checks.
     */
    public static final int TARGET_VERSION = 23; // android target 版本

    /**
     * Must be set before addThirdPartyLogin runs, because that method reads its wxAppId.
     */
    public static YwSyGameInfo mYwSyGameInfo;

    /**
     * A new controller is built on every showPayView call, so this refers only to the most recent
     * pay dialog.
     */
    private YwXinMaPayDialogCtrl mXinMaPayDialogCtrl = null;
    /**
     * Holds the trade passed to the latest showPayView; getTradeInfo returns null before the first
     * one.
     */
    private YwSyTradeInfo mTradeInfo = null;//充值信息
    private YwSyTradeInfo mTradeInfo2 = null;//充值信息 副本
    private YwPurchaseCallBackListener mPurchaseCallBackListener = null;//充值回调信息
    private DialogInterface.OnDismissListener PayOnDismissListener = null;// 充值窗口关闭事件

    private UpdateManager mUpdateManager = null;

    private Context mContext = null;
    private int mActivityResultTime = 0;
    private YwSyAuthListener mAuthDialogListener = null;

    /**
     * 包含了第三方 登录的接口
     *
     * @param activity
     */
    public YwSyBase(Activity activity, YwSyGameInfo ywSyGameInfo) {
        mYwSyBase = this;
        mActivity = activity;
        // Assigned before addThirdPartyLogin below, which reads wxAppId from it.
        mYwSyGameInfo = ywSyGameInfo;
        String region = "cn";
        // Reads mActivity, which is why mActivity is assigned two lines above.
        initInstanceUsedInSdk();//初始化AppInfo
        // Order matters: getInstance on the next lines returns null unless this id is non-empty,
        // so an empty gameId makes the getInstance().mContext assignment throw
        // NullPointerException.
        mGameId = ywSyGameInfo.gameId;
        mClientKey = ywSyGameInfo.clientSecret;
        mRegion = region;
        getInstance().mContext = activity;
        AppInfo.instance().gameId = mGameId;
        AppInfo.instance().clientKey = mClientKey;
        AppInfo.instance().region = region;
        addThirdPartyLogin(activity);
        try {
            // Persists the region under the key "YwSyRegion"; any failure is printed and swallowed
            // so construction carries on.
            SharedPreferences preferences = activity.getSharedPreferences("YwSyRegion",
                    activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("YwSyRegion", region);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Chooses the API, page and callback base addresses for this region before the open log is
        // sent below.
        YwSyNetConfig.getInstance().init(activity, region);
        BaseLanguageUtils.loadLanguage(activity, languageFile);
        getInstance().activityOpenLog();

        // Permission requests start last, after all static state and AppInfo fields are filled.
        PermissionHelper.instance(activity).requestPermissions();
    }


    /**
     * 获取交易信息
     *
     * @return
     */
    public YwSyTradeInfo getTradeInfo() {
        return mTradeInfo;
    }

    /**
     * 获取当前类
     *
     * @return 当前类实例  若 gameid 为空 先调用  factory 初始化 gameId
     */
    synchronized public static YwSyBase getInstance() {
        // Returns null rather than throwing, so callers that chain on the result, such as
        // getContext, fail with NullPointerException before construction.
        if (TextUtil.isEmpty(mGameId)) {
            YwSyLog.i("获取实例前请先初始化 gameId，调用的方法：YwSyBase.factory(GAME_ID, CLIENT_KEY);");
            return null;
        }
        return mYwSyBase;
    }


    protected void initInstanceUsedInSdk() {
        // Passes the application context, not the activity, to AppInfo, while the three data
        // helpers are given the activity.
        AppInfo.initByContext(mActivity.getApplicationContext());
        AccountDataHelper.init(mActivity);
        OverSeasAccountDataHelper.init(mActivity);
        OverSeasUserGameDataHelper.init(mActivity);
    }


    public static Context getContext() {
        // Returns the activity stored by the constructor, reached through getInstance, so it needs
        // mGameId to be set.
        return getInstance().mContext;
    }

    public static Activity getActivity() {
        return mActivity;
    }

    /**
     * 注册微信接口
     */
    public static void addThirdPartyLogin(Activity activity) {
        // Each call replaces the shared iwxapi, and the same wxAppId is used both to create and to
        // register it.
        iwxapi = WXAPIFactory.createWXAPI(activity, mYwSyGameInfo.wxAppId, true);
        iwxapi.registerApp(mYwSyGameInfo.wxAppId);
    }

    public void onWXEntryActivityCreate(Context context, Intent intent) {
        // Hands the intent to the WXListener singleton (not WXListener2), which receives the
        // matching onReq or onResp callback.
        iwxapi.handleIntent(intent, WXListener.getInstance());
    }

    public void onWXPayEntryActivityCreate(Context context, Intent intent) {
        // Payment result intents are routed to the pay entry activity's instance instead of the
        // login listener.
        iwxapi.handleIntent(intent, YwWXPayEntryActivity.getInstance());
    }

    /**
     * 登陆
     *
     * @param activity
     * @param listener
     */
    public void logIn(final Activity activity, final YwSyAuthListener listener) {

        // Logging and timing are set up with the stored static activity, not the activity passed
        // in.
        com.eltabex.net.SLog.init(mActivity);
        // performance statistics

        TimeLog.init(mActivity);
        TimeLog.toc("YwSySDK", "=== call authorize ===");

        // check error on plugin check or download
        boolean hasReport = reportError(mActivity);
        // Records whether reportError found an earlier plugin error.
        TimeLog.toc("YwSySDK", (hasReport ? "has" : "no") + " report");

        //listener Proxy
        YwSyAuthListener mAuthDialogListener = new YwSyAuthListener() {

            // Each callback of this proxy clears the stored plugin error before forwarding, so a
            // later login starts with no stale error.
            @Override
            public void onYwSyException(YwSyException e) {
                clearPluginError(mActivity);

                TimeLog.toc("YwSySDK", "authorize onYwSyException ," + e.getMessage() + ", case by "
                        + e.getCause());

                TimeLog.log("YwSySDK");
                // Only the exception and error paths upload the log; success and cancel paths do
                // not.
                reportLog(mActivity);
                listener.onYwSyException(e);
            }

            @Override
            public void onError(DialogError e) {
                clearPluginError(mActivity);

                TimeLog.toc("YwSySDK", "authorize onError, " + e.getMessage() + ", case by "
                        + e.getCause());

                TimeLog.log("YwSySDK");
                reportLog(mActivity);
                listener.onError(e);

            }

            @Override
            public void loginCallback(Bundle values) {
                // Success also resets the plugin reload count and starts the plugin download with
                // an empty Bundle, then forwards the original login values to the caller.
                clearPluginError(mActivity);
                clearPluginReloadCount(mActivity);
                TimeLog.toc("YwSySDK", "authorize loginCallback");
                // start download plugins
                Bundle val = new Bundle();
                startDownLoadPlugin(mActivity, val);
                TimeLog.log("YwSySDK");
                listener.loginCallback(values);
            }

            @Override
            public void onCancel() {
                clearPluginError(mActivity);

                // Cancel clears the plugin error but, unlike the failure paths, sends no report.
                TimeLog.toc("YwSySDK", "authorize onCancel");
                TimeLog.log("YwSySDK");
                listener.onCancel();
            }
        };
        // Writes the id and key into the AppInfo for this activity right before login, alongside
        // the AppInfo.instance() values set in the constructor.
        AppInfo.getDefault(activity).gameId = mGameId;
        AppInfo.getDefault(activity).clientKey = mClientKey;
        // LoginManager receives the proxy, so the caller's listener is reached only through it.
        LoginManager.getInstance().login(activity, mAuthDialogListener);
    }

    /**
     * 登陆判断
     *
     * @return
     */
    public boolean isLogin() {
        return LoginManager.getInstance().isLogin();
    }

    /**
     * 绑定 临时账号
     *
     * @param context
     * @param listener
     */
    public void bindTmpAccount(Context context, YwHaiWaiListener listener) {
        // Only logs a message; the listener is never called.
        YwSyLog.d("YwSyBase.bindTmpAccount未实现");
    }

    /**
     * 注销
     *
     * @param context
     */
    public void logout(Context context) {
        // The context argument is not used; behaves the same as logOut.
        LoginManager.getInstance().logout();
    }

    /**
     * 设置服务器ID
     *
     * @param serverId 服务器ID
     */
    public void setServerId(String serverId) {
        // Needs a logged-in user: the user id and name are read from LoginManager.getUser() to
        // build the saved row.
        AppInfo.getDefault(mContext).serverId = serverId;
        SQLiteDatabase db = OverSeasUserGameDataHelper.getDB();
        UserGameDataItem item = new UserGameDataItem();
        item.suid = LoginManager.getInstance().getUser().userId;
        item.userName = LoginManager.getInstance().getUser().username;
        item.gameId = AppInfo.getDefault(mContext).gameId;
        item.serverId = serverId;
        // Stores the user, game and server triple in the local user-game database.
        OverSeasUserGameDataHelper.saveUserGameData(db, item);
    }

    /**
     * 显示 充值 界面
     *
     * @param activity
     * @param info 交易信息
     * @param listener 关闭监听事件
     */
    public void showPayView(Activity activity, YwSyTradeInfo info, final DialogInterface.OnDismissListener listener) {
        // Remembers the trade for getTradeInfo before the dialog is shown.
        mTradeInfo = info;
        mTradeInfo2 = new YwSyTradeInfo();
        // Built with the stored context rather than the activity argument, so it uses the activity
        // given to the constructor.
        mXinMaPayDialogCtrl = new YwXinMaPayDialogCtrl(mContext, true, mPurchaseCallBackListener);
        mXinMaPayDialogCtrl.setGameId(mGameId);
        mXinMaPayDialogCtrl.setClientKey(mClientKey);
        mXinMaPayDialogCtrl.show(info);
        mXinMaPayDialogCtrl.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A null listener simply means the dismissal is ignored; the log line is written
                // only when a listener exists.
                if (listener != null) {
                    // The caller receives null instead of the dialog, so its onDismiss must not
                    // use its argument.
                    listener.onDismiss(null);
                    YwSyLog.i("OnDismissListener");
                }

            }
        });
    }

    /**
     * 接受活动 回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // do nothing
    }

    /**
     * 注销
     *
     * @param activity
     */
    public void logOut(Activity activity) {
        // Same effect as logout(Context); the activity is not used.
        LoginManager.getInstance().logout();
    }

    private void showBindTemp(Context context, boolean isShowPay) {
        // Only logs; no bind dialog is shown.
        YwSyLog.d("YwSyBase.showBindTemp未实现");
    }

    /**
     * 日志 上传服务器
     */
    public void activityOpenLog() {
        // Reports the SDK open event with no extra query parameters.
        ServerLogManager.apiSendLog(mContext, "OpenLog", "log/sdk/open", new RequestParams());
    }

    /**
     * 选择服务器 上传日志服务器
     *
     * @param activity
     * @param serverId
     */
    public void serverLog(Activity activity, String serverId) {
        // Saves the server id first, so AppInfo and the local database hold it when the
        // choose-server log is sent.
        setServerId(serverId);
        ServerLogManager.apiSendLog(activity, "loginServerLog", "log/sdk/choose_server", new RequestParams());
    }

    public boolean switchScreen(Activity activity) {
        // Toggles orientation: portrait requests landscape, any other orientation requests
        // portrait.
        boolean screenStatus = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (screenStatus == true) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Stores whether the screen was portrait before the switch, in preferences file "test"
            // under "screenStatus".
            SharedPreferences mySharedPreferences = activity.getSharedPreferences("test",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean("screenStatus", screenStatus);
            editor.commit();//提交修改
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            SharedPreferences mySharedPreferences = activity.getSharedPreferences("test",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putBoolean("screenStatus", screenStatus);
            editor.commit();
        }
        // Example: called while portrait, it requests landscape, stores true and returns true;
        // called again while landscape, it requests portrait and returns false.
        return screenStatus;
    }

    /**
     * 创建角色 上传日志
     *
     * @param activity
     * @param roleId
     * @param roleName
     */
    public void createRoleLog(Activity activity, String roleId, String roleName) {
        RequestParams requestParams = new RequestParams();
        // Role id and name travel as query-string parameters on the create-role log request.
        requestParams.addQueryStringParameter("role_id", roleId);
        requestParams.addQueryStringParameter("role_name", roleName);
        ServerLogManager.apiSendLog(activity, "createRoleLog", "/log/sdk/create_role", requestParams);
    }


    private Observable mObservable = null;

    /**
     * Created lazily on first use and reused after that.
     */
    public Observable getObservable() {
        if (mObservable == null)
            mObservable = new Observable() {
                @Override
                public void notifyObservers(Object data) {
                    // java.util.Observable.notifyObservers does nothing unless the changed flag is
                    // set, so this override sets it before every notify.
                    setChanged();
                    super.notifyObservers(data);
                }
            };
        return mObservable;
    }

    private Object buildNotifyData(String from, String to, String action, Object object) {
        // Observers get an Object[2]: index 0 is a Bundle with "from", "to" and "action", index 1
        // is the payload.
        Object[] data = new Object[2];
        Bundle b = new Bundle();
        b.putString("from", from);
        b.putString("to", to);
        b.putString("action", action);
        data[0] = b;
        data[1] = object;
        return data;
    }

    public void notifyChanged(String to, String action, Object object) {
        // The sender is fixed as "base"; observers use "to" and "action" to decide whether the
        // message is theirs.
        Object data = buildNotifyData("base", to, action, object);
        // Observers run synchronously on the calling thread before this returns.
        getObservable().notifyObservers(data);
    }


    public void updateUserInfoToAssistant() {
        // Only when a user is logged in is that user's Bundle sent to "assistant" with action
        // "responseUser"; otherwise nothing is sent.
        if (LoginManager.getInstance().isLogin()) {
            Bundle bundle = LoginManager.getInstance().getUser().toBundle();
            notifyChanged("assistant", "responseUser", bundle);
        }
    }

    /**
     * 事件上报，当前仅输出日志
     *
     * @param context
     * @param eventName 事件ID
     * @param eventValue 事件参数
     */
    public void event(Context context, String eventName, String eventValue) {
        // Only logs; the event name and value are not sent anywhere.
        YwSyLog.d("YwSyBase.event未实现");
    }

    /**
     * 检测权限方法
     *
     * @param context    要检测的权限所属的类
     * @param permission 要检测的权限
     * @param msg        在未获得权限而弹出对话框的时候显示的文字说明
     * @param listener   监听回调接口
     */
    public synchronized void checkPermissions(final Context context, String permission, String msg,
                                              RequestPermissionListenter listener) {
        // Stored before any branch so later dialog buttons and onRequestPermissionsResult report
        // to this listener.
        mRequestPermissionListenter = listener;
        // Takes the major version from the release string, e.g. "7.1.2" gives "7"; a release whose
        // first part is not an integer makes parseInt throw NumberFormatException.
        String version = android.os.Build.VERSION.RELEASE.split("\\.")[0];
        /**
         * 第一层判断手机系统版本是否是6.0以上并且应用的targetSdkVersion是否是23以上(android从6.0开始引进权限管理机制)
         */
        if (Integer.parseInt(version) < OS_VERSION || Utility.getTargetSdkVersion(context) < TARGET_VERSION) {
            // Example: release "5.1" gives 5, below 6, so onGranted is called without checking the
            // permission.
            if (listener != null) {
                listener.onGranted();
            }
        } else {
            YwSyLog.i("start checkPermissions");
            // Only READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE and RECORD_AUDIO are handled; any
            // other permission string matches no branch and the listener is never called.
            if (permission != null) {
                // Each handled permission follows the same steps: report onGranted if already
                // granted, else go to requestPermission.
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    /**
                     * 第二层判断手机是否获取了权限
                     */
                    if (ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        /**
                         * 已经获取到了权限,回调接口通知已经获取了权限
                         */
                        if (listener != null) {
                            listener.onGranted();
                        }
                    } else {
                        /**
                         * 未获取权限,执行请求权限方法
                         */
                        requestPermission(context, permission, msg);
                    }
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    /**
                     * 第二层判断手机是否获取了权限
                     */
                    if (ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        /**
                         * 已经获取到了权限,回调接口通知已经获取了权限
                         */
                        if (listener != null) {
                            listener.onGranted();
                        }
                    } else {
                        /**
                         * 未获取权限,执行请求权限方法
                         */
                        requestPermission(context, permission, msg);
                    }
                } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                    /**
                     * 第二层判断手机是否获取了权限
                     */
                    if (ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        /**
                         * 已经获取到了权限,回调接口通知已经获取了权限
                         */
                        if (listener != null) {
                            listener.onGranted();
                        }
                    } else {
                        /**
                         * 未获取权限,执行请求权限方法
                         */
                        requestPermission(context, permission, msg);
                    }
                }
            } else {
                // A null permission is treated as granted.
                if (listener != null) {
                    listener.onGranted();
                }
            }
        }
    }

    /**
     * Shared by every request this class makes; onRequestPermissionsResult ignores results with
     * any other code.
     */
    private static final int REQUEST_PERMISSION_CODE = 8;

    /**
     * @param context    要检测的权限所属的类
     * @param permission 要检测的权限
     * @param msg        在未获得权限而弹出对话框的时候显示的文字说明
     */
    private static void requestPermission(final Context context, final String permission, final String msg) {
        YwSyLog.d("Enter requestPermission");
        YwSyLog.i("start requestPermission");
        // If the permission was granted in the meantime, nothing happens and the listener gets no
        // callback.
        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            // The context is cast to Activity here and below, so a non-Activity context throws
            // ClassCastException.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    permission)) {
                // The platform offers a rationale after an earlier denial, so this records a
                // per-permission flag in a preferences file named after the permission; the else
                // branch reads it back later.
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    SharedPreferences sp = context.getSharedPreferences(
                            Manifest.permission.READ_PHONE_STATE, context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(PHOME_STATE, true);
                    editor.commit();
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    SharedPreferences sp = context.getSharedPreferences(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(WRITE_EXTRE, true);
                    editor.commit();
                } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                    SharedPreferences sp = context.getSharedPreferences(
                            Manifest.permission.RECORD_AUDIO, context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(RECORD_AUDIO, true);
                    editor.commit();
                }
                YwSyLog.i("shouldShowRequestPermissionRationale");
                // Rationale dialog: confirm asks the system again with the shared request code,
                // while cancel or back reports onDenied.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(BaseLanguageUtils.getValue("权限请求")).setMessage(msg);
                builder.setPositiveButton(BaseLanguageUtils.getValue("确定"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The system answer reaches the listener only if the host forwards
                                // it to onRequestPermissionsResult.
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{permission}, REQUEST_PERMISSION_CODE);
                            }
                        })
                        .setNegativeButton(BaseLanguageUtils.getValue("取消"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (mRequestPermissionListenter != null) {
                                    mRequestPermissionListenter.onDenied();
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (mRequestPermissionListenter != null) {
                                    mRequestPermissionListenter.onDenied();
                                }
                            }
                        })
                        .show();
            } else {

                // No rationale means either a first request or a denial marked not to ask again;
                // the stored flag tells them apart.
                YwSyLog.i("should not ShowRequestPermissionRationale");

                // Mode 0 is MODE_PRIVATE, matching the files written above.
                boolean showPhoneStateHelp = context.getSharedPreferences(
                        Manifest.permission.READ_PHONE_STATE, 0).getBoolean(PHOME_STATE, false);
                boolean showwriteExterHelp = context.getSharedPreferences(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 0).getBoolean(WRITE_EXTRE,
                        false);

                boolean showRecordAudioSPHelp = context.getSharedPreferences(
                        Manifest.permission.RECORD_AUDIO, 0).getBoolean(RECORD_AUDIO,
                        false);

                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    // Flag set means a rationale was shown earlier, so the permission is treated
                    // as permanently denied and the settings help dialog is shown instead of a
                    // system request.
                    if (showPhoneStateHelp) {
                        showMissingPermissionDialog(context,
                                permission,
                                TempLogin ? BaseLanguageUtils.getValue("游客试玩功能需要确保该设备是可识别的设备，请点击设置授予权限") : msg);
                    } else {
                        // Flag unset means no rationale has been shown yet, so the system request
                        // is made directly.
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission}, REQUEST_PERMISSION_CODE);
                    }
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (showwriteExterHelp) {
                        showMissingPermissionDialog(context, permission, msg);
                    } else {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission}, REQUEST_PERMISSION_CODE);
                    }
                } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                    if (showRecordAudioSPHelp) {
                        showMissingPermissionDialog(context, permission, msg);
                    } else {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{permission}, REQUEST_PERMISSION_CODE);
                    }
                }

            }
        }
    }

    /**
     * 由宿主转来的权限请求结果，只处理本类发出的请求
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or when no listener was stored, are ignored.
        if (requestCode != REQUEST_PERMISSION_CODE || mRequestPermissionListenter == null) {
            return;
        }
        // Only the first result is read; an empty array, which the platform gives when the request
        // is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mRequestPermissionListenter.onGranted();
        } else {
            mRequestPermissionListenter.onDenied();
        }
    }

    /**
     * 显示权限请求提示对话框
     *
     * @param context    要检测的权限所属的类
     * @param permission 要检测的权限
     * @param msg        在未获得权限而弹出对话框的时候显示的文字说明
     */
    public static void showMissingPermissionDialog(final Context context, final String permission,
                                                   final String msg) {
        // Every button and cancel path reports onDenied, even "设置", so a grant made later in the
        // settings screen is not reported back through this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(BaseLanguageUtils.getValue("帮助"));
        builder.setMessage(msg);

        builder.setNegativeButton(BaseLanguageUtils.getValue("设置"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The settings screen is opened before the listener is told onDenied.
                startAppSettings(context);
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    SharedPreferences sp = context.getSharedPreferences(
                            Manifest.permission.READ_PHONE_STATE, context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // The OPEN_SETTING flag is recorded only for READ_PHONE_STATE; other
                    // permissions leave no trace of the choice.
                    editor.putBoolean(OPEN_SETTING, true);
                    editor.commit();
                }
                if (mRequestPermissionListenter != null) {
                    mRequestPermissionListenter.onDenied();
                }
            }
        });

        builder.setPositiveButton(BaseLanguageUtils.getValue("取消"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    SharedPreferences sp = context.getSharedPreferences(
                            Manifest.permission.READ_PHONE_STATE, context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Cancelling resets the READ_PHONE_STATE flag to false.
                    editor.putBoolean(OPEN_SETTING, false);
                    editor.commit();
                }
                if (mRequestPermissionListenter != null) {
                    mRequestPermissionListenter.onDenied();
                }
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    SharedPreferences sp = context.getSharedPreferences(
                            Manifest.permission.READ_PHONE_STATE, context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Dismissing by back or outside touch resets the flag, the same as the cancel
                    // button.
                    editor.putBoolean(OPEN_SETTING, false);
                    editor.commit();
                }
                if (mRequestPermissionListenter != null) {
                    mRequestPermissionListenter.onDenied();
                }
            }
        });

        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private static void startAppSettings(Context context) {
        try {
            // Opens this app's details page in system settings; any failure, such as no matching
            // activity, is swallowed.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 界面退出时 调用方法
     */
    public void onDestroy() {
        // Lets SdkDialog react to the host activity being destroyed.
        SdkDialog.onActivityDestroy();
    }

    /**
     * 获取当前的版本号
     */
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * 用户调用成功的时候 回调 函数
     */
    public void onSuccessPay() {
        // Closes the pay dialog through the controller's static instance, not through
        // mXinMaPayDialogCtrl.
        YwXinMaPayDialogCtrl.getInstance().close();
    }


}
