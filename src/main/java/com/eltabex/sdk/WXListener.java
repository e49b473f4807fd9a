/*
 * Handles WeChat SDK callbacks as a lazily created singleton, passing the code from a successful
 * authorization response to LoginManager for login and only logging other results.
 */
package com.eltabex.sdk;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.eltabex.net.YwSyLog;
import com.eltabex.sdk.base.login.LoginManager;

/**
 * 微信监听类 （作为微信授权回调类），获取 code 去进行微信登录。
 * */
public class WXListener implements IWXAPIEventHandler {
	private WXListener() {
	}

	private static volatile WXListener wxListener;

	/**
	 * Double-checked locking; volatile makes the fully built instance visible to other threads.
	 */
	public static WXListener getInstance() {
		if (wxListener == null) {
			synchronized (WXListener.class) {
				if (wxListener == null) {
					wxListener = new WXListener();
				}
			}
		}
		return wxListener;
	}

	public void onReq(BaseReq baseReq) {
		YwSyLog.w("haoran WXListener onRep");
	}

	public void onResp(BaseResp resp) {
		YwSyLog.w("" + resp);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Other successful response types are ignored; only SendAuth responses carry the
			// authorization code.
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp newResp = (SendAuth.Resp) resp;
				String code = newResp.code;
				LoginManager.getInstance().doWxLogin(code);
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			YwSyLog.i("onResp " + "ERR_USER_CANCEL ");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			YwSyLog.i("onResp " + "ERR_AUTH_DENIED");
			break;
		default:
			YwSyLog.i("onResp " + "default " + "errCode " + resp.errCode);
			break;
		}

	}

}
