/*
 * Builds a full-screen, non-cancelable payment dialog around a payment frame and exposes the most
 * recently constructed controller through a static accessor. The constructor creates the dialog
 * first and then the frame, whose content is placed into it. The frame's close button cancels the
 * dialog, and any dismissal is forwarded to an optional external listener. A handler bound to the
 * constructing thread updates the shared coin balance and its label when sent message 0.
 */
package com.eltabex.sdk.pay.xinma;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;

import com.eltabex.net.YwPurchaseCallBackListener;
import com.eltabex.net.YwSyTradeInfo;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.sdk.base.ui.SdkDialog;
import com.eltabex.sdk.base.util.CommonUtil;

public class YwXinMaPayDialogCtrl {
	private Context mContext;
	private Dialog  mDialog;
	private YwXinMaPayFrame mFrame;
	private YwPurchaseCallBackListener mPurchaseCallBackListener;
	protected static YwXinMaPayDialogCtrl _instance;
	
	private YwSyTradeInfo mTradeInfo = null;
	
	private String mGameId=null;
	private String mClientKey=null;
	
	/**
	 * Each new controller overwrites _instance, so getInstance returns the last one built.
	 * initDialog must run before initFrame, because initFrame calls setContentView on mDialog.
	 */
	public YwXinMaPayDialogCtrl(Context context,boolean isShowThirdPay,YwPurchaseCallBackListener pListener) {
		this.mContext = context;
		this.mPurchaseCallBackListener = pListener;
		Config.init(context);
		initDialog(context);
		initFrame(context,isShowThirdPay);
		_instance = this;
	}
	public static YwXinMaPayDialogCtrl getInstance() {
		return _instance;
	}	
	private void initDialog(Context context) {
		mDialog = SdkDialog.getDialog(context);
		// Stops the back key and outside touches from closing the dialog, so it closes only
		// through cancel or dismiss calls in code.
		mDialog.setCancelable(false);
		mDialog.setOnDismissListener(
	            new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						YwXinMaPayDialogCtrl.this.onDismiss();
					}
				});
		mDialog.setOnKeyListener(
					new DialogInterface.OnKeyListener(){
						public boolean onKey(DialogInterface dialog, 
								int keyCode, KeyEvent event) {
					        if ((keyCode == KeyEvent.KEYCODE_BACK) 
					        		&& event.getAction() == KeyEvent.ACTION_UP) {
					        }
					        // Returning false leaves every key event, including back, unconsumed,
					        // so the dialog's default handling still applies.
					        return false;
						}
			        });
	}
	
	private void initFrame(Context context,boolean isShowThirdPay) {
		mFrame = new YwXinMaPayFrame(context) {

			@Override
			public void onWindowFocusChangedForDialog(boolean hasFocus) {
				// The window is resized to fill the screen each time the frame gains focus.
				if(hasFocus) {
					if (mDialog != null) {
						android.view.WindowManager.LayoutParams params = 
								mDialog.getWindow().getAttributes();
						params.width  = WindowManager.LayoutParams.FILL_PARENT;
						params.height = WindowManager.LayoutParams.FILL_PARENT;
						mDialog.getWindow().setAttributes(params);
					}
				}
			}
		};
		mFrame.setXinMaDailogListener(mXinMaDialogListener);
		mDialog.setContentView(mFrame.mLayoutAll);
	}
	
	/**
	 * This field initializer runs before the constructor body, so the listener already exists when
	 * initFrame passes it to the frame.
	 */
	private YwXinMaPayFrame.XinMaDialogListener mXinMaDialogListener = new YwXinMaPayFrame.XinMaDialogListener() {
		@Override
		public void onType(int type, Button view) {
			// Only the frame's close button reacts. Cancelling also dismisses the dialog, which
			// reaches onDismiss.
			if(view == mFrame.closeBtn) {
				mDialog.cancel();
			}
		}		
	};
	
	public void show(YwSyTradeInfo tinfo) {
		this.mTradeInfo = tinfo;
		if (mDialog != null) {
			mDialog.show();
		}
	}
	
	public void close() {
		mDialog.cancel();
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		this.mOnDismissListener = listener;
	}
	
	private void onDismiss() {
		// The external listener is handed null rather than the dialog.
		if(mOnDismissListener != null) mOnDismissListener.onDismiss(null);
	}
	
	/**
	 * The Handler() constructor with no arguments binds to the looper of the thread that builds
	 * this controller, so construction needs a thread with a Looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 0) {
				try {
					if(mFrame.mOwnCoinsTxt != null) {
						// msg.obj must hold the amount as text. The value computed from it and the
						// stored balance replaces mOwnCoins, so a double like 7.0 is saved as
						// "7.0" and shown as "7.0 Coin(s)". If an exception is thrown, both the
						// stored balance and the label stay unchanged.
						double ownCoins = CommonUtil.sub(YwXinMaGetPayConfig.mOwnCoins, msg.obj.toString());
						YwXinMaGetPayConfig.mOwnCoins = String.valueOf(ownCoins);
						mFrame.mOwnCoinsTxt.setText(String.valueOf(ownCoins) + " Coin(s)");
					}
				}catch (Exception e) {
					
				}
			}
		}
	};
	
	private DialogInterface.OnDismissListener mOnDismissListener = null;
	/**
	 * Unlike close, this checks mDialog for null first, and it dismisses rather than cancels. Both
	 * paths end in onDismiss.
	 */
	public void dismiss() {
		if(mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	public void setGameId(String gameId) {
		this.mGameId = gameId;
	}
	
	public void setClientKey(String clientKey) {
		this.mClientKey = clientKey;
	}
}
