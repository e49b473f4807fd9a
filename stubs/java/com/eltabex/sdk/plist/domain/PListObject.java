/* Replacement for a renamed plist parser (not served): hands parsing on to dd-plist. */
package com.eltabex.sdk.plist.domain;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

/** A plist value: a Dict, or a leaf whose value is its text. */
public class PListObject {
    private final PListObjectType type;
    private final String value;

    protected PListObject(PListObjectType type, String value) {
        this.type = type;
        this.value = value;
    }

    public PListObjectType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public static PListObject wrap(NSObject o) {
        if (o instanceof NSDictionary) return new Dict((NSDictionary) o);
        if (o instanceof NSArray) return new PListObject(PListObjectType.ARRAY, o.toXMLPropertyList());
        if (o instanceof NSNumber) {
            NSNumber n = (NSNumber) o;
            if (n.isBoolean()) return new PListObject(n.boolValue() ? PListObjectType.TRUE : PListObjectType.FALSE, n.toString());
            return new PListObject(n.isInteger() ? PListObjectType.INTEGER : PListObjectType.REAL, n.toString());
        }
        return new PListObject(PListObjectType.STRING, o == null ? null : o.toJavaObject().toString());
    }
}
