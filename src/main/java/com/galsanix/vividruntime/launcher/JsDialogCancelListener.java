package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * A dialog click and cancel listener that cancels the JavaScript result.
 *
 */
final class JsDialogCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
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

    /**
     * Cancels the JavaScript result when the back key or a touch outside closes the dialog.
     */
	public final void onCancel(final DialogInterface dialog) {
		result.cancel();
	}

}
