/* Replacement for a renamed plist parser (not served): hands parsing on to dd-plist. */
package com.eltabex.sdk.plist.domain;

public class PList {
    private final PListObject root;

    public PList(PListObject root) {
        this.root = root;
    }

    public PListObject getRootElement() {
        return root;
    }
}
