/* Replacement for a renamed copy of the xUtils 2 library (not served): does the real work on HttpURLConnection. */
package com.eltabex.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    public final List<String[]> query = new ArrayList<String[]>();
    public final List<String[]> body = new ArrayList<String[]>();
    public final Map<String, File> files = new LinkedHashMap<String, File>();
    public final List<String[]> headers = new ArrayList<String[]>();

    public void addQueryStringParameter(String name, String value) {
        query.add(new String[]{name, value == null ? "" : value});
    }

    public void addBodyParameter(String name, String value) {
        body.add(new String[]{name, value == null ? "" : value});
    }

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void setHeader(String name, String value) {
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i)[0].equalsIgnoreCase(name)) headers.remove(i);
        }
        addHeader(name, value);
    }
}
