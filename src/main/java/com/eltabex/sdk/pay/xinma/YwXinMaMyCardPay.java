/*
 * Runs a two-step MyCard top-up through the SDK's API. After getInstance, init supplies the
 * context and initTradeInfo the game id and trade info. The three-argument myCardPay then asks
 * ingame_get_order_id for an order, and the server's trade_type decides what follows. For type "1"
 * it stores the order id and, once the card id and password are both non-empty, calls the overload
 * myCardPay(orderId, card_id, card_pwd), which sends them to ingame_pay and reports the outcome
 * through an alert and the stored listener. For type "2" it opens the returned pay URL in a
 * billing web view instead. The progress dialog and the listener live in fields, so both steps
 * share them.
 */
package com.eltabex.sdk.pay.xinma;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.eltabex.net.YwPurchaseCallBackListener;
import com.eltabex.net.YwSyLog;
import com.eltabex.net.YwSyTradeInfo;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.DebugUtil;
import com.eltabex.sdk.EventLog;
import com.eltabex.sdk.YwSyNetConfig;
import com.eltabex.sdk.base.login.LoginManager;
import com.eltabex.sdk.base.ui.YwSyWebView;
import com.eltabex.xutils.HttpUtils;
import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.RequestParams;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.callback.RequestCallBack;
import com.eltabex.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class YwXinMaMyCardPay {
    private Context mContext;
	private ProgressDialog progressDialog;
    private static YwXinMaMyCardPay myCardPay;
    private String mGameId;
    private YwSyTradeInfo ywsyInfo;
    private YwPurchaseCallBackListener mPurchaseCallBackListener;
    private String cpOrderId;
    /**
     * Public and static; each order response overwrites it with the server's trade_type, and it
     * starts as "1".
     */
    public static String trade_type = "1";
    private String ingame_pay_url;
    /**
     * When the token is rejected the server sends this plain-text body instead of JSON, so it is
     * checked before parsing.
     */
    private String INVALID_TOKEN = "invalid_token";

    public static YwXinMaMyCardPay getInstance() {

        if (myCardPay == null) {
            myCardPay = new YwXinMaMyCardPay();
        }
        return myCardPay;
    }

    /**
     * Must run before myCardPay, because the dialogs, toasts and language cookie all use this
     * context.
     */
    public void init(Context mContext) {
        this.mContext = mContext;
    }

    public void initTradeInfo(String mGameId, YwSyTradeInfo ywsyInfo) {
        this.mGameId = mGameId;
        this.ywsyInfo = ywsyInfo;
    }

    /**
     * 1.  订单号 MyCard充值
     *
     * @param card_id
     * @param card_pwd
     * @param mPurchaseCallBackListener
     */
    public void myCardPay(String card_id, String card_pwd, YwPurchaseCallBackListener mPurchaseCallBackListener) {

        // The listener is kept in a field so the second step's callbacks can report to it.
        progressDialog = ProgressDialog.show(mContext, BaseLanguageUtils.getValue("请稍后"), BaseLanguageUtils.getValue("发送订单中..."), true, false);
        this.mPurchaseCallBackListener = mPurchaseCallBackListener;
        String url = YwSyNetConfig.mApiSite + "pay/mycard/ingame_get_order_id/";
        RequestParams parameters = new RequestParams();
        LoginManager.getInstance();
		LoginManager.mAppInfo.fillCommon(parameters);
        parameters.addQueryStringParameter("oauth_token", LoginManager.getInstance().getUser().oauthToken);
        parameters.addQueryStringParameter("game_id", mGameId);
        // initTradeInfo must have run first, otherwise ywsyInfo is null here.
        parameters.addQueryStringParameter("server_id", ywsyInfo.serverId);
        parameters.addQueryStringParameter("callback_info", ywsyInfo.callbackInfo);

        HttpUtils http = new HttpUtils();
		parameters.addHeader("Cookie", LoginManager.getInstance().setLanguageCookie(this.mContext));
        //发送请求
        http.send(HttpRequest.HttpMethod.GET, url, parameters, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // A null or empty body ends the flow with a toast, and the listener is not
                // notified.
                if (result == null || "".equals(result)) {
                    if (progressDialog != null) progressDialog.dismiss();
                    Toast.makeText(mContext,BaseLanguageUtils.getValue("加载订单失败"),Toast.LENGTH_SHORT).show();
                    return;
                }
                    //验证token是否过期
                if (result.equals(INVALID_TOKEN)){
                    if (progressDialog != null) progressDialog.dismiss();
                    Toast.makeText(mContext,BaseLanguageUtils.getValue("验证已过期，请重新登录"),Toast.LENGTH_SHORT).show();
                    return;
                }
                    try {
                        JSONObject json = new JSONObject(result);
                        // "content" must be a JSON object holding trade_type plus either order_id
                        // (type "1") or ingame_type2_pay_url (type "2").
                        if ("0".equals(json.getString("code")) && !"".equals(json.getString("content"))) {
                            JSONObject jsonObj = (JSONObject)json.get("content");
                            trade_type = jsonObj.getString("trade_type");

                            // The order is fetched before the card fields are checked. An empty
                            // card id is reported first, then an empty password, and only when
                            // both are filled does the second step run.
                            if (trade_type.equals("1")){
                                cpOrderId = jsonObj.getString("order_id");
                                YwSyLog.d("cpOrderId : "+cpOrderId);

                                if ("".equals(card_id)) {
                                    Toast.makeText(mContext, BaseLanguageUtils.getValue("请输入卡号"), Toast.LENGTH_SHORT).show();
                                    if (progressDialog != null) progressDialog.dismiss();
                                    //id为空的时候提示
                                }else if ("".equals(card_pwd)){
                                    Toast.makeText(mContext, BaseLanguageUtils.getValue("请输入充值卡密码"), Toast.LENGTH_SHORT).show();
                                    if (progressDialog != null) progressDialog.dismiss();
                                }else {

                                    // The dialog is dismissed before the pay request, so that
                                    // request runs with no visible progress dialog, and the
                                    // dismiss calls in the second step act on this same dialog
                                    // object.
                                    if (progressDialog != null) progressDialog.dismiss();
                                    myCardPay(cpOrderId, card_id, card_pwd);
                                }
                            } else if (trade_type.equals("2")){
                                if (progressDialog != null) progressDialog.dismiss();
                                // Type "2" skips the card details altogether and lets the web page
                                // take the payment.
                                ingame_pay_url = jsonObj.getString("ingame_type2_pay_url");
                                YwSyWebView mWebview = new YwSyWebView(mContext, ingame_pay_url, null, null);
                                mWebview.showBillingWebView("mycard_web", "MyCard");
                            }
                        } else {
                            if (progressDialog != null) progressDialog.dismiss();
                            // Toast text is built from raw server values, for example "code=1
                            // content=...".
                            String msg = "code=" + json.getString("code") + " content=" + json.getString("content");
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Network connection failed, please try again later", Toast.LENGTH_SHORT).show();
                        // Parse errors are also recorded through EventLog under this tag.
                        EventLog.record(mContext, "0004", "MyCard解析出错", "e:"+e.toString(), true);
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure in the first step shows a toast only; the listener hears
                // nothing.
                if (progressDialog != null) progressDialog.dismiss();
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 2.  充值
     *
     * @param card_id
     * @param card_pwd
     * @param orderId
     */
    public void myCardPay(String orderId, String card_id, String card_pwd) {
        // The second step sends only the token, order id and card credentials, without the
        // fillCommon parameters used in the first step.
        RequestParams parameters = new RequestParams();
        parameters.addQueryStringParameter("oauth_token", LoginManager.getInstance().getUser().oauthToken);
        parameters.addQueryStringParameter("order_id", orderId);
        parameters.addQueryStringParameter("card_id", card_id);
        parameters.addQueryStringParameter("card_pwd", card_pwd);

        String url = YwSyNetConfig.mApiSite + "pay/mycard/ingame_pay/";
        HttpUtils http = new HttpUtils();
		parameters.addHeader("Cookie", LoginManager.getInstance().setLanguageCookie(this.mContext));
        //发送请求
        http.send(HttpRequest.HttpMethod.GET, url, parameters, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                DebugUtil.debug("YwSySDK","ingame result: " + result);
                // An empty body only shows a timeout toast; the listener is not called.
                if (result != null && !"".equals(result)) {
                    try {
                        JSONObject rltobj = new JSONObject(result);
                        // If "code" or "content" is missing or null, the method returns without an
                        // alert or a listener call.
                        if (rltobj == null || rltobj.isNull("code") || rltobj.isNull("content")) return;
                        String content = rltobj.getString("content");
                        // Code "0" shows the server's content in an alert, then calls
                        // onPurchaseSuccess; any other code shows the same kind of alert, then
                        // calls onPurchaseFailure.
                        if ("0".equals(rltobj.getString("code"))) {

                            if (progressDialog != null) progressDialog.dismiss();
                            showAlert(content);
                            if (mPurchaseCallBackListener != null)
                                mPurchaseCallBackListener.onPurchaseSuccess();
                        } else {

                            if (progressDialog != null) progressDialog.dismiss();
                            showAlert(content);
                            if (mPurchaseCallBackListener != null)
                                mPurchaseCallBackListener.onPurchaseFailure();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "Network connection failed, please try again later", Toast.LENGTH_SHORT).show();
                        EventLog.record(mContext, "0005", "MyCard解析出错", "e:" + e.toString(), true);
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                } else {
                    Toast.makeText(mContext, BaseLanguageUtils.getValue("网络超时"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (progressDialog != null) progressDialog.dismiss();
                // A transport failure shows the library's message in an alert and counts as a
                // purchase failure for the listener.
                showAlert(msg);
                if (mPurchaseCallBackListener != null) mPurchaseCallBackListener.onPurchaseFailure();
            }
        });
    }

    /**
     * Non-cancelable alert whose single button only closes it, so the user must confirm the
     * server's message.
     */
    private void showAlert(String content) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setCancelable(false);
        alert.setMessage(content).setPositiveButton(BaseLanguageUtils.getValue("确定"), null).show();
    }

}
