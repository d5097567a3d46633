package com.galsanix.vividruntime.launcher;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Page events of one page index. Each start, finish and error adds one to the page's counter,
 * which consumeCount reads back (a clean load counts 2); on an error the page shows the error URL
 * given to setPageUrls, or the built-in one for its index.
 */
final class PageClient extends WebViewClient {
	private WebViewContainer owner;
	private int index;
	public PageClient( WebViewContainer container, int i ) {
		super();
		owner = container;
		index = i;
	}
	@Override
	public final void onPageStarted( WebView view, String url, Bitmap favicon ) {
		// The static webViews array is read, not owner, so the slot for index must exist before
		// any page event.
		WebViewContainer.webViews[index].progress++;
	}
	@Override
	public final void onPageFinished( WebView view, String url ) {
		WebViewContainer.webViews[index].progress++;
	}
	@Override
	public final void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
		WebViewContainer.webViews[index].progress++;
		final String errorUrl = WebViewContainer.webViews[index].errorUrl;
		// An empty errorUrl falls back to the built-in entry for this index. Loading the error
		// page fires its own start and finish, which add to the counter too.
		view.loadUrl( errorUrl.length() != 0 ? errorUrl : WebViewContainer.ERROR_URLS[index] );
	}
}
