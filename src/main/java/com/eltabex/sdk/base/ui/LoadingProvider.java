/*
 * An interface for showing a loading hint with text, hiding it, and asking whether it is shown.
 */
package com.eltabex.sdk.base.ui;

public interface LoadingProvider {

    void showLoading(String tips);

    void hideLoading();

    boolean isShowingLoading();
}
