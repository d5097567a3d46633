/*
 * Runs on the UI thread once the monitored download reports status 100. It replaces the loader's
 * download progress dialog with a spinner that cannot be cancelled and shows the install message.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.ProgressDialog;

import com.ggee.vividruntime.gg_1265.R;

final class ShowInstallDialogRunnable implements Runnable {
	private DownloadMonitorRunnable monitor;
	
	ShowInstallDialogRunnable(DownloadMonitorRunnable monitor){
		this.monitor = monitor;
	}
	
	@Override
	public final void run() {
		// The old dialog is dismissed before the field is overwritten. Otherwise it would stay on
		// screen with nothing left to close it.
		monitor.loader.progressDialog.dismiss();
		monitor.loader.progressDialog = new DownloadProgressDialog(this, monitor.loader.context);
		monitor.loader.progressDialog.setTitle(R.string.application_game_name);
		monitor.loader.progressDialog.setMessage(monitor.loader.getString(R.string.ticket_rpk_install_message));
		monitor.loader.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog cannot be cancelled, so only the monitor's dismiss at the end of its loop
		// removes it.
		monitor.loader.progressDialog.setCancelable(false);
		monitor.loader.progressDialog.show();
	}
}
