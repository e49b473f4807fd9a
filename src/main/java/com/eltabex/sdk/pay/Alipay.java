/*
 * Pays an order that the server has already created. The order_info string from the reply's data
 * object goes to PayTask.payV2 on a new thread, and the result is handled on the main thread.
 * Status "9000" shows a success toast and closes the payment dialog; any other status only shows
 * an unfinished-payment toast. payTypeKey is set to "alipay" for PayBase.
 */
package com.eltabex.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.eltabex.sdk.pay.xinma.YwXinMaPayDialogCtrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 支付宝支付：订单的 order_info 交给支付宝，9000 为支付成功
 */
public class Alipay extends PayBase {

	private final Activity mActivity;

	public Alipay(Activity activity) {
		super(activity);
		mActivity = activity;
		payTypeKey = "alipay";
	}

	@Override
	public void onCreateOrderSuccess(JSONObject obj) throws JSONException {
		// A missing data object or order_info key throws JSONException to the caller before any
		// thread starts.
		final String orderInfo = obj.getJSONObject("data").getString("order_info");
		// payV2 blocks until the payment flow ends, so it runs on its own thread rather than the
		// UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
				// Toasts and closing the dialog need the main thread, so the result is posted to a
				// handler on the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if ("9000".equals(result.get("resultStatus"))) {
							Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
							YwXinMaPayDialogCtrl.getInstance().close();
						} else {
							Toast.makeText(context, "支付未完成", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
}
