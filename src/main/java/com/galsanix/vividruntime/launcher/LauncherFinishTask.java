package com.galsanix.vividruntime.launcher;

import java.util.TimerTask;

final class LauncherFinishTask extends TimerTask {

	/**
	 * A Launcher instance;
	 */
	private Launcher launcher;

	/**
	 * Initializes an instance of the LauncherFinishTask class.
	 * @param launcher
	 * 		A Launcher instance.
	 */
	LauncherFinishTask(final Launcher launcher) {
		this.launcher = launcher;
	}
	@Override
	public final void run() {
		// 終了処理中でなければ自身を終了する
		if (!launcher.isFinishing()) {
			launcher.finishLauncher();		
		}
	}

}
