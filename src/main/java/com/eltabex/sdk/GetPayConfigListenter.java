/*
 * Callback signalling that fetching the pay configuration succeeded.
 */
package com.eltabex.sdk;

public interface GetPayConfigListenter {
    public void getSuccess();
}
