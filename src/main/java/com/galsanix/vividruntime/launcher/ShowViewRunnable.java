package com.galsanix.vividruntime.launcher;

import android.view.View;

/**
 * 表示切替用 Runnable.
 */
final class ShowViewRunnable implements Runnable {
    private WebViewContainer owner;
    private int index;

    ShowViewRunnable(final WebViewContainer owner, final int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        owner.setVisibility(View.VISIBLE);
        WebViewContainer.webViews[index].getWebView().setVisibility(View.VISIBLE);
        WebViewContainer.webViews[index].getWebView().requestFocus(View.FOCUS_DOWN);
        WebViewContainer.webViews[index].shown = true;
        WebViewContainer.webViews[index].loading = false;
        // Exactly one of the two views stays visible after this runs.
        if(this.index == 0) {
            WebViewContainer.webViews[1].getWebView().setVisibility(View.GONE);
        }
        else {
            WebViewContainer.webViews[0].getWebView().setVisibility(View.GONE);
        }
    }
}
