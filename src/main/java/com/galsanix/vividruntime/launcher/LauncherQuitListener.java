package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.os.Process;

final class LauncherQuitListener implements DialogInterface.OnClickListener {

	/**
	 * A Launcher instance.
	 */
	private Launcher launcher;

	/**
	 * Initializes an instance of the LauncherQuitListener class.
	 * @param launcher
	 * 		A Launcher instance.
	 */
	LauncherQuitListener(final Launcher launcher) {
		this.launcher = launcher;
	}
	
    public final void onClick(final DialogInterface dialog, final int which) {
    	// Finish before killing the process; the button pressed does not matter.
    	launcher.finishLauncher();
    	Process.killProcess(Process.myPid());
    }
    
}
