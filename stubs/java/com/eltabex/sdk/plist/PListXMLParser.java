/* Replacement for a renamed plist parser (not served): hands parsing on to dd-plist. */
package com.eltabex.sdk.plist;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.eltabex.sdk.plist.domain.PList;
import com.eltabex.sdk.plist.domain.PListObject;

import java.io.IOException;
import java.io.InputStream;

public class PListXMLParser {
    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public PListXMLHandler getHandler() {
        return handler;
    }

    public void parse(InputStream in) throws IllegalStateException, IOException {
        if (handler == null) throw new IllegalStateException("no handler");
        NSObject root;
        try {
            root = PropertyListParser.parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        handler.plist = new PList(PListObject.wrap(root));
    }
}
