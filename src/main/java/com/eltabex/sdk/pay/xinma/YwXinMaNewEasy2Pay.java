/*
 * Starts an Easy2Pay order through the SDK's API and opens the payment page the server returns.
 * getInstance gives the shared instance and init stores the game id and client key before easy2Pay
 * is called. easy2Pay sends a GET with game, server, token, channel, currency, amount and callback
 * info, logging each stage to EventLog. A response with code "0" and non-empty content supplies
 * the URL. The "truewallet" channel opens it in YwSyWebView only when the OS major version is at
 * least 5 and otherwise hands it to an external ACTION_VIEW activity; every other channel uses
 * YwSyWebView.
 */
package com.eltabex.sdk.pay.xinma;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.eltabex.net.YwPurchaseCallBackListener;
import com.eltabex.net.YwSyTradeInfo;
import com.eltabex.sdk.BaseLanguageUtils;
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

public class YwXinMaNewEasy2Pay {

    // 货币代码
    public static final String CURRENCY_CODE_MYR="MYR";
    public static final String CURRENCY_CODE_PHP="PHP";
    public static final String CURRENCY_CODE_IDR="IDR";
    public static final String CURRENCY_CODE_THB="THB";
    // 渠道
    public static final String CHANNEL_ID_E2P_MYR="psms"; // PSMS
    public static final String CHANNEL_ID_E2P_PHP="dcb"; // DCB
    public static final String CHANNEL_ID_E2P_IDR="psms"; // PSMS
    public static final String CHANNEL_ID_E2P_THB="psms"; // PSMS
    public static final String CHANNEL_ID_MOLPOINT_THB="molpoints"; //molpoints
    public static final String CHANNEL_ID_DTAC_THB="dtachappy"; // dtac哈皮
    public static final String CHANNEL_ID_LINEPAY_THB="linepay";  // LINEPAY
    public static final String CHANNEL_ID_MPAY_THB="mpay";  // mpay钱包充值
    public static final String CHANNEL_ID_12CALL_THB="12call"; // 12call
    public static final String CHANNEL_ID_TRUEMONEY_THB="truemoney"; // TRUEMONEY
    public static final String CHANNEL_ID_TRUE_WALLET="truewallet";  //truewallet钱包充值

    /**
     * Compared against the major part of Build.VERSION.RELEASE in easy2Pay.
     */
    public static final int OS_VERSION_L=5;


	private static YwXinMaNewEasy2Pay mNewEasy2Pay;

	
	private String mNewEasy2PayUrl;
	private ProgressDialog progressDialog;
	
	private String mGameId;
    private String mClientKey;



	public static YwXinMaNewEasy2Pay getInstance() {
		if (mNewEasy2Pay == null) {
			mNewEasy2Pay = new YwXinMaNewEasy2Pay();
		}
		
		return mNewEasy2Pay;
	}

    /**
     * Must run before easy2Pay, otherwise game_id is sent from a null mGameId.
     */
    public void init(String gameId, String clientKey){
        this.mGameId = gameId;
        this.mClientKey = clientKey;

    }
	
	/**
	 * 
	 * @param mContext
	 * @param info
	 * @param channel_id ： CHANNEL_ID_E2P_PHP : DCB，CHANNEL_ID_E2P_IDR : PSMS
	 *                       CHANNEL_ID_MOLPOINT_THB：MOLPOINT计费，CHANNEL_ID_DTAC_THB：Dtac_Happy计费，CHANNEL_ID_LINEPAY_THB:LINEPAY
	 * @param listener
	 */
    public void easy2Pay(final Context mContext, YwSyTradeInfo info, String channel_id,
						 final YwPurchaseCallBackListener listener){

		// Not cancelable; the success, error and failure paths each dismiss it.
		progressDialog = ProgressDialog.show(mContext, BaseLanguageUtils.getValue("请稍后"), BaseLanguageUtils.getValue("发送订单中..."), true, false);
		String url = YwSyNetConfig.mApiSite + "pay/easy2pay/new_pay";
		EventLog.record(mContext, "0001", "NewEasy2pay_1初始化完成", url, true);
		RequestParams parameters = new RequestParams();
		LoginManager.getInstance();
		// Shared app parameters are filled first, then the order-specific ones.
		LoginManager.mAppInfo.fillCommon(parameters);

		parameters.addQueryStringParameter("game_id", mGameId);
		parameters.addQueryStringParameter("server_id", info.serverId);
		parameters.addQueryStringParameter("oauth_token", LoginManager.getInstance().getUser().oauthToken);
		parameters.addQueryStringParameter("channel_id", channel_id);
		parameters.addQueryStringParameter("currency_code", info.curtype);
		parameters.addQueryStringParameter("get_money", info.money);
		parameters.addQueryStringParameter("callback_info", info.callbackInfo);

		HttpUtils http = new HttpUtils();
		parameters.addHeader("Cookie", LoginManager.getInstance().setLanguageCookie(mContext));
		http.send(HttpRequest.HttpMethod.GET, url, parameters, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				try {
					JSONObject rltobj = new JSONObject(result);
					// The parsed response is logged before its code is checked, so rejected orders
					// are recorded too.
					EventLog.record(mContext, "0002", "NewEasy2pay_2请求成功", "result:"+rltobj, true);
					// Both a "0" code and a non-empty "content" are needed; a missing key throws
					// JSONException and goes to the catch below.
					if ("0".equals(rltobj.getString("code")) && !"".equals(rltobj.getString("content"))) {
						if (progressDialog != null) progressDialog.dismiss();
						mNewEasy2PayUrl = rltobj.getString("content");
						EventLog.record(mContext, "0003", "NewEasy2pay_3跳转网址", "mol_pay_url:"+mNewEasy2PayUrl, true);
						Log.i("mol_pay_EW_url",mNewEasy2PayUrl);

		                YwSyWebView mWebview=null;
		                // truewallet 在低版本系统上用系统浏览器打开

	    		        if (CHANNEL_ID_TRUE_WALLET.equals(channel_id)) {
	    		      		// Takes the text before the first dot, so "4.4.2" gives 4, which is
	    		      		// below 5 and takes the browser path, while "9" gives 9 and uses the
	    		      		// web view.
	    		      		String version = Build.VERSION.RELEASE.split("\\.")[0];
	    		    		if (Integer.parseInt(version) >= OS_VERSION_L) {
	    		                mWebview=new YwSyWebView(mContext,mNewEasy2PayUrl, null,null);
	    		                mWebview.showBillingWebView("Easy2Pay","");
	    		    		} else {
								try {
									// ACTION_VIEW lets the system choose an app for the URL,
									// outside the SDK; any exception from starting it is caught
									// and ignored.
									Intent sendIntent = new Intent(Intent.ACTION_VIEW);
									//不是回调到游戏中;跳到系统浏览器;
									sendIntent.setData(Uri.parse(mNewEasy2PayUrl));
									mContext.startActivity(sendIntent);
								} catch (Exception e) {
								}
	    		    		}           		
	    		        }
	    					else
	    					{
	                   		// Channels other than truewallet always use the in-app billing web
	                   		// view.
	                   		mWebview=new YwSyWebView(mContext,mNewEasy2PayUrl, null,null);
	                        mWebview.showBillingWebView("Easy2Pay","");
	    					}
					} else {
						if (progressDialog != null) progressDialog.dismiss();
						// Toast text holds the raw server values, for example "code=1
						// content=...".
						String msg = "code="+rltobj.getString("code")+" content="+rltobj.getString("content");
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure only dismisses the dialog, with no toast.
					if (progressDialog != null) progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Transport failure; the library's message is shown, then the dialog is closed.
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				if (progressDialog != null) progressDialog.dismiss();
			}


		});
	}
}
