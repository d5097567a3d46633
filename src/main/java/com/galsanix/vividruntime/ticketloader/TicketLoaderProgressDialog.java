/*
 * A progress dialog for the ticket loader that turns down search requests.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.ProgressDialog;
import android.content.Context;

final class TicketLoaderProgressDialog extends ProgressDialog {
	private TicketLoader loader;
	
	TicketLoaderProgressDialog(TicketLoader loader, Context context){
		super(context);
		this.loader = loader;
	}
	
	@Override
	public final boolean onSearchRequested() {
		return false;
	}
}
