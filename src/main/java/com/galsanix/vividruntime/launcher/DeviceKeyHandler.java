/*
 * Default device key hook that KeyHandler delegates to: it answers 1 for any configuration and
 * does nothing with key events, leaving subclasses to override both.
 */
package com.galsanix.vividruntime.launcher;

import android.content.res.Configuration;
import android.view.KeyEvent;

class DeviceKeyHandler {
	private KeyHandler owner;

	DeviceKeyHandler(final KeyHandler keyhandler) {
		this.owner = keyhandler;
	}

	public int handleConfiguration(final Configuration configuration) {
		return 1;
	}

	public void handleKeyEvent(final KeyEvent keyEvent) {
	}
}
