/*
 * Starts an update check for the loader that owns the holder receiver.
 */
package com.galsanix.vividruntime.ticketloader;

final class ContentReloadRunnable implements Runnable {
	private UpdateBroadcastReceiver holder;
	
	ContentReloadRunnable(UpdateBroadcastReceiver holder){
		this.holder = holder;
	}

	@Override
	public final void run() {
		// The menu helper's check is used when it exists. When it is null, the loader's own
		// checkForUpdate runs instead.
		if (holder.loader.menuHelper != null) {
			holder.loader.menuHelper.checkUpdate();
		}
		else {
			holder.loader.checkForUpdate();
		}
	}
}
