/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class YwHaiWaiParams {
    public final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void add(String key, String value) { values.put(key, value); }

    public void addObj(String key, Object value) { values.put(key, value); }
}
