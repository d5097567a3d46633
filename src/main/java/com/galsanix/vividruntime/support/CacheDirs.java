package com.galsanix.vividruntime.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The second place where RuntimeUtils keeps its encrypted preferences, outside the app's
 * shared_prefs: a directory in the app's external cache (or its internal cache when there is no
 * external storage).
 */
public final class CacheDirs {

	/**
	 * The directory kept for name.
	 */
	public static File resolve(String name, Context context) {
		// getExternalCacheDir is null without usable external storage; the internal cache is used
		// then.
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		return new File(base, name);
	}

	/**
	 * The preferences kept in the directory for name; null when the directory cannot be made.
	 */
	public static SharedPreferences getPreferences(String name, Context context) {
		File dir = resolve(name, context);
		// An existing directory is used as is; mkdirs is tried only when it is missing.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return context.getSharedPreferences(new File(dir, "prefs.xml"), Context.MODE_PRIVATE);
	}
}
