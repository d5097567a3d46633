/*
 * A click listener that does nothing, so pressing its button only closes the dialog.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

final class NoopDialogClickListener implements DialogInterface.OnClickListener {
	private ShortcutConfirmRunnable owner;
	
	NoopDialogClickListener(ShortcutConfirmRunnable owner){
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
