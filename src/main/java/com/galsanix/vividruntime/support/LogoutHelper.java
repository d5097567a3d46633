package com.galsanix.vividruntime.support;

import android.content.Context;
import android.webkit.CookieManager;

import com.galsanix.vividruntime.launcher.Launcher;

/**
 * Removes what a signed-in user leaves behind (cookies, the kept session values, the cached user
 * number) and then ends the game.
 */
public final class LogoutHelper {
	private final Context context;
	private final Launcher launcher;

	public LogoutHelper(Context context, Launcher launcher) {
		this.context = context;
		this.launcher = launcher;
	}

	public void run() {
		// Each step has its own try, so a failing cookie or file step never stops the preferences
		// from being cleared or the game from ending.
		try {
			CookieHelper.initialize(context);
			CookieManager.getInstance().removeAllCookie();
		} catch (Exception e) {
		}
		try {
			ServerRequest sr = new ServerRequest(null);
			// The session values are overwritten with empty text under the same key that readers
			// use; the files stay.
			sr.write("lsik", "", ServerRequest.getSecret());
			sr.write("lsik_gc", "", ServerRequest.getSecret());
		} catch (Exception e) {
		}
		RuntimeUtils.writeSecurePref(context, "local_lsik", "", "nvme0oda4tyu3gjs");
		RuntimeUtils.writeSecurePref(context, "userid", "", "CHANGE_ME_SECRET");
		// The launcher may be null; then only the stored data is cleared.
		if (launcher != null) {
			launcher.finish();
		}
	}
}
