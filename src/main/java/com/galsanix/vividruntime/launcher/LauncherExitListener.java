package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.os.Process;

/**
 * The click listener that exits the application.
 */
final class LauncherExitListener implements DialogInterface.OnClickListener {
	
	/**
	 * The launcher.
	 */
	private Launcher launcher;
	
	/**
	 * Initializes an instance of the LauncherExitListener class.
	 * @param launcher
	 * 		A Launcher instance.
	 */
	LauncherExitListener(final Launcher launcher) {
		this.launcher = launcher;
	}

    public final void onClick(final DialogInterface dialog, final int which) {
    	// Finish first so the launcher's shutdown runs before the process is killed; the button
    	// pressed does not matter.
    	launcher.finishLauncher();
		Process.killProcess(Process.myPid());
    }
    
}
