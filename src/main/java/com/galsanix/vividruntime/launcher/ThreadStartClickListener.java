/*
 * When any dialog button is clicked, starts a new thread that runs a MessageSendTask.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

final class ThreadStartClickListener implements DialogInterface.OnClickListener {
	final LauncherHandler host;
	
	ThreadStartClickListener(LauncherHandler host){
		this.host = host;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The task runs on a separate thread, so its work never blocks the UI thread that delivers
		// the click.
		new Thread(new MessageSendTask(this)).start();
	}
}
