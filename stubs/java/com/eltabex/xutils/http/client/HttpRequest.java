/* Replacement for a renamed copy of the xUtils 2 library (not served): does the real work on HttpURLConnection. */
package com.eltabex.xutils.http.client;

public class HttpRequest {
    /**
     * Only two methods, unlike xUtils's.
     */
    public enum HttpMethod { GET, POST }
}
