/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of key/value pairs. */
public class YwSyParameters {
    private final List<String> keys = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    public void add(String key, String value) {
        keys.add(key);
        values.add(value);
    }

    public int size() { return keys.size(); }

    public String getKey(int i) { return keys.get(i); }

    public String getValue(int i) { return values.get(i); }
}
