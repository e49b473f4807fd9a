/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

import android.content.Context;

public class YwSyAppInfo {
    protected static YwSyAppInfo _instance;
    public static String GAID_SDK = "gaid_sdk";
    protected Context mContext;

    public String did = "", deviceId = "", appVersion = "", device = "", channel_id = "", channelId = "",
            osVersion = "", androidId = "", nm = "", mno = "", screenStr = "", packageType = "",
            newInstall = "", appName = "";
    public String gameId = "", clientKey = "", region = "", serverId = "", area_code = "";
    public String os = "android", deviceType = "android", advertisingId = "", afSiteId = "";
    public int screenWidth, screenHeight, versionCode, regType;
}
