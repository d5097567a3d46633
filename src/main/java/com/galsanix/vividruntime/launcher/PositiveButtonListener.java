package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

/**
 * "Yes" of the update prompt: the update is made by the ticket loader, so the launcher hands over
 * to it (message 7).
 */
final class PositiveButtonListener implements DialogInterface.OnClickListener {
	final LauncherHandler host;

	PositiveButtonListener(LauncherHandler host){
		this.host = host;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// sendMessage only queues message 7, so the hand-over runs after this click returns.
		host.sendMessage(host.obtainMessage(7, null));
	}
}
