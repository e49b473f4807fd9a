/*
 * Runs a guest login against the server's direct_login endpoint and reports the outcome through an
 * OnTempUserLoginListener, plus a separate static request for a sykey. startLogin copies the
 * constructor's listener into the active slot, then startTempLogin either asks for
 * READ_PHONE_STATE and reads a device id into AppInfo first, or sends the request at once. cancel
 * clears only the active listener, so later replies reach no one until startLogin re-arms it. The
 * reply handler passes code 1's data object to onLoginSuccess, ends codes 102, 103, 105 and 106
 * with no callback, and reports everything else through onLoginFail.
 */
package com.eltabex.sdk.base.login;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.eltabex.net.RequestPermissionListenter;
import com.eltabex.net.YwSyLog;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.DebugUtil;
import com.eltabex.sdk.SLog;
import com.eltabex.sdk.Utility;
import com.eltabex.sdk.YwSyBase;
import com.eltabex.sdk.YwSyNetConfig;
import com.eltabex.sdk.base.data.AppInfo;
import com.eltabex.sdk.base.util.MsgUtil;
import com.eltabex.sdk.base.util.NetUtil;
import com.eltabex.sdk.base.util.TextUtil;
import com.eltabex.xutils.HttpUtils;
import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.RequestParams;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

final class TempUserManager {
    // Logcat tag
    private static String TAG = "temp";

    /**
     * Used for the telephony service, AppInfo, the language cookie and network error messages.
     */
    private final Context mContext;

    /**
     * Replaced with a fresh AppInfo.getDefault at each startTempLogin, so the device id check sees
     * the current stored values.
     */
    private AppInfo mAppInfo;// 相关信息工具

    /**
     * Active listener: null until startLogin and after cancel, and every use checks it for null
     * first.
     */
    private OnTempUserLoginListener mOnTempUserLoginListener = null;
    /**
     * Kept so startLogin can restore the active listener after a cancel.
     */
    private OnTempUserLoginListener mOnTempUserLoginListenerBak = null;
    /**
     * Static, so a device id read by one instance is shared by all; written only in onGranted.
     */
    private static String deviceId = null;

    /**
     * onSuccess receives the reply's "sykey" string; onFail covers every other outcome.
     */
    protected interface OnGetSykeyListener {
        void onSuccess(String sykey);

        void onFail();
    }

    /**
     * errorCode is the server's code when the reply carried one, otherwise -1.
     */
    protected interface OnTempUserLoginListener {
        void onLoginSuccess(JSONObject jsonObject);

        void onLoginFail(String msg, int errorCode);
    }

    /**
     * The listener is stored only as the backup; nothing is reported until startLogin copies it
     * into the active slot.
     */
    TempUserManager(Context context, OnTempUserLoginListener onLoginListener) {
        mContext = context;
        mOnTempUserLoginListenerBak = onLoginListener;
        this.mAppInfo = AppInfo.getDefault(context);
    }

    /**
     * 取消
     */
    protected void cancel() {
        mOnTempUserLoginListener = null;
    }

    /**
     * Re-arming before the request means a cancel followed by startLogin reports again.
     */
    protected void startLogin() {
        mOnTempUserLoginListener = mOnTempUserLoginListenerBak;
        startTempLogin();
    }

    /**
     * 删除本地保存的游客信息
     */
    protected void deleteTemp() {
        mAppInfo.deleteTemp();
    }

    /**
     * 游客登录
     */
    private void tempUserLogin() {
        LoginManager.getInstance().showLoading(BaseLanguageUtils.getValue("游客登录..."));
        // 通信地址
        String url = YwSyNetConfig.mApiSite + "user/user/direct_login";

        RequestParams params = new RequestParams();
        mAppInfo.fillCommon(params);

        // 60 000 ms timeout and a 1 ms cache expiry, so a repeated GET to the same URL is not
        // answered with an earlier cached reply.
        HttpUtils http = new HttpUtils(60 * 1000);
        http.configCurrentHttpCacheExpiry(1L);
        //把当前选择的语言告知服务器
        params.setHeader("Cookie",LoginManager.getInstance().setLanguageCookie(mContext));
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBackLogin() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                log(TAG, responseInfo);
                if (hasCancel()) {
                    return;
                }
                // Default message for every failure that carries no server "msg".
                String msg = "游客登录失败";

                String result = responseInfo.result;

                // An HTML reply is passed through raw as the failure message with code -1.
                if (TextUtil.isHtml(result)) {
                    if (mOnTempUserLoginListener != null) {
                        mOnTempUserLoginListener.onLoginFail(result, -1);
                    }
                } else if (TextUtil.isNotEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("code")) {
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 1:
                                    // The value is read as text and parsed again into its own
                                    // object; a value that isn't a JSON object throws into the
                                    // catch and is reported as a failure.
                                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                                    if (mOnTempUserLoginListener != null) {
                                        mOnTempUserLoginListener.onLoginSuccess(data);
                                    }
                                    return;
                                // These four codes return without calling either listener method.
                                case 106:
                                case 105:
                                case 102:
                                case 103:
                                    // 这些状态码不回调
                                    return;
                            }

                            // A failure code without "msg" throws here and lands in the catch,
                            // which reports the failure.
                            msg = jsonObject.getString("msg");
                            // Example: {"code":0,"msg":"x"} falls through the switch and reports
                            // onLoginFail("x", 0).
                            if (mOnTempUserLoginListener != null) {
                                mOnTempUserLoginListener.onLoginFail(msg, code);
                            }
                        } else {
                            // A reply without "code" fails with the default message and -1.
                            if (mOnTempUserLoginListener != null) {
                                mOnTempUserLoginListener.onLoginFail(msg, -1);
                            }
                        }
                    } catch (JSONException e) {
                        // Unparsable JSON, or a failure without "msg", still ends the login.
                        e.printStackTrace();
                        if (TextUtil.isHtml(result)) {
                            YwSyLog.w("TextUtil.isHtml : " + result);
                        }
                        if (mOnTempUserLoginListener != null) {
                            mOnTempUserLoginListener.onLoginFail(msg, -1);
                        }
                    }
                } else {
                    // An empty reply also fails with the default message.
                    if (mOnTempUserLoginListener != null) {
                        mOnTempUserLoginListener.onLoginFail(msg, -1);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                log(TAG, error, msg);
                if (hasCancel()) {
                    return;
                }
                // Only a positive mapped code gets a localized message; otherwise the listener
                // receives an empty string with -1.
                int errorCodeForNet = NetUtil.getErrorCodeForNet(msg);
                String showErrorMsg = "";
                if (errorCodeForNet > 0) {
                    showErrorMsg = NetUtil.getErrorMsgForNet(mContext, errorCodeForNet);
                }
                if (mOnTempUserLoginListener != null) {
                    mOnTempUserLoginListener.onLoginFail(showErrorMsg, -1);
                }
            }
        });
    }

    /**
     * 游客登录
     */
    private void startTempLogin() {
        // Shared static flag raised before the device id check; onGranted and onDenied lower it
        // again.
        YwSyBase.TempLogin = true;
        mAppInfo = AppInfo.getDefault(mContext);
        // Only a stored deviceId equal to this constant triggers the permission request; any other
        // id goes straight to the request.
        if ("0000000000000".equals(mAppInfo.deviceId)) {
            YwSyBase.getInstance().checkPermissions(mContext, Manifest.permission.READ_PHONE_STATE, BaseLanguageUtils.getValue("游客试玩功能需要确保该设备是可识别的设备，如需使用该功能，请授予电话管理权限"), new RequestPermissionListenter() {
                @Override
                public void onGranted() {
                    YwSyLog.i("sdk log onGranted");
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        deviceId = telephonyManager.getDeviceId();
                    } catch (Exception e) {
                        // A failed read ends the login as a refusal, rather than sending no id or
                        // an earlier one.
                        e.printStackTrace();
                        onDenied();
                        return;
                    }
                    // Written into both fields of the same AppInfo that tempUserLogin later passes
                    // to fillCommon.
                    mAppInfo.did = deviceId;
                    mAppInfo.deviceId = deviceId;
                    tempUserLogin();
                    YwSyBase.TempLogin = false;
                }

                @Override
                public void onDenied() {
                    String content = "游客登录失败";
                    if (mOnTempUserLoginListener != null) {
                        mOnTempUserLoginListener.onLoginFail(BaseLanguageUtils.getValue(content), -1);
                    }
                    YwSyBase.TempLogin = false;
                }
            });
        } else {
            tempUserLogin();
        }
    }

    /**
     * 获取服务器的后台的信息
     */
    protected static void getSykey(final Context context, AppInfo appInfo, final OnGetSykeyListener listener) {
        // 通信地址
        String url = YwSyNetConfig.mApiSite + "service/verify/temp_key";

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("game_id", appInfo.gameId);
        params.addQueryStringParameter("did", appInfo.did);

        // MD5 of did followed by clientKey, e.g. did "abc" with clientKey "k" hashes "abck".
        String sign = Utility.md5(appInfo.did + appInfo.clientKey);
        params.addQueryStringParameter("sign", sign);

        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0L);
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBackLogin() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                super.onSuccess(responseInfo);
                log("sk", responseInfo);
                if (hasCancel()) {
                    return;
                }
                DebugUtil.dev(TAG, "log finish");
                String result = responseInfo.result;
                if (TextUtil.isHtml(result)) {
                    // An HTML reply shows a toast and goes to onFail.
                    MsgUtil.toastClear(context, BaseLanguageUtils.getValue("获取数据错误，请检查网络！\n") + result);
                    if (listener != null) {
                        listener.onFail();
                    }
                } else {
                    // A reply containing "error" anywhere is treated as a failure without parsing;
                    // a parse error or missing "sykey" also falls through to onFail below.
                    if (TextUtil.isNotEmpty(result) && result.indexOf("error") < 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String sykey = jsonObject.getString("sykey");
                            if (listener != null) {
                                listener.onSuccess(sykey);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SLog.e(e);
                        }
                    }
                    if (listener != null) {
                        listener.onFail();
                    }
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                log("sk", error, msg);
                if (hasCancel()) {
                    return;
                }
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
    }
}
