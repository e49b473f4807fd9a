/*
 * Turns the server's order reply into a WeChat PayReq by copying seven fields from its data
 * object. The request goes out through the shared iwxapi in YwSyBase, and the method returns
 * without waiting for a result.
 */
package com.eltabex.sdk.pay;

import android.app.Activity;

import com.eltabex.sdk.YwSyBase;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：由订单生成支付请求发给微信，结果回到 YwWXPayEntryActivity
 */
public class Wxpay extends PayBase {

	public Wxpay(Activity activity) {
		super(activity);
		payTypeKey = "wxpay";
	}

	@Override
	public void onCreateOrderSuccess(JSONObject obj) throws JSONException {
		// Any missing field throws JSONException before anything is sent. Every value, including
		// sign, is passed on unchanged as a string.
		JSONObject data = obj.getJSONObject("data");
		PayReq req = new PayReq();
		req.appId = data.getString("appid");
		req.partnerId = data.getString("partnerid");
		req.prepayId = data.getString("prepayid");
		req.packageValue = data.getString("package");
		req.nonceStr = data.getString("noncestr");
		req.timeStamp = data.getString("timestamp");
		req.sign = data.getString("sign");
		YwSyBase.iwxapi.sendReq(req);
	}
}
