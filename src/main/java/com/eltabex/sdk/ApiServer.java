/*
 * Sends POST requests to the API site and turns each JSON reply into a success or failure
 * callback. send builds the full URL from YwSyNetConfig.mApiSite plus the relative uri and adds
 * common fields through AppInfo. It shows a loading indicator when a tip is given, attaches the
 * provider to the callback, and hands everything to HttpUtils. CallBack hides the indicator when
 * the request ends. It then routes replies with code 1 to onApiSuccess and every other code to
 * onApiFailure, using the shared mContext for its toasts.
 */
package com.eltabex.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.eltabex.net.YwSyLog;
import com.eltabex.sdk.base.data.AppInfo;
import com.eltabex.sdk.base.login.LoginManager;
import com.eltabex.sdk.base.ui.LoadingProvider;
import com.eltabex.xutils.HttpUtils;
import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.RequestParams;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.callback.RequestCallBack;
import com.eltabex.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
	/**
	 * Set by every send call, so a callback still pending from an earlier request shows its toasts
	 * in the context of the most recent send.
	 */
	protected static Context mContext;
	
	public static void send(Context context,String uri,RequestParams params, CallBack callBack){
		// Defaults to no loading tip, with the LoginManager singleton as the loading provider.
		send(context, uri, params, callBack, null, LoginManager.getInstance());
	}
	public static void send(Context context,String uri,RequestParams params, CallBack callBack,String loadingTips){
		send(context, uri, params, callBack, loadingTips, LoginManager.getInstance());
	}
	public static void send(Context context,String uri,RequestParams params, CallBack callBack,String loadingTips,LoadingProvider loadingProvider){
		mContext = context;
		HttpUtils http = new HttpUtils();
		String url = YwSyNetConfig.mApiSite+uri;
		YwSyLog.w(url);
		// Adds the common fields to the caller's params object before it is sent.
		AppInfo.getDefault(context).fillCommon(params);
		
		// A null or empty tip skips the indicator, but requestEnd still checks the provider
		// afterwards.
		if(!TextUtils.isEmpty(loadingTips))
			loadingProvider.showLoading(loadingTips);
		
		// Must be set before the request starts, because requestEnd reads this provider in both
		// outcomes.
		callBack.loadingProvider = loadingProvider;
		http.send(HttpRequest.HttpMethod.POST, url,params, callBack);
	}
	/** 
	 * 回调处理的抽象类
	 */
	public abstract static class CallBack extends RequestCallBack<String>{
		
		protected LoadingProvider loadingProvider;
		@Override
		public void onFailure(HttpException error, String msg) {
			requestEnd();
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
			YwSyLog.w("onFailure");
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Closes the indicator before parsing, so it is hidden even when the body is not valid
			// JSON.
			requestEnd();
			try {
				JSONObject ob = new JSONObject(responseInfo.result);

				// A missing "code" or a JSONException thrown inside either handler lands in the
				// catch below and shows the parse-error toast.
				if (ob.getInt("code") == 1) {
					onApiSuccess(ob);
				} else {
					onApiFailure(ob);
				}

			}catch (JSONException e1) {
				e1.printStackTrace();
				Toast.makeText(mContext, "解析服务端错误", Toast.LENGTH_SHORT).show();
			}
		}
		
		public abstract void onApiSuccess(JSONObject data) throws JSONException;
		
		/**
		 * Throws JSONException when "msg" is absent, which onSuccess catches.
		 */
		public void onApiFailure(JSONObject data) throws JSONException {
			String msg = data.getString("msg");
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			YwSyLog.w("onApiFailure");
		}
		
		public void requestEnd(){
			if(loadingProvider.isShowingLoading())
				loadingProvider.hideLoading();
		}
	}
}
