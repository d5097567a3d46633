package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

final class LaunchIntentClickListener implements DialogInterface.OnClickListener {

	/**
	 * The Launcher instance.
	 */
	private Launcher launcher;

	/**
	 * The launch Intent.
	 */
	private Intent intent;
	
	/**
	 * Initializes an instance of the LaunchIntentClickListener class.
	 * @param launcher
	 * 		A Launcher instance.
	 * @param intent
	 * 		An intent to be launched when click the button.
	 */
	LaunchIntentClickListener(final Launcher launcher, final Intent intent) {
		this.launcher = launcher;
		this.intent = intent;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Re-enable notifications before finishing; a failed start is swallowed and the process is
		// killed regardless.
		launcher.enableShowNotification();
		launcher.finishLauncher();
		try {
			launcher.startActivity(this.intent);
		} catch (Exception e) {
		}
		Process.killProcess(Process.myPid());
	}

}
