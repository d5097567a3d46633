/*
 * Chooses a device-specific key handler once, at construction, and passes configuration changes
 * and key events to it. Only a device that lists the xperiaplaycertified shared library gets an
 * XperiaKeyHandler; elsewhere impl stays null and both calls do nothing.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.KeyEvent;

public final class KeyHandler {

	private Context context = null;
	private DeviceKeyHandler impl = null;

	KeyHandler(final Context context) {
		this.context = context;

		// If querying the package manager fails, impl stays null, just as on a device without the
		// library.
		try {
			final PackageManager packageManager = context.getPackageManager();
			for (final String libraryName : packageManager.getSystemSharedLibraryNames()) {
				if (libraryName.equals("xperiaplaycertified")) {
					this.impl = new XperiaKeyHandler(this);
					return;
				}
			}
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Returns the handler's answer, or 1 when there is no handler or it throws.
	 */
	public final int configure(final Configuration configuration) {
		try {
			if (this.impl != null) {
				return this.impl.handleConfiguration(configuration);
			}
		} catch (Exception exception) {
			return 1;
		}
		return 1;
	}

	public final void dispatchKey(final KeyEvent keyEvent) {
		try {
			if (this.impl != null) {
				this.impl.handleKeyEvent(keyEvent);
			}
		} catch (Exception exception) {
			return;
		}
	}
}
