/*
 * Shared instance that makes three GET requests to the platform API: pay a game with platform
 * coins, convert amounts to gold, and read the user's pay config. init must run before
 * platformCoinPay, which reads the stored game id, context and trade info. Results reach the
 * caller's Handler as codes: 0 for a coin payment or a PLAT_MONEY amount, 2 for other currencies,
 * 1 for loaded config. platformCoinPay queues its message with sendMessage. The other two call
 * handleMessage directly, so it runs on the callback's thread.
 */
package com.eltabex.sdk.pay.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.eltabex.net.YwSyTradeInfo;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.YwSyNetConfig;
import com.eltabex.sdk.base.data.AppInfo;
import com.eltabex.sdk.base.login.LoginManager;
import com.eltabex.sdk.pay.xinma.YwXinMaGetPayConfig;
import com.eltabex.xutils.HttpUtils;
import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.RequestParams;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.callback.RequestCallBack;
import com.eltabex.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class YwHaiWaiPlatformCoinPay {

	private static YwHaiWaiPlatformCoinPay mPlatformCoinPay;

	private String mGameId;
	private Context mContext;
	private YwSyTradeInfo ywsyInfo;
	private ProgressDialog progressDialog;
	/**
	 * Static field, shared by every instance; each successful payment overwrites it with the
	 * latest order id.
	 */
	private static String orderId;
	
	public static YwHaiWaiPlatformCoinPay getInstance() {
		if( mPlatformCoinPay == null)
		{
			mPlatformCoinPay =  new YwHaiWaiPlatformCoinPay();
		}
	    return mPlatformCoinPay;
	}
	
	/**
	 * Replaces the values on the shared instance, so each later platformCoinPay uses whatever the
	 * last init stored.
	 */
	public void init(String gameId, Context context, YwSyTradeInfo info) {			
		mGameId = gameId;
		mContext = context;
		ywsyInfo = info;
	}
	
	
	public void platformCoinPay(final Handler handler) {
		// Indeterminate dialog that cannot be cancelled by the user; each response path below
		// dismisses it, whether success, server error, bad JSON or HTTP failure.
		progressDialog = ProgressDialog.show(mContext, BaseLanguageUtils.getValue("请稍后"), BaseLanguageUtils.getValue("发送订单中..."), true, false);//菊花转
		String url = YwSyNetConfig.mApiSite+"pay/platmoney/pay_to_game";
		RequestParams parameters = new RequestParams();
		LoginManager.getInstance();
		LoginManager.mAppInfo.fillCommon(parameters);
		parameters.addQueryStringParameter("oauth_token", LoginManager.getInstance().getUser().oauthToken);
		parameters.addQueryStringParameter("game_id", mGameId);
		parameters.addQueryStringParameter("server_id", ywsyInfo.serverId);
		parameters.addQueryStringParameter("plat_money", ywsyInfo.money);
		parameters.addQueryStringParameter("callback_info", ywsyInfo.callbackInfo);
		// Only this request also sends the language cookie as a header.
		parameters.addHeader("Cookie", LoginManager.getInstance().setLanguageCookie(mContext));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, parameters, new RequestCallBack<String>() {

		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		    	String result =responseInfo.result;
				try {
					JSONObject rltobj = new JSONObject(result);
					// Success needs code "0" and a non-empty result, which is the order id.
					// getString throws if either key is absent, and that lands in the
					// JSONException handler, which toasts and dismisses.
					if("0".equals(rltobj.getString("code")) && !"".equals(rltobj.getString("result"))) {
						if(progressDialog!=null) 	progressDialog.dismiss();
						orderId = rltobj.getString("result");
						AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				        alert.setCancelable(false);
				        alert.setMessage(BaseLanguageUtils.getValue("订单号")+": " +orderId)
				        .setPositiveButton(BaseLanguageUtils.getValue("是"), null)
				        .setTitle(BaseLanguageUtils.getValue("成功"))
				        .show();       
				      //更新游戏界面
				        Message handlermsg = new Message();
				        // Code 0 carries the paid money as obj so the caller can update its
				        // display.
				        handlermsg.what = 0;
				        handlermsg.obj = ywsyInfo.money;
				        if(handler != null)
				        	handler.sendMessage(handlermsg);
						
					}else {
						if(progressDialog!=null) 	progressDialog.dismiss();
						// A server rejection is shown as its raw code and result in a short toast.
						String msg = "code="+rltobj.getString("code")+" result="+rltobj.getString("result");
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "Network connection failed, please try again later", Toast.LENGTH_SHORT).show();
					if(progressDialog!=null) 	progressDialog.dismiss();
				}
		    }

		    @Override
		    public void onFailure(HttpException error, String msg) {
		        //如果http失败;
		    	Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		    	if(progressDialog!=null) 	progressDialog.dismiss();
		    }
		});	
	}


	public void getGemsAmount(Context context, final Handler handler, final String amount, final String currency_code) {
		// An amount of "0" is answered without a request. The code is 0 for PLAT_MONEY and 2
		// otherwise, and obj is the Integer 0. The server path sets obj to a String instead.
		if("0".equals(amount)) {
			Message message = new Message();
			if("PLAT_MONEY".equals(currency_code))
				message.what = 0;
			else
				message.what = 2;
			message.obj = 0;
			if(handler!=null) 
				handler.handleMessage(message);
			return;
		}
		// Shadows the field, so the callbacks below use the context passed here rather than the
		// one stored by init.
		final Context mContext = context;
		String url = YwSyNetConfig.mApiSite+"pay/util/amount_to_gold";
		RequestParams parameters = new RequestParams();
		LoginManager.getInstance();
		LoginManager.mAppInfo.fillCommon(parameters);
		parameters.addQueryStringParameter("oauth_token", LoginManager.getInstance().getUser().oauthToken);
		parameters.addQueryStringParameter("amount_list", amount);
		parameters.addQueryStringParameter("currency_code", currency_code);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, parameters, new RequestCallBack<String>() {
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		    	String result =responseInfo.result;
				try {
					JSONObject rltobj = new JSONObject(result);
					if("0".equals(rltobj.getString("code")) && !"".equals(rltobj.getString("content"))) {
						String gemsAmount = rltobj.getString("content");
						// content is a JSON string holding an object keyed by the requested amount
						// values. Only the entry whose key exactly matches the amount sent is
						// read. For amount "100", obj becomes the value under key "100". A missing
						// key throws and is only logged.
						JSONObject rltobj1 = new JSONObject(gemsAmount);
						//通过handler通知界面
						Message message = new Message();
						if("PLAT_MONEY".equals(currency_code))
							message.what = 0;
						else
							message.what = 2;
						message.obj = rltobj1.getString(amount);
						if(handler!=null) 
							handler.handleMessage(message);
						
					}else {
						String msg = "code="+rltobj.getString("code")+" result="+rltobj.getString("result");
				    	Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }

		    @Override
		    public void onFailure(HttpException error, String msg) {
		        //如果http失败;
		    	Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		    }
		});	
	}

	public void getCoinsUserOwn(final Context mContext,final Handler handler) {
		String url = YwSyNetConfig.mApiSite+"pay/util/config";
		RequestParams parameters = new RequestParams();
		LoginManager.getInstance();
		LoginManager.mAppInfo.fillCommon(parameters);
		parameters.addQueryStringParameter("oauth_token", LoginManager.getInstance().getUser().oauthToken);
		// The 10000 ms connection timeout applies only to this request; the other two use the
		// HttpUtils default.
		HttpUtils http = new HttpUtils(10000);
		http.send(HttpRequest.HttpMethod.GET, url, parameters, new RequestCallBack<String>() {
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		    	String result =responseInfo.result;
				try {
					JSONObject rltobj = new JSONObject(result);
					if("0".equals(rltobj.getString("code")) && !"".equals(rltobj.getString("content"))) {
						JSONObject content = new JSONObject(rltobj.getString("content"));
						// mOwnCoins changes only when content has plat_money and the region is
						// "6". Otherwise it keeps its previous value, yet the handler still
						// receives code 1.
						if(content.has("plat_money") &&"6".equals(AppInfo.getDefault(mContext).region)) 
							YwXinMaGetPayConfig.mOwnCoins = content.getString("plat_money");
						//通过handler通知界面
						Message message = new Message();
						message.what = 1;
						if(handler!=null) 
							handler.handleMessage(message);
						
					}		
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }

		    // HTTP failure sends no message and shows no toast, so the handler hears nothing.
		    @Override
		    public void onFailure(HttpException error, String msg) {
		        //如果http失败;
		    }
		});	
		
	}
}
