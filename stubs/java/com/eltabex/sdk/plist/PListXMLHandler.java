/* Replacement for a renamed plist parser (not served): hands parsing on to dd-plist. */
package com.eltabex.sdk.plist;

import com.eltabex.sdk.plist.domain.PList;

public class PListXMLHandler {
    PList plist;

    /** The parsed plist, or null when nothing was parsed. */
    public PList getPlist() {
        return plist;
    }
}
