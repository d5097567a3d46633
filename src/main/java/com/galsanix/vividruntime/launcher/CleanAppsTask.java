/*
 * Runs launcher startup work off the UI thread. On first setup it runs AppStorageInitializer for
 * the app id once, guarded by a secure preference flag, then sends message 4 so LauncherHandler
 * shows the version-check dialog, and prepares directories. It ends by sending message 1, which
 * closes that dialog and starts a download when the app isn't up to date.
 */
package com.galsanix.vividruntime.launcher;

import com.galsanix.vividruntime.support.AppStorageInitializer;
import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

final class CleanAppsTask implements Runnable {
	
	/**
	 * Hold the launcher instance.
	 */
	private Launcher launcher;

	/**
	 * Initializes an instance of the CleanAppsTask class.
	 * @param launcher
	 * 		A Launcher instance.
	 */
	CleanAppsTask(final Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void run() {
		if (launcher.setupRequired) {
			// 初回のみアプリを削除する
    		try {
    			String cleanedFlag = RuntimeUtils.readSecurePref(launcher.getApplicationContext(), "cleanapps", "uowi3ujlsadf43fj");
    			// An empty read means the flag was never written. The flag is written before
    			// initializing, so a failing initialize is not retried on a later start.
    			if (cleanedFlag.length() == 0) {
    				RuntimeUtils.writeSecurePref(this.launcher.getApplicationContext(), "cleanapps", "true", "uowi3ujlsadf43fj");
    				if("ap.service.example".equals("ap.service.example")){
    					final AppStorageInitializer cleaner = new AppStorageInitializer(launcher.getApplicationContext(), Launcher.getRootDirectory());
    					cleaner.initialize(launcher.getString(R.string.AppId));	
    				}
				}
    		} catch (Exception e) {}

    		launcher.getApplicationContext();
        	// Posted before setupDirectories, so the spinner is visible while the directories are
        	// prepared.
        	launcher.handler.sendMessage(launcher.handler.obtainMessage(4, null));

    		// On failure message 1 is never sent, so the dialog stays open and no download starts.
    		if (!launcher.setupDirectories()) {
    			return;
    		}
    	}

        launcher.handler.sendMessage(launcher.handler.obtainMessage(1, null));
	}

}
