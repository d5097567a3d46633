/*
 * Shows a long toast with the version-update message, using the application context of the
 * UpdateChecker's launcher; it must run on a thread with a Looper, as Toast requires.
 */
package com.galsanix.vividruntime.launcher;

import android.widget.Toast;

import com.ggee.vividruntime.gg_1265.R;

final class UpdateNotifyRunnable implements Runnable {
	
	private UpdateChecker owner;
	
	UpdateNotifyRunnable(final UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Toast toast = Toast.makeText(owner.launcher.getApplicationContext(), owner.launcher.getApplicationContext().getString(R.string.Main_rpk_versionup_msg), Toast.LENGTH_LONG);
		toast.show();
	}

}
