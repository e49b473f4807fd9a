/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Helper {
    /** The channel id from the manifest's meta-data "com.eltabex.channelId", or "". */
    public static String getChannelId(Context c) {
        try {
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            Object v = ai.metaData == null ? null : ai.metaData.get("com.eltabex.channelId");
            return v == null ? "" : String.valueOf(v);
        } catch (Exception e) {
            return "";
        }
    }
}
