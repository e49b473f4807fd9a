/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

public interface YwSyVersionUpdateListener {
    void onNetWorkError();

    void onCheckVersionFailure();

    void onNotNewVersion();

    void onCancelForceUpdate();

    void onCancelNormalUpdate();

    void onForceUpdateLoading();

    void onNormalUpdateLoading();
}
