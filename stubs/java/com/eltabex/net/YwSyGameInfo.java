/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

public class YwSyGameInfo {
    public String gameId;
    public String clientSecret;
    public String wxAppId;
}
