/*
 * Loads a URL into the WebView at one index of WebViewContainer's static webViews array. It
 * changes a view, so it must run on the UI thread.
 */
package com.galsanix.vividruntime.launcher;

final class LoadUrlRunnable implements Runnable {
    private WebViewContainer owner;
    private String url;
    private int index;

    LoadUrlRunnable(final WebViewContainer owner, final String url, final int index) {
        this.owner = owner;
        this.url = url;
        this.index = index;
    }

    @Override
    public final void run() {
        WebViewContainer.webViews[index].getWebView().loadUrl(this.url);
    }
}
