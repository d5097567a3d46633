package com.galsanix.vividruntime.launcher;

import android.content.res.Configuration;

/**
 * Key handler for devices with a slide-out game pad: reports whether the pad is hidden.
 */
final class XperiaKeyHandler extends DeviceKeyHandler {

	XperiaKeyHandler(final KeyHandler keyhandler) {
		super(keyhandler);
	}

	@Override
	public int handleConfiguration(final Configuration configuration) {
		// Passes on Configuration's constants unchanged: 0 undefined, 1 pad shown, 2 pad hidden.
		return configuration.navigationHidden;
	}
}
