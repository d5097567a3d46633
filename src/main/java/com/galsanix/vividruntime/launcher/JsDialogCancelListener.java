package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * A dialog click listener that cancels the JavaScript result.
 *
 */
final class JsDialogCancelListener implements DialogInterface.OnClickListener {
	private JacketChromeClient owner;
	private JsResult result;

	JsDialogCancelListener(final JacketChromeClient owner, final JsResult result) {
		this.owner = owner;
		this.result = result;
	}
	
    /**
     * Cancels the JavaScript result.
     */
	public final void onClick(final DialogInterface dialog, final int which) {
		// Resolves the pending JsResult as cancelled, so the page's dialog call returns.
		result.cancel();
	}

}
