/* Sign-in and billing stand-in for the old WeChat SDK: not rebuilt; answers as a user who cancels unless a test says otherwise. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Lacks isWXAppInstalled and the SDK's other calls.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
