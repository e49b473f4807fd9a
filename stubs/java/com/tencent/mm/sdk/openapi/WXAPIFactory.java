/* Sign-in and billing stand-in for the old WeChat SDK: not rebuilt; answers as a user who cancels unless a test says otherwise. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * The stand-in "WeChat app": sendReq records the request and answers, as WeChat does, by starting the host's
 * entry activity (.wxapi.WXEntryActivity-like: com.eltabex.net.YwWXEntryActivity / YwWXPayEntryActivity)
 * with the answer in its extras. The answer is {@link #answerErrCode}, a user who cancels unless a test sets it.
 */
public class WXAPIFactory {
    public static int answerErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    public static String answerCode = "";
    public static BaseReq lastReq;

    /**
     * appId and checkSignature go unused, where the SDK uses them to check the WeChat app it talks
     * to.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            String registered;

            public boolean registerApp(String id) {
                registered = id;
                return true;
            }

            // Answers at once with answerErrCode even where no WeChat app exists, while the SDK's
            // sendReq returns false when it can't reach WeChat.
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                boolean pay = req instanceof PayReq;
                Intent answer = new Intent().setClassName(context.getPackageName(),
                        pay ? "com.eltabex.net.YwWXPayEntryActivity" : "com.eltabex.net.YwWXEntryActivity");
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra("_wxapi_command_type", pay ? 5 : 1);
                answer.putExtra("_wxapi_baseresp_errcode", answerErrCode);
                answer.putExtra("_wxapi_sendauth_resp_token", answerCode);
                if (req instanceof SendAuth.Req) answer.putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
                context.startActivity(answer);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_command_type")) return false;
                BaseResp resp;
                if (intent.getIntExtra("_wxapi_command_type", 0) == 5) {
                    resp = new PayResp();
                } else {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                    auth.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
                    resp = auth;
                }
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
