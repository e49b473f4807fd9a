/* Replacement for a renamed plist parser (not served): hands parsing on to dd-plist. */
package com.eltabex.sdk.plist.domain;

import com.dd.plist.NSDictionary;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dict extends PListObject {
    private final Map<String, PListObject> map = new LinkedHashMap<String, PListObject>();

    Dict(NSDictionary d) {
        super(PListObjectType.DICT, null);
        for (String key : d.allKeys()) map.put(key, PListObject.wrap(d.objectForKey(key)));
    }

    public Map<String, PListObject> getConfigMap() {
        return map;
    }

    public PListObject getConfiguration(String key) {
        return map.get(key);
    }
}
