package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * A dialog click listener that confirms the JavaScript result.
 *
 */
final class JsPromptConfirmListener implements DialogInterface.OnClickListener {
	private JacketChromeClient owner;
	private JsResult result;

	JsPromptConfirmListener(final JacketChromeClient owner, final JsResult result) {
		this.owner = owner;
		this.result = result;
	}

    /**
     * Confirms the JavaScript result.
     */
	public final void onClick(final DialogInterface dialog, final int which) {
		// Resolves the pending alert as confirmed, so the page's alert call returns.
		result.confirm();
	}

}
