/*
 * Shows the WebViewContainer and the page at one index of its static webViews array. It applies
 * that page's stored size and margins, focuses it, marks it visible, clears its tabTouched flag
 * and hides the other page. It changes views, so it must run on the UI thread.
 */
package com.galsanix.vividruntime.launcher;

import android.view.View;
import android.widget.RelativeLayout;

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
        // The page takes the position and size given to setupPage (-1 fills the container).
        final WebViewHolder page = WebViewContainer.webViews[index];
        // maxX and maxY become width and height, and marginX and marginY become the left and top
        // offsets.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(page.maxX, page.maxY);
        params.leftMargin = page.marginX;
        params.topMargin = page.marginY;
        page.getWebView().setLayoutParams(params);
        WebViewContainer.webViews[index].getWebView().setVisibility(View.VISIBLE);
        WebViewContainer.webViews[index].getWebView().requestFocus(View.FOCUS_DOWN);
        WebViewContainer.webViews[index].visible = true;
        WebViewContainer.webViews[index].tabTouched = false;
        // Only pages 0 and 1 are swapped: index 0 hides page 1, and any other index hides page 0.
        if(this.index == 0) {
            WebViewContainer.webViews[1].getWebView().setVisibility(View.GONE);
        }
        else {
            WebViewContainer.webViews[0].getWebView().setVisibility(View.GONE);
        }
    }
}
