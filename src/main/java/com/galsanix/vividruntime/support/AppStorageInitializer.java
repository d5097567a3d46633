package com.galsanix.vividruntime.support;

import android.content.Context;

import com.galsanix.vividruntime.launcher.AppRegistry;

import java.io.File;

/**
 * First-run job (behind the "cleanapps" preference): removes what an earlier installation left
 * of the app under the root directory, and its registry entry, so the app starts clean.
 */
public final class AppStorageInitializer {
	private final Context context;
	private final String rootDirectory;

	public AppStorageInitializer(Context context, String rootDirectory) {
		this.context = context;
		this.rootDirectory = rootDirectory;
	}

	public void initialize(String appId) {
		// appId names a directory under the root. The registry entry is removed even when no
		// directory was there.
		File appDir = new File(rootDirectory, appId);
		if (appDir.exists()) {
			RuntimeUtils.deleteTree(appDir);
		}
		AppRegistry.removeApp(context, appId);
		// The root may not exist yet, so it is made again for later writes under it.
		new File(rootDirectory).mkdirs();
	}
}
