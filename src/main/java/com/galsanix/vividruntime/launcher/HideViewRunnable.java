/*
 * Hides the shared progress bar and the WebView at one index of WebViewContainer's static webViews
 * array, and clears that page's visible and tabTouched flags. Because it changes views, it must
 * run on the UI thread.
 */
package com.galsanix.vividruntime.launcher;

import android.view.View;

/**
 * 表示切替用 Runnable.
 */
final class HideViewRunnable implements Runnable {
    private WebViewContainer owner;
    private int index;

    HideViewRunnable(final WebViewContainer owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        WebViewContainer.progressBar.setVisibility(View.GONE);
        WebViewContainer.webViews[index].getWebView().setVisibility(View.GONE);
        WebViewContainer.webViews[index].visible = false;
        WebViewContainer.webViews[index].tabTouched = false;
    }
}
