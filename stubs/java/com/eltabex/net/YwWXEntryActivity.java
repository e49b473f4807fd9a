/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

import android.app.Activity;
import android.os.Bundle;

import com.eltabex.sdk.YwSyBase;

/** The host's WeChat entry activity: hands WeChat's answer to the plug-in. */
public class YwWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YwSyBase.getInstance().onWXEntryActivityCreate(this, getIntent());
        finish();
    }
}
