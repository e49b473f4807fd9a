/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

public class YwSyTradeInfo {
    public String money;
    public String callbackInfo;
    public String roleId;
    public String productName;
    public String serverId;
    public String curtype;
}
