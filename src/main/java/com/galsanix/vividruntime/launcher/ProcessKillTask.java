package com.galsanix.vividruntime.launcher;

import android.os.Process;

import java.util.TimerTask;

/**
 * A TimerTask that kills the own process.
 */
final class ProcessKillTask extends TimerTask {

	/**
	 * A Launcher instance.
	 */
	@SuppressWarnings("unused")
	private Launcher launcher;

	/**
	 * Initializes an instance of the ProcessKillTask class.
	 * @param launcher
	 * 		A Launcher instance.
	 */
	ProcessKillTask(final Launcher launcher) {
		this.launcher = launcher;
	}
	
	@Override
	public final void run() {
		// Ends the process when the timer fires; no cleanup runs after this.
		Process.killProcess(Process.myPid());
	}

}
