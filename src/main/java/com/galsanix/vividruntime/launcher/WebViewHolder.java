package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.webkit.WebView;

/**
 * Per-page load state for one WebView owned by a WebViewContainer. All counters start at zero and
 * the strings start empty rather than null.
 */
final class WebViewHolder {
    int maxProgress;
    // Position and size given to setupPage; -1 (FILL_PARENT) fills the container.
    int marginX;
    int marginY;
    int maxX;
    int maxY;
    int progress;
    String title;
    String url;
    String version;
    private WebViewContainer owner;
    private WebView webView;
    private int count;
    boolean loaded;
    boolean failed;
    boolean cancelled;
    private int retryCount;
    private int state;

    public WebViewHolder(WebViewContainer w, Context context) {
        this.owner = w;
        this.loaded = false;
        this.failed = false;
        this.cancelled = false;
        this.progress = 0;
        this.maxProgress = 0;
        this.retryCount = 0;
        this.count = 0;
        this.state = 0;
        // The WebView is created here, so construction must happen on the UI thread.
        this.webView = new WebView(context);
        this.url = "";
        this.title = "";
        this.version = "";
    }

    public final WebView getWebView() {
        return this.webView;
    }
}
