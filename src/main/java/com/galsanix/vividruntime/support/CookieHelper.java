package com.galsanix.vividruntime.support;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Cookie helpers over android.webkit.CookieManager. The sign-in session is the cookie
 * SESSION_COOKIE; its value is also kept in the encrypted preference "local_lsik", so a process
 * with its own cookie store (the download service) can set it again.
 */
public final class CookieHelper {
	/** Name of the sign-in session cookie. */
	private static final String SESSION_COOKIE = "session_key";
	/** Preference that keeps the session value, and its AES key. */
	private static final String SESSION_PREF = "local_lsik";
	private static final String SESSION_PREF_KEY = "nvme0oda4tyu3gjs";

	/**
	 * Makes sure the cookie store can be used: a CookieSyncManager exists and cookies are
	 * accepted.
	 */
	public static void initialize(Context context) {
		// getInstance throws until createInstance has been called, so the catch makes the
		// instance.
		try {
			CookieSyncManager.getInstance();
		} catch (Exception e) {
			CookieSyncManager.createInstance(context);
		}
		CookieManager.getInstance().setAcceptCookie(true);
	}

	/**
	 * Returns the session cookie of url as "name=value", or an empty string when url has none.
	 * @param sync           whether the store is synced first
	 * @param removeExpired  whether expired cookies are removed first
	 */
	public static String getCookie(Context context, String url, boolean sync, boolean removeExpired) {
		initialize(context);
		CookieManager cm = CookieManager.getInstance();
		if (sync) {
			CookieSyncManager.getInstance().sync();
		}
		if (removeExpired) {
			cm.removeExpiredCookie();
		}
		// Only the session cookie is returned: "a=1; session_key=xy" gives "session_key=xy".
		String value = findValue(cm.getCookie(url), SESSION_COOKIE);
		if (value == null) {
			return "";
		}
		return SESSION_COOKIE + "=" + value;
	}

	/**
	 * Copies every cookie of cookieUrl onto url.
	 */
	public static void applyCookies(String url, String cookieUrl) {
		CookieManager cm = CookieManager.getInstance();
		String cookies = cm.getCookie(cookieUrl);
		if (cookies == null) {
			return;
		}
		// The store lists cookies as "a=1; b=2". Each pair is set on url alone, so path or expiry
		// attributes are not copied.
		String[] parts = cookies.split(";");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() > 0) {
				cm.setCookie(url, part);
			}
		}
	}

	/**
	 * Sets the session cookie of url to the given session value (one kept in "local_lsik").
	 */
	public static void copyCookie(String url, String sessionValue) {
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		cm.setCookie(url, SESSION_COOKIE + "=" + sessionValue);
		// Synced at once, so the cookie is written out without waiting for the periodic sync.
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Gives url a session cookie from the value kept in "local_lsik" when url has none yet.
	 * Nothing is set when no value is kept.
	 */
	public static void createCookie(Context context, String url, boolean sync, boolean removeExpired) {
		// An existing session cookie is never replaced by the kept value.
		if (getCookie(context, url, sync, removeExpired).length() > 0) {
			return;
		}
		String value = RuntimeUtils.readSecurePref(context, SESSION_PREF, SESSION_PREF_KEY);
		// An empty value is not set, so url never gets a bare "session_key=".
		if (value.length() > 0) {
			copyCookie(url, value);
		}
	}

	/**
	 * Keeps the session value of a Set-Cookie header in "local_lsik". Other cookies are left to
	 * the cookie store.
	 */
	public static void storeSetCookie(Context context, String setCookie) {
		if (context == null || setCookie == null) {
			return;
		}
		// In a header, attributes follow the pair: "session_key=ab; Path=/; HttpOnly" gives "ab".
		// HttpOnly has no '=' and is skipped.
		String value = findValue(setCookie, SESSION_COOKIE);
		if (value != null) {
			RuntimeUtils.writeSecurePref(context, SESSION_PREF, value, SESSION_PREF_KEY);
		}
	}

	/**
	 * Returns the session value in the cookies of cookieUrl, else in those of url, else an empty
	 * string.
	 */
	public static String getCookieValue(String cookieUrl, String url) {
		CookieManager cm = CookieManager.getInstance();
		// cookieUrl is read first, so its session wins when both hold one.
		String value = findValue(cm.getCookie(cookieUrl), SESSION_COOKIE);
		if (value == null) {
			value = findValue(cm.getCookie(url), SESSION_COOKIE);
		}
		return value == null ? "" : value;
	}

	/**
	 * Value of the cookie name in a "a=b; c=d" list or a Set-Cookie header, or null.
	 */
	private static String findValue(String cookies, String name) {
		if (cookies == null) {
			return null;
		}
		String[] parts = cookies.split(";");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			int eq = part.indexOf('=');
			// eq > 0 skips parts with no '=' and parts with no name, such as "=x". The name must
			// match exactly, case included, and the first match wins.
			if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
				// "session_key=" yields an empty string, not null. getCookie then returns
				// "session_key=" and storeSetCookie keeps the empty value.
				return part.substring(eq + 1).trim();
			}
		}
		return null;
	}
}
