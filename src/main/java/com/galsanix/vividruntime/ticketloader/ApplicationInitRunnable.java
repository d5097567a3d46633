/*
 * Sets up app storage under the ticket loader's storage path for the application ID in the
 * resources.
 */
package com.galsanix.vividruntime.ticketloader;

import com.galsanix.vividruntime.support.AppStorageInitializer;
import com.ggee.vividruntime.gg_1265.R;

final class ApplicationInitRunnable implements Runnable {
	private TicketLoader loader;
	
	ApplicationInitRunnable(TicketLoader loader){
		this.loader = loader;
	}
	
	@Override
	public final void run() {
		try{
			AppStorageInitializer initializer = new AppStorageInitializer(loader.getApplicationContext(), TicketLoaderUtils.getStoragePath());
			// Any exception from setup is caught and dropped, so the caller never sees a failure.
			initializer.initialize(loader.context.getString(R.string.AppId));
		}catch (Exception e) {
		}
	}
}
