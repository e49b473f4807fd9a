/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

public interface RequestPermissionListenter {
    void onGranted();

    void onDenied();
}
