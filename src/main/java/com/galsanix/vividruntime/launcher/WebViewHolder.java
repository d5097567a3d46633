/*
 * Holds one WebView made for a WebViewContainer together with the page state the container reads
 * and writes: placement, load progress, URLs, event code and visibility flags. A new holder starts
 * with zero counters, false flags and empty strings.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.webkit.WebView;

final class WebViewHolder {
    int maxProgress;
    // Position and size given to setupPage; -1 (FILL_PARENT) fills the container.
    int marginX;
    int marginY;
    int maxX;
    int maxY;
    int progress;
    String errorUrl;
    String eventCode;
    String currentUrl;
    private WebViewContainer owner;
    private WebView webView;
    private int count;
    boolean visible;
    boolean tabTouched;
    boolean created;
    private int retryCount;
    private int state;

    public WebViewHolder(WebViewContainer w, Context context) {
        this.owner = w;
        this.visible = false;
        this.tabTouched = false;
        this.created = false;
        this.progress = 0;
        this.maxProgress = 0;
        this.retryCount = 0;
        this.count = 0;
        this.state = 0;
        // The WebView is built in the constructor with the given context, so holders need to be
        // created on the UI thread.
        this.webView = new WebView(context);
        this.eventCode = "";
        this.errorUrl = "";
        this.currentUrl = "";
    }

    public final WebView getWebView() {
        return this.webView;
    }
}
