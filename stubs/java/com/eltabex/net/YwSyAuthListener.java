/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

import android.os.Bundle;

public interface YwSyAuthListener {
    void onYwSyException(YwSyException e);

    void onError(DialogError e);

    void loginCallback(Bundle values);

    void onCancel();
}
