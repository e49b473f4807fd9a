/*
 * Starts a CodaPay purchase: codaPay sends the stored order details and a payment type to the
 * server's pay endpoint. On a success reply it opens the returned address in a billing web view;
 * otherwise it shows a toast. The singleton must get init with a game id, context and trade info
 * before codaPay, because the request reads all three, and a logged-in user must exist to supply
 * the oauth token. A blocking progress dialog is shown while the request runs and is dismissed on
 * every reply path.
 */
package com.eltabex.sdk.pay.xinma;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.eltabex.net.YwSyTradeInfo;
import com.eltabex.sdk.BaseLanguageUtils;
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

public class YwXinMaCodaPay {
	private static YwXinMaCodaPay mCodaPay;
	private YwSyTradeInfo ywsyInfo;
	private String mGameId;
	private Context mContext;
	private ProgressDialog progressDialog;
	private static String codapay_url;
	
	/**
	 * Lazily creates one shared instance, so the fields set by init persist across payments until
	 * init is called again.
	 */
	public static YwXinMaCodaPay getInstance(){
		if(mCodaPay==null) mCodaPay = new YwXinMaCodaPay();
		return mCodaPay;
	}
	
	public void init(String gameId, Context context, YwSyTradeInfo info){
		mGameId = gameId;
		mContext = context;
		ywsyInfo = info;
	}
	
	public void codaPay(final String payType) {
        // Indeterminate and not cancelable, so the user cannot close it; each branch of the
        // callback below must dismiss it.
        progressDialog = ProgressDialog.show(mContext, BaseLanguageUtils.getValue("请稍后"),
        		BaseLanguageUtils.getValue("发送订单中..."), true, false);
		
		String url = YwSyNetConfig.mApiSite + "pay/center/pay";

		RequestParams parameters = new RequestParams();
		parameters.addQueryStringParameter("pay_type_key", "codapay");
		LoginManager.getInstance().mAppInfo.fillCommon(parameters);
		parameters.addQueryStringParameter("oauth_token", LoginManager.getInstance().getUser().oauthToken);
		parameters.addQueryStringParameter("game_id", mGameId);
		parameters.addQueryStringParameter("server_id", ywsyInfo.serverId);
		parameters.addQueryStringParameter("get_money", ywsyInfo.money);
		parameters.addQueryStringParameter("currency_code", ywsyInfo.curtype);
		parameters.addQueryStringParameter("pay_type", payType);
		parameters.addQueryStringParameter("callback_info", ywsyInfo.callbackInfo);

		HttpUtils http = new HttpUtils();
		parameters.addHeader("Cookie", LoginManager.getInstance().setLanguageCookie(mContext));
		http.send(HttpRequest.HttpMethod.GET, url, parameters, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject rltobj;
				try {
					rltobj = new JSONObject(result);
					// Success needs code "0" and a non-empty result, so {"code":"0","result":""}
					// falls to the else branch and toasts "code=0 result=". A missing key throws
					// JSONException into the catch below.
					if("0".equals(rltobj.getString("code")) && !"".equals(rltobj.getString("result"))){
						if (progressDialog != null) {
			                progressDialog.dismiss();
			            }
						// Stored statically, so it keeps the most recent payment address after the
						// request ends.
						codapay_url = rltobj.getString("result");
						YwSyWebView ywsyWebView = new YwSyWebView(mContext, codapay_url, null, null);
						ywsyWebView.showBillingWebView("CodaPay", "CODAPAY");
					}
					else{
						if (progressDialog != null) {
			                progressDialog.dismiss();
			            }
						String msg = "code="+ rltobj.getString("code") + " result="+rltobj.getString("result");
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "Network connection failed, please try again later", Toast.LENGTH_SHORT).show();
					if (progressDialog != null) {
		                progressDialog.dismiss();
		            }
				}			
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
	                progressDialog.dismiss();
	            }
			}
		});
	}
}
