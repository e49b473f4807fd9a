/* Stand-in for the game-side SDK shell (the host that loads this plug-in): only the members the plug-in calls. */
package com.eltabex.net;

public class YwSyException extends Exception {
    private final int statusCode;

    public YwSyException(String msg, int status) {
        super(msg);
        statusCode = status;
    }

    public int getStatusCode() { return statusCode; }
}
