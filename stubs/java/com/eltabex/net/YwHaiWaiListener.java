/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

/** code 1 = ok, 2 = fail, 3 = cancel; params may be null. */
public interface YwHaiWaiListener {
    void onCallback(int code, String msg, YwHaiWaiParams params);
}
