/*
 * A WebView with a thin horizontal progress bar added as a child, driven by the page-load progress
 * reported to its WebChromeClient. The bar shows and tracks progress while a page loads and is
 * removed from layout at 100. Setting a different WebChromeClient on this view replaces the one
 * installed here, and the bar then stops updating.
 */
package com.eltabex.sdk.base.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带细进度条的 WebView
 */
public class ProgressWebView extends WebView {

    private final ProgressBar mProgressBar;

    public ProgressWebView(Context context) {
        super(context);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width and 3 dp tall, converted through Config so it uses the screen density.
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Config.dpiToPx(3)));
        addView(mProgressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is gone. A progress of 0 leaves the bar as it was, so only values
                // from 1 to 99 show it and move it.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else if (newProgress > 0) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }
        });
    }
}
