package com.galsanix.vividruntime.launcher;

import android.widget.Toast;

import com.ggee.vividruntime.gg_1265.R;

/**
 * Tells the user, on the service's handler thread, that a push message came in.
 */
final class ReceivedRunnable implements Runnable {
	private final C2DMReceiverService service;

	ReceivedRunnable(C2DMReceiverService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// The application context outlives the service, so the toast stays valid after the service
		// stops.
		Toast.makeText(service.getApplicationContext(), R.string.c2dm_check_message, Toast.LENGTH_SHORT).show();
	}
}
