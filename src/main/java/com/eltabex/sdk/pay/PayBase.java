/*
 * Base for payment methods that create a server order before paying. pay() stops when
 * checkSupported() is false. Otherwise it adds the pay type key and the trade's money, callback
 * info and role id to the instance's params and sends them to the create-order endpoint. The JSON
 * reply goes to the subclass's onCreateOrderSuccess.
 */
package com.eltabex.sdk.pay;

import android.content.Context;

import com.eltabex.net.YwSyTradeInfo;
import com.eltabex.sdk.ApiServer;
import com.eltabex.sdk.pay.xinma.YwXinMaPayFrame;
import com.eltabex.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayBase {
	Context context;
	/**
	 * Created once in the constructor and filled again on each pay() call of this instance.
	 */
	RequestParams params;
	String payTypeKey;

	public PayBase(Context context) {
		params = new RequestParams();
		payTypeKey = "";
		this.context = context;
	}

	public boolean checkSupported() {
		return true;
	}

	public void pay(YwSyTradeInfo ywsyTradeInfo) {
		if (!checkSupported())
			return;

		params.addQueryStringParameter("pay_type_key", payTypeKey);
		params.addQueryStringParameter("money", ywsyTradeInfo.money);
		params.addQueryStringParameter("callback_info", ywsyTradeInfo.callbackInfo);
		params.addQueryStringParameter("role_id", ywsyTradeInfo.roleId);

		ApiServer.send(context, "/pay/center/create_order", params, new ApiServer.CallBack() {
			@Override
			public void onApiSuccess(JSONObject obj) throws JSONException {
				onCreateOrderSuccess(obj);
				// Reached only after the subclass handler returns normally; a JSONException thrown
				// there skips hiding the loading view.
				YwXinMaPayFrame.getInstance().hideLoading();
			}

		}, "创建订单中...",YwXinMaPayFrame.getInstance());
	}

	abstract public void onCreateOrderSuccess(JSONObject obj) throws JSONException;
}
