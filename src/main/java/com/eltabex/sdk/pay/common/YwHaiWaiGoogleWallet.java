/*
 * Holds one shared instance whose pay() stores the context and trade info, then starts setup
 * through initGoogleWallet. Setup drops calls made too soon after the last accepted one. It then
 * builds an init callback and checks that the Play Store package is present, showing a toast if it
 * is not. Purchase outcomes reach a static listener through a static Handler keyed by the success
 * and failure codes.
 */
package com.eltabex.sdk.pay.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.format.Time;
import android.widget.Toast;

import com.eltabex.net.YwPurchaseCallBackListener;
import com.eltabex.net.YwSyLog;
import com.eltabex.net.YwSyTradeInfo;
import com.eltabex.sdk.base.login.LoginManager;
import com.eltabex.sdk.base.ui.ViewPayInfoLoading;

/**
 * 支付工具类
 * 
 */
public class YwHaiWaiGoogleWallet {

	private static final int RC_REQUEST = 10001; // 请求码

	public static YwHaiWaiGoogleWallet mGoogleWallet = null;
	private Context mContext;

	private static final String TAG = "sdk";

	private YwSyTradeInfo mTradeInfo;

	private static final int PURCHASE_FAIL = -1000;
	private static final int PURCHASE_SUCCESS = 1000;

	private static YwPurchaseCallBackListener mPurchaseCallBackListener;

	private ViewPayInfoLoading mViewLoading= null;

	private static long lastClickTime=0;
	/**
	 * Returns true for a call less than 4000 ms after the last accepted call; only other calls
	 * update lastClickTime. Example: accepted at 10000, a call at 13000 gives timeD 3000 and
	 * returns true, and a call at 14000 gives 4000 and is accepted. A gap of zero or less is also
	 * accepted.
	 */
	public static boolean isFastDoubleClick() {
		boolean isDoubleClick = false;
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 4000) {
			isDoubleClick = true;
		} else {
			lastClickTime = time;
		}
		return isDoubleClick;
	}

	/**
	 * Creates the shared instance on first use; later calls return it with whatever context and
	 * trade info it already holds.
	 */
	public static YwHaiWaiGoogleWallet getInstance() {
		if (mGoogleWallet == null) {

			mGoogleWallet = new YwHaiWaiGoogleWallet();
		}
		return mGoogleWallet;
	}

	private YwGwalletInitCallBack initCallBack;

	/**
	 * If initGoogleWallet drops this call as a fast repeat, the new context and trade info are
	 * still stored, but nothing else happens.
	 */
	public void pay(Context context, YwSyTradeInfo tradeInfo) {
		mContext = context;
		mTradeInfo = tradeInfo;
		initGoogleWallet(context);
	}

	public static interface YwGwalletInitCallBack {
		public void onInitSuccess();

		public void onInitFailure();
	}

	
	public void initGoogleWallet(final Context context) {

		// The click timer is static and also used by checkOrderOfGP, so an accepted call to either
		// one blocks both for 4000 ms.
		if (isFastDoubleClick() == true) {
			return;
		}
		dispose();

		mContext = context;
		if (mTradeInfo != null) {
		}

		YwSyLog.d("Starting setup.");
		
		initCallBack = new YwGwalletInitCallBack() {
			
			@Override
			public void onInitSuccess() {
				String oauthToken = LoginManager.getInstance().getUser().oauthToken;
				String userId = LoginManager.getInstance().getUser().userId;

				if(mTradeInfo!= null) {//如果是客户端直接传入交易参数


				}


				if(mContext instanceof  Activity) {
				}

			}

			@Override
			public void onInitFailure() {
			}
		};


		YwSyLog.d("Setup successful. Querying initGoogleWallet.");
		try
		{
			// Looks up the Play Store package; GET_UNINSTALLED_PACKAGES also matches an
			// uninstalled package whose data was kept. When it is not found, a toast is shown and
			// setup ends here.
			context.getPackageManager().getApplicationInfo("com.android.vending", PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "No google play service!", Toast.LENGTH_SHORT).show();
			return;
		}
	}


	/**
	 * Uses the Looper of the thread that loads this class. PURCHASE_FAIL (-1000) and
	 * PURCHASE_SUCCESS (1000) go to the static listener, and nothing happens when none is set.
	 * Other codes are ignored.
	 */
	static Handler purchaseHandler = new Handler(){	//HandlerMessage
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PURCHASE_FAIL:
				if (mPurchaseCallBackListener != null) {
					YwSyLog.i("mPurchaseCallBackListener.onPurchaseFailure()");
					mPurchaseCallBackListener.onPurchaseFailure();
				}
				break;
			case PURCHASE_SUCCESS:
				if (mPurchaseCallBackListener!=null) {
					YwSyLog.i("mPurchaseCallBackListener.onPurchaseSuccess()");
					mPurchaseCallBackListener.onPurchaseSuccess();
				}
				break;
			default:
				break;
			}
		};
	};

	public boolean handleActivityResult( int requestCode, int resultCode, Intent data) {
	    return false;
    }

	/**
	 * 检测是否掉单(在订单界面请调用此方法)
	 */
	public void checkOrderOfGP(Context act, String googlePublicKey) {

		if (isFastDoubleClick() == true) {
			return;
		}
		mContext = act;
	}
	
	// google支付结束
	public void dispose() {
		
	};
	
	public static String getTime(){
		String time = "";
		try {
			Time t = new Time(); 
			t.setToNow();
			// Time months start at 0, hence +1; fields are not zero-padded, so month index 2, day
			// 5, 9:07:03 gives "-3-5 9:7:3" after the year.
			time = "" + t.year+"-"+(t.month+1)+"-"+t.monthDay+" "+t.hour+":"+t.minute+":"+t.second;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
}
