/*
 * Chrome client for one of WebViewContainer's pages, known by its index, that writes load progress
 * into the container's shared static progress bar. Only a visible page changes the bar's
 * visibility: it is hidden when the WebView itself is GONE or loading reaches 100, and shown for
 * any lower amount.
 */
package com.galsanix.vividruntime.launcher;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressWebChromeClient extends WebChromeClient {
	private WebViewContainer owner;
	private int index;
	public ProgressWebChromeClient( WebViewContainer container, int i ) {
		super();
		owner = container;
		index = i;
	}
	@Override
	public final void onProgressChanged( WebView view, int amount ) {
		WebViewContainer.progressBar.setProgress( amount );
		// The bar's visibility changes only for a visible page, but its value always
		// changes.
		if( WebViewContainer.webViews[index].visible ) {
			if( view.getVisibility() == View.GONE ) {
				WebViewContainer.progressBar.setVisibility( View.GONE );
			} else if( amount == 100 ) {
				WebViewContainer.progressBar.setVisibility( View.GONE );
			} else {
				WebViewContainer.progressBar.setVisibility( View.VISIBLE );
			}
		}
	}
}
