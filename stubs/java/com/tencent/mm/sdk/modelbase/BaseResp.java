/* Sign-in and billing stand-in for the old WeChat SDK: not rebuilt; answers as a user who cancels unless a test says otherwise. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    /**
     * Lacks the SDK's other codes, such as ERR_COMM.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
