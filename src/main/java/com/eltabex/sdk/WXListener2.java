/*
 * Receives requests and responses from the IWXAPI SDK through a lazily created single instance;
 * both callbacks only write a fixed marker to the log and do not read the object passed in.
 */
package com.eltabex.sdk;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.eltabex.net.YwSyLog;

public class WXListener2 implements IWXAPIEventHandler {


    private static volatile WXListener2 wxListener2 ;

    private WXListener2(){

    }

    public static WXListener2 getInstance(){
        // Double-checked locking: the first check on the volatile field skips the lock once an
        // instance exists, and the second check inside the lock stops two racing threads from each
        // creating one.
        if(wxListener2 == null){
            synchronized (WXListener.class){
                if(wxListener2 == null){
                    wxListener2 = new WXListener2();
                }
            }
        }
        return wxListener2;
    }


    @Override
    public void onReq(BaseReq baseReq) {
        YwSyLog.w("11111111:");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        YwSyLog.w("2222222");
    }
}
