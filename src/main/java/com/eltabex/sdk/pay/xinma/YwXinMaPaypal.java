/*
 * Starts a PayPal payment. paypalPay shows a blocking progress dialog and sends a GET request
 * carrying the login's common parameters, its OAuth token, the game id and the trade details; on a
 * good reply it opens the returned URL in a web view. A lazily created singleton holds the game
 * id, context and trade info, and init must set these before paypalPay runs. Every outcome
 * dismisses the dialog and either opens the page or shows a toast.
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
import com.eltabex.xutils.HttpUtils;
import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.RequestParams;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.callback.RequestCallBack;
import com.eltabex.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class YwXinMaPaypal {

    private static YwXinMaPaypal Paypal;
    private String mGameId;
    private Context mContext;
    private YwSyTradeInfo ywsyInfo;
    private ProgressDialog progressDialog;
    /**
     * Static; keeps the last PayPal page URL returned by the server.
     */
    private static String paypal_url;

    /**
     * Created on first call and reused afterwards, so the values from init persist between
     * payments until init is called again.
     */
    public static YwXinMaPaypal getInstance() {
        if(Paypal == null)
        {
            Paypal = new YwXinMaPaypal();
        }
        return Paypal;
    }

    public void init(String gameId,Context context,YwSyTradeInfo ywsyInfo) {
        this.mGameId = gameId;
        this.mContext = context;
        this.ywsyInfo = ywsyInfo;
    }

    public void paypalPay() {
        // Title and message go through BaseLanguageUtils; the dialog is indeterminate and not
        // cancelable, so it stays up until one of the callbacks dismisses it.
        progressDialog = ProgressDialog.show(mContext, BaseLanguageUtils.getValue("请稍后") , BaseLanguageUtils.getValue("发送订单中..."), true,false);
        String url = YwSyNetConfig.mApiSite + "pay/paypal/pay";
        RequestParams parameters = new RequestParams();
        // Common app parameters go first, then the user and trade fields; a logged-in user is
        // expected, because getUser() is dereferenced without a check.
        LoginManager.getInstance().mAppInfo.fillCommon(parameters);
        parameters.addQueryStringParameter("oauth_token", LoginManager.getInstance().getUser().oauthToken);
        parameters.addQueryStringParameter("game_id", mGameId);
        parameters.addQueryStringParameter("server_id", ywsyInfo.serverId);
        parameters.addQueryStringParameter("amount", ywsyInfo.money);
        parameters.addQueryStringParameter("callback_info", ywsyInfo.callbackInfo);
        HttpUtils http = new HttpUtils();
        // The Cookie header value comes from LoginManager.setLanguageCookie for this context.
        parameters.addHeader("Cookie", LoginManager.getInstance().setLanguageCookie(mContext));
        http.send(HttpRequest.HttpMethod.GET, url, parameters,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        JSONObject rltobj = null;
                        try {
                            rltobj = new JSONObject(result);
                            if ("0".equals(rltobj.getString("code"))
                                    && !"".equals(rltobj.getString("result"))) {
                                if(progressDialog!=null){
                                    progressDialog.dismiss();
                                }
                                paypal_url = rltobj.getString("result");

                                // The result string is used as the page URL, with the title
                                // PayPal.
                                YwSpecialPayWebView.show(mContext,paypal_url, "PayPal",null);

                            } else {
                                if(progressDialog!=null){
                                    progressDialog.dismiss();
                                }
                                String msg = "code="+rltobj.getString("code")+" result="+rltobj.getString("result");
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Reached when the reply is not valid JSON or lacks the code or result
                            // key.
                            e.printStackTrace();
                            Toast.makeText(mContext, "Network connection failed, please try again later", Toast.LENGTH_SHORT).show();
                            if(progressDialog!=null){
                                progressDialog.dismiss();
                            }
                        }

                    }

                    // On a network failure, shows the HTTP library's message as-is and closes the
                    // dialog.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // 如果失败
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        if(progressDialog!=null){
                            progressDialog.dismiss();
                        }

                    }
                });
    }
}
