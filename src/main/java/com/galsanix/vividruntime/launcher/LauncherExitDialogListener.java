package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.os.Process;

final class LauncherExitDialogListener implements DialogInterface.OnClickListener {

	/**
	 * Hold a Launcher instance.
	 */
	private Launcher launcher;

	/**
	 * Initializes an instance of the LauncherExitDialogListener class.
	 * @param launcher
	 * 		A Launcher instance.
	 */
	LauncherExitDialogListener(final Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Finish before killing the process; after killProcess nothing else in this process runs.
		launcher.finishLauncher();
		Process.killProcess(Process.myPid());
	}

}
