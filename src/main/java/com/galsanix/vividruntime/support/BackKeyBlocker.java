package com.galsanix.vividruntime.support;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener for dialogs: the back key is consumed, so the dialog closes only through its
 * buttons.
 */
final class BackKeyBlocker implements DialogInterface.OnKeyListener {

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Other keys return false and reach the dialog. Both the down and up events of back are
		// consumed.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
