package com.galsanix.vividruntime.launcher;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's loading progress in BillingActivity's title progress bar (0..10000); the bar
 * hides itself at the end.
 */
final class PaymentChromeClient extends WebChromeClient {
	private BillingActivity activity;

	PaymentChromeClient(BillingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		// WebView reports 0..100; the window bar uses 0..10000, so 50 becomes 5000.
		activity.setProgress(progress * 100);
	}
}
