/*
 * Receives the payment way chosen in YwSelectPayWay: Google payment or a third-party channel.
 */
package com.eltabex.sdk.pay.xinma;

public interface YwSelectPayWayListener {
    public void onSetlectGoogle();

    public void onSelectOther();
}
