/*
 * Deletes the game's folder, then closes the loader's progress dialog and sends message 53 to the
 * UI handler.
 */
package com.galsanix.vividruntime.ticketloader;

import com.galsanix.vividruntime.support.RuntimeUtils;

import java.io.File;

final class DeleteGameRunnable implements Runnable {
	private TicketLoader loader;
	
	DeleteGameRunnable(TicketLoader loader){
		this.loader = loader;
	}
	
	@Override
	public final void run() {
		// The folder is the storage path plus "/" plus the app ID. For example, app ID 42 gives
		// "<path>/42".
		String appFolder = TicketLoaderUtils.getStoragePath() + "/" + (loader.appId);
		File file = new File(appFolder);
		RuntimeUtils.deleteTree(file);
		// The dialog is dismissed only after deleteTree returns, so it stays up for the whole
		// deletion.
		loader.progressDialog.dismiss();
		loader.progressDialog = null;
		loader.uiHandler.sendMessage(loader.uiHandler.obtainMessage(53, null));
	}
}
