package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

final class LauncherCallbackClickListener implements DialogInterface.OnClickListener {

	/**
	 * A Launcher instance.
	 */
	private Launcher launcher;
	
	/**
	 * Initializes an instance of the LauncherCallbackClickListener class.
	 * @param launcher
	 * 		A Launcher instance.
	 */
	LauncherCallbackClickListener(final Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Only re-enables notifications; the launcher keeps running.
		launcher.enableShowNotification();
	}

}
