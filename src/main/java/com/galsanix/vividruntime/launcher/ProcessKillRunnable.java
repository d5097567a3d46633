/*
 * Shuts the launcher down, then ends the app's own process if the launcher asks for that.
 */
package com.galsanix.vividruntime.launcher;

final class ProcessKillRunnable implements Runnable {
	private Launcher launcher;
	
	ProcessKillRunnable(Launcher launcher){
		this.launcher = launcher;
	}
	
	@Override
	public final void run() {
		launcher.shutdown();
		// shutdown runs first, so cleanup finishes before the process can be killed.
		if(launcher.killProcessOnExit) android.os.Process.killProcess(android.os.Process.myPid());
	}
}
