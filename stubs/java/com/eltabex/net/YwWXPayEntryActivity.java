/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

import android.app.Activity;
import android.os.Bundle;

import com.eltabex.sdk.YwSyBase;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/** The host's WeChat pay entry activity: hands WeChat Pay's answer to the plug-in; the handler keeps the last result. */
public class YwWXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static IWXAPIEventHandler handler = new YwWXPayEntryActivity();
    public static int lastErrCode = Integer.MIN_VALUE;

    public static IWXAPIEventHandler getInstance() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YwSyBase.getInstance().onWXPayEntryActivityCreate(this, getIntent());
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        lastErrCode = resp.errCode;
        YwSyLog.i("wx pay result " + resp.errCode);
    }
}
