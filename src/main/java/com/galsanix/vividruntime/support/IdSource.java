package com.galsanix.vividruntime.support;

/**
 * Where RuntimeUtils.getDeviceId took the device id from.
 */
enum IdSource {
	/**
	 * Reordering these changes ordinal() values; keep the order if anything relies on them.
	 */
	NONE,
	IMEI,
	WIFIMAC
}
