/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

import android.app.Activity;
import android.os.Bundle;

public class YwSyEngine {
    private static boolean develope = false;

    /** The shell's develop setting: off unless the host turns it on. */
    public static boolean isDevelope() {
        return develope;
    }

    public static void setDevelope(boolean on) {
        develope = on;
    }

    public boolean reportError(Activity activity) {
        return false;
    }

    public void clearPluginError(Activity activity) {
        YwSyLog.d("clearPluginError");
    }

    public void reportLog(Activity activity) {
        YwSyLog.d("reportLog");
    }

    public void clearPluginReloadCount(Activity activity) {
        YwSyLog.d("clearPluginReloadCount");
    }

    public void startDownLoadPlugin(Activity activity, Bundle values) {
        YwSyLog.d("startDownLoadPlugin");
    }
}
