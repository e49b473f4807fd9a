/*
 * Requests a payment URL for a MOL payment channel from the SDK's API and opens it in an in-app
 * web view. A caller gets the shared instance from getInstance, then calls init to store the
 * context, trade info and channel id (which also picks the page title), then calls molPay. molPay
 * shows a blocking progress dialog and sends a GET with the login token, channel, amount, currency
 * and callback info. A response with code "0" and a non-empty result opens that URL, in
 * YwSpecialPayWebView for channel "2" and in YwSyWebView's billing view otherwise; every other
 * outcome dismisses the dialog and shows a toast.
 */
package com.eltabex.sdk.pay.xinma;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.eltabex.net.YwSyTradeInfo;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.YwSyNetConfig;
import com.eltabex.sdk.base.login.LoginManager;
import com.eltabex.sdk.base.ui.YwSpecialPayWebView;
import com.eltabex.sdk.base.ui.YwSyWebView;
import com.eltabex.xutils.HttpUtils;
import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.RequestParams;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.callback.RequestCallBack;
import com.eltabex.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MolPay计费支付类
 * <p>
 * MolPay 目前支持三种计费
 * 1、网络电子钱包 GMOL_EWALLET="1";
 * 2、Rixty GMOL_RIXTY="2";
 * 3、Prepaid Card GMOL_PREPAID_CARD="3";
 *
 */
public class YwXinMaMolPay {

    public static final String GMOL_EWALLET = "1"; // 网络电子钱包
    public static final String GMOL_RIXTY = "2"; // Rixty
    public static final String GMOL_PREPAID_CARD = "3"; // Prepaid Card
    /**
     * The server's "code" field must equal this string for the order to count as placed.
     */
    public static final String REQUEST_SUCCESS="0"; // 发送接口成功
    private Context mContext;
    private String mPaymentChannelId = "";
    private YwSyTradeInfo mTradeInfo;
    private ProgressDialog mProgressDialog;
    /**
     * Static, so the last URL returned by the server is shared by every instance and kept between
     * calls.
     */
    private static String mMolPayUrl;
    private static YwXinMaMolPay mYwXinMaMolPay;
    private String mWebviewTitle = "";

    /**
     * Creates the instance on the first call and returns that same object afterwards; init must
     * run before molPay, which reads the context, trade info and channel id stored there.
     */
    public static YwXinMaMolPay getInstance() {
        if (mYwXinMaMolPay == null) {
            mYwXinMaMolPay = new YwXinMaMolPay();
        }

        return mYwXinMaMolPay;
    }

    /**
     * Each call overwrites the state left by an earlier one, so the instance serves one order at a
     * time.
     */
    public void init(Context context,YwSyTradeInfo ywsyInfo,String payChannelId){
        mContext = context;
        mTradeInfo = ywsyInfo;
        mPaymentChannelId = payChannelId;
        //显示WebView的Title
        initWebviewTitle(payChannelId);
    }

    /** 根据不同的计费类型，显示不同的WebViewTitle */
    private void initWebviewTitle(String payChannelId) {
        // Any id other than "1", "2" or "3" leaves the previous title in place, which is "" on a
        // fresh instance.
        if("1".equals(payChannelId)){
            mWebviewTitle = "MOLPoints Cash In Cyberspace";
        }else if("2".equals(payChannelId)){
            mWebviewTitle = "MOLPoints Rixty";
        }else if("3".equals(payChannelId)){
            mWebviewTitle = "MOLPoints Direct Top Up";
        }

    }

    /** MolPay下单付款 */
    public void molPay(){
        // Indeterminate and not cancelable (true, false), so each response path below has to
        // dismiss it.
        mProgressDialog = ProgressDialog.show(mContext, BaseLanguageUtils.getValue("请稍后"), BaseLanguageUtils.getValue("发送订单中..."), true, false);
        String url = YwSyNetConfig.mApiSite + "pay/gmol/pay";

        RequestParams parameters = new RequestParams();
        LoginManager.getInstance();
		// Shared app parameters go in first, then the order-specific query parameters.
		LoginManager.mAppInfo.fillCommon(parameters);
        parameters.addQueryStringParameter("oauth_token", LoginManager.getInstance().getUser().oauthToken);
        parameters.addQueryStringParameter("payment_channel_id", mPaymentChannelId);
        parameters.addQueryStringParameter("amount", mTradeInfo.money);
        parameters.addQueryStringParameter("currencyCode", mTradeInfo.curtype);
		parameters.addQueryStringParameter("callback_info", mTradeInfo.callbackInfo);
        HttpUtils http = new HttpUtils();
		parameters.addHeader("Cookie", LoginManager.getInstance().setLanguageCookie(this.mContext));
        http.send(HttpRequest.HttpMethod.GET, url, parameters, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject rltobj = new JSONObject(result);
                    // Both the code and a non-empty result are needed; getString throws
                    // JSONException when either key is missing, which the catch below handles.
                    if (REQUEST_SUCCESS.equals(rltobj.getString("code")) && !"".equals(rltobj.getString("result"))) {
                        if (mProgressDialog != null) mProgressDialog.dismiss();
                        mMolPayUrl = rltobj.getString("result");
                        // Channel "2" (GMOL_RIXTY) uses the special pay web view;
                        // mPaymentChannelId starts as "", so this call works unless init was given
                        // null.
                        if (mPaymentChannelId.equals("2")) {
                            YwSpecialPayWebView yw = new YwSpecialPayWebView();
                            yw.show(mContext, mMolPayUrl, mWebviewTitle, null);
                        }else {
                            YwSyWebView mWebview = new YwSyWebView(mContext, mMolPayUrl, null, null);
                            mWebview.showBillingWebView("MolPay", mWebviewTitle);
                        }
                    } else {
                        if (mProgressDialog != null) mProgressDialog.dismiss();
                        // The toast shows the raw server values, for example "code=1 result=...".
                        String msg = "code=" + rltobj.getString("code")+" result="+rltobj.getString("result");
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached on malformed JSON or a missing "code" or "result" key.
                    Toast.makeText(mContext, "Network connection failed, please try again later", Toast.LENGTH_SHORT).show();
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport failure; the library's message is shown as is.
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                if (mProgressDialog != null) mProgressDialog.dismiss();
            }
        });
    }

}
