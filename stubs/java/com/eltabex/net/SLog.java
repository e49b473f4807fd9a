/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

import android.content.Context;

public class SLog {
    public static Context context;

    public static void init(Context c) {
        context = c;
    }
}
