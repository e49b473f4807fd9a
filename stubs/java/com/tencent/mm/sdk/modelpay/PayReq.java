/* Sign-in and billing stand-in for the old WeChat SDK: not rebuilt; answers as a user who cancels unless a test says otherwise. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Lacks the SDK's extData and checkArgs.
 */
public class PayReq extends BaseReq {
    public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;
}
