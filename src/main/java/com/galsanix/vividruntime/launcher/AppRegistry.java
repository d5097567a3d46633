package com.galsanix.vividruntime.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsanix.vividruntime.support.RuntimeUtils;

import java.io.File;

/**
 * The registry of installed apps, over AppDatabaseHelper's tables: apps (one row an installed
 * app) and dl_failed (downloads that failed).
 */
public final class AppRegistry {
	private static final String DATABASE_NAME = "rpkapps.db";

	/**
	 * Name of the registry's database, for AppDatabaseHelper.
	 */
	public static String getRegistry(Context context) {
		// The name does not depend on the context, so every caller opens the same database file.
		return DATABASE_NAME;
	}

	/**
	 * Creates the registry's tables (or brings them to the current schema).
	 */
	public static void init(Context context) {
		AppDatabaseHelper helper = new AppDatabaseHelper(context, getRegistry(context));
		try {
			// Opening for writing makes the helper create or upgrade the tables. The handle is not
			// kept and is closed in the finally block.
			helper.getWritableDatabase();
		} finally {
			helper.close();
		}
	}

	/**
	 * Returns the installed app with the given id, or null.
	 */
	public static AppInfo getAppInfo(Context context, String appId) {
		// Position 0 is the first row whose id equals appId, in id order.
		return findApp(context, "id=?", new String[] { appId }, 0);
	}

	/**
	 * Returns the installed app at index (apps ordered by id), or null.
	 */
	public static AppInfo getAppInfo(Context context, int index) {
		// With no selection, index walks all rows in id order. A negative index, or one past the
		// last row, makes moveToPosition fail, so the result is null.
		return findApp(context, null, null, index);
	}

	/**
	 * The app at position of the apps that match the selection (ordered by id), or null.
	 */
	private static AppInfo findApp(Context context, String selection, String[] args, int position) {
		AppDatabaseHelper helper = new AppDatabaseHelper(context, getRegistry(context));
		try {
			// Null columns fetch every column, since toAppInfo reads six of them.
			Cursor c = helper.getReadableDatabase().query("apps", null, selection, args, null, null, "id");
			try {
				return c.moveToPosition(position) ? toAppInfo(c) : null;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			// Any failure, such as a missing table or column, reads as "no such app", so
			// isInstalled returns false.
			return null;
		} finally {
			helper.close();
		}
	}

	/**
	 * Number of installed apps.
	 */
	public static int getAppCount(Context context) {
		AppDatabaseHelper helper = new AppDatabaseHelper(context, getRegistry(context));
		try {
			// Only the id column is fetched, since only the row count is used.
			Cursor c = helper.getReadableDatabase().query("apps", new String[] { "id" }, null, null, null, null, null);
			try {
				return c.getCount();
			} finally {
				c.close();
			}
		} catch (Exception e) {
			// A failed query counts as zero apps rather than throwing.
			return 0;
		} finally {
			helper.close();
		}
	}

	/**
	 * Whether the app is in the registry.
	 */
	public static boolean isInstalled(Context context, String appId) {
		return getAppInfo(context, appId) != null;
	}

	/**
	 * Whether the app's directory exists under the root directory.
	 */
	public static boolean hasAppData(Context context, String appId, String rootDirectory) {
		// Only the directory is checked, not the registry row. A plain file with the app's name
		// does not count.
		return new File(rootDirectory, appId).isDirectory();
	}

	/**
	 * Registers an app that was installed under rootDirectory/id. Version name, icon, executable
	 * and screen settings come from the app's config.xml (attributes of its application
	 * element).
	 */
	public static void addApp(Context context, String rootDirectory, String id, String title, String developer, String versionCode) {
		// For example, rootDirectory "/sdcard/X" and id "a1" give "/sdcard/X/a1/config.xml".
		String config = rootDirectory + "/" + id + "/config.xml";
		String versionName = RuntimeUtils.readXmlAttribute(config, "application", "version");
		String icon = RuntimeUtils.readXmlAttribute(config, "application", "icon");
		String appexe = RuntimeUtils.readXmlAttribute(config, "application", "appexe");
		String orientation = RuntimeUtils.readXmlAttribute(config, "application", "orientation");
		// An empty or missing attribute falls back to "icon.png", and an empty orientation to
		// "portrait".
		if (icon == null || icon.length() == 0) {
			icon = "icon.png";
		}
		if (orientation == null || orientation.length() == 0) {
			orientation = "portrait";
		}

		// The icon is stored with "/res" in place of the RuntimeApps directory.
		String iconPath = rootDirectory + "/" + id + "/" + icon;
		// With appsRoot "/sdcard/RuntimeApps", the path "/sdcard/RuntimeApps/a1/icon.png" is
		// stored as "/res/a1/icon.png". Paths outside that directory are stored unchanged.
		String appsRoot = Launcher.getResourceDir();
		if (iconPath.startsWith(appsRoot)) {
			iconPath = "/res" + iconPath.substring(appsRoot.length());
		}

		// Null text becomes "". Only fixedsize and aspect are stored exactly as read, which can be
		// null.
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("title", title == null ? "" : title);
		values.put("developer", developer == null ? "" : developer);
		values.put("versionCode", versionCode == null ? "" : versionCode);
		values.put("versionName", versionName == null ? "" : versionName);
		values.put("icon", iconPath);
		// Each registration starts with zero play time, and installtime is set to now.
		values.put("playtime", 0);
		values.put("appexe", appexe == null ? "" : appexe);
		values.put("orientation", orientation);
		values.put("fixedsize", RuntimeUtils.readXmlAttribute(config, "application", "fixedsize"));
		values.put("aspect", RuntimeUtils.readXmlAttribute(config, "application", "aspect"));
		values.put("installtime", System.currentTimeMillis());

		AppDatabaseHelper helper = new AppDatabaseHelper(context, getRegistry(context));
		try {
			// If the row conflicts with an existing one, the old row is replaced whole, so
			// playtime and installtime start over. A database failure here reaches the caller.
			helper.getWritableDatabase().insertWithOnConflict("apps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			helper.close();
		}
	}

	/**
	 * Removes the app from the registry.
	 */
	public static void removeApp(Context context, String appId) {
		AppDatabaseHelper helper = new AppDatabaseHelper(context, getRegistry(context));
		try {
			// Only the registry row is deleted; the app's files under the root directory stay.
			helper.getWritableDatabase().delete("apps", "id=?", new String[] { appId });
		} finally {
			helper.close();
		}
	}

	/**
	 * Records a failed download in dl_failed (one row an app); size is in kilobytes.
	 */
	public static void reportError(Context context, String appId, String title, String developer, String buildNo, int size, String mode) {
		ContentValues values = new ContentValues();
		values.put("id", appId);
		values.put("title", title == null ? "" : title);
		values.put("developer", developer == null ? "" : developer);
		values.put("buildno", buildNo == null ? "" : buildNo);
		values.put("size", size);
		// The mode is stored as given and may be null.
		values.put("arg1", mode);

		AppDatabaseHelper helper = new AppDatabaseHelper(context, getRegistry(context));
		try {
			// Failures are swallowed, so recording an error never throws to the caller. A
			// conflicting row is replaced.
			helper.getWritableDatabase().insertWithOnConflict("dl_failed", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
		} finally {
			helper.close();
		}
	}

	/**
	 * getColumnIndexOrThrow throws if a column is missing; findApp's catch then returns null.
	 */
	private static AppInfo toAppInfo(Cursor c) {
		AppInfo info = new AppInfo();
		info.id = c.getString(c.getColumnIndexOrThrow("id"));
		info.title = c.getString(c.getColumnIndexOrThrow("title"));
		info.version = c.getString(c.getColumnIndexOrThrow("versionName"));
		info.versionCode = c.getString(c.getColumnIndexOrThrow("versionCode"));
		info.iconPath = c.getString(c.getColumnIndexOrThrow("icon"));
		info.orientation = c.getString(c.getColumnIndexOrThrow("orientation"));
		return info;
	}
}
