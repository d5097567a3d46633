/*
 * A progress dialog owned by the install-step runnable that ignores search requests.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.ProgressDialog;
import android.content.Context;

final class DownloadProgressDialog extends ProgressDialog {
	private ShowInstallDialogRunnable owner;
	
	DownloadProgressDialog(ShowInstallDialogRunnable owner, Context context){
		super(context);
		this.owner = owner;
	}
	
	@Override
	public final boolean onSearchRequested() {
		return false;
	}
}
