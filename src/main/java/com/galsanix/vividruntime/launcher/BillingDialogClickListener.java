/*
 * Finishes the billing activity with its result when any button of a dialog is pressed.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

final class BillingDialogClickListener implements DialogInterface.OnClickListener {
	private BillingActivity activity;
	
	BillingDialogClickListener(BillingActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The button index in which is ignored, so positive, negative and neutral buttons all end
		// the activity the same way.
		activity.finishWithResult();
	}
}
