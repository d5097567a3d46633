/*
 * Handles the cancel button of the download progress dialog. It marks the loader as started from
 * the menu, asks the device utility to cancel the download for the resource app ID, and disables
 * the button.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ggee.vividruntime.gg_1265.R;

final class DownloadCancelListener implements DialogInterface.OnClickListener {
	private TicketLoader loader;
	
	DownloadCancelListener(TicketLoader loader){
		this.loader = loader;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// When the monitor finishes, this flag sends it to the download-cancel page instead of the
		// error page.
		TicketLoader.setStartedFromMenu(loader);
		loader.deviceUtil.applicationDownloadCancel(loader.getString(R.string.AppId));
		// Making the button unclickable stops repeated cancel requests. If the dialog is not a
		// ProgressDialog, the failed cast is caught and ignored.
		try {
			((ProgressDialog) dialog).getButton(which).setClickable(false);
		}catch (Exception e) {
		}
	}
}
