package com.galsanix.vividruntime.launcher;

import android.os.Environment;

/**
 * Fixed settings of the runtime: its directories and the user-agent template.
 */
public final class AppConfig {
	/** The runtime's directory on external storage (RuntimeApps), with a trailing separator. */
	public static final String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps/";

	/**
	 * Where a package is downloaded to and installed from: the runtime's directory, which the
	 * download's starters create.
	 */
	public static final String downloadDir = appDir;

	/**
	 * User-agent of the runtime's web views and requests. %HASH_IMEI% and %HASH_IMSI% are
	 * replaced with RuntimeUtils.getImeiParam() and getImsiParam().
	 */
	public static final String userAgent = "Mozilla/5.0 (Linux; U; Android) AppleWebKit (KHTML, like Gecko) Mobile VIVIDRuntime/1.0 (%HASH_IMEI%; %HASH_IMSI%)";
}
