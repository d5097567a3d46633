package com.galsanix.vividruntime.launcher;

/**
 * One installed app, as AppRegistry reads it from the apps table.
 */
public final class AppInfo {
	/** App id (apps.id). */
	public String id;
	/** Title (apps.title). */
	public String title;
	/** Version name (apps.versionName). */
	public String version;
	/** Version code (apps.versionCode), as text. */
	public String versionCode;
	/** Icon path (apps.icon); "/res" stands for the RuntimeApps directory. */
	public String iconPath;
	/** The app's screen orientation, "portrait" or "landscape" (apps.orientation). */
	public String orientation;

	/**
	 * Package-private, so only launcher classes create it. Its fields stay null until AppRegistry
	 * fills them from a row.
	 */
	AppInfo() {
	}
}
