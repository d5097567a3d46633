/*
 * Exercises AppRegistry against Robolectric's database and external storage. install writes a
 * config.xml under RuntimeApps/<id> and registers the app, removing any earlier row first, so a
 * second install of the same id replaces the first. The tests then check lookups by id and by
 * index, the count, the content provider, the records of failed downloads and the upgrade of a
 * version-1 database. The database is reached both through AppRegistry and directly through
 * AppDatabaseHelper, using the name that getRegistry returns.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRegistryTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Root of the unpacked apps; addApp and hasAppData are given this path.
	 */
	private final String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps";

	/** Installs an app as PackageTask does once the engine has unpacked it under root/id. */
	private void install(String id, String title, String versionCode) throws Exception {
		File dir = new File(root, id);
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "config.xml"));
		// addApp reads version, icon and appexe from this config.xml; title, developer and
		// versionCode come from its arguments.
		w.write("<?xml version=\"1.0\"?><widget><application version=\"1.2\" icon=\"img/i.png\" appexe=\"main.bin\"/></widget>");
		w.close();
		// Removing first keeps one row per id when install runs again for the same id.
		AppRegistry.removeApp(ctx, id);
		AppRegistry.addApp(ctx, root, id, title, "dev", versionCode);
	}

	@Test
	public void addFindCountRemoveAsPackageTaskAndTicketLoader() throws Exception {
		install("1265", "Game", "7");
		install("1265", "Game", "8"); // the update replaces the row
		AppInfo ai = AppRegistry.getAppInfo(ctx, "1265");
		assertEquals("Game", ai.title);
		assertEquals("1.2", ai.version);
		assertEquals("8", ai.versionCode);
		// The icon path is /res/ plus the id plus the icon attribute: "/res/1265/" followed by
		// "img/i.png".
		assertEquals("/res/1265/img/i.png", ai.iconPath);
		assertEquals(1, AppRegistry.getAppCount(ctx));
		assertEquals("1265", AppRegistry.getAppInfo(ctx, 0).id);
		// Index lookup is zero-based; with one app, index 1 gives null and does not throw.
		assertNull(AppRegistry.getAppInfo(ctx, 1));
		assertTrue(AppRegistry.isInstalled(ctx, "1265"));
		// True here because root/1265 holds the config.xml that install wrote.
		assertTrue(AppRegistry.hasAppData(ctx, "1265", root));

		AppRegistry.removeApp(ctx, "1265");
		assertFalse(AppRegistry.isInstalled(ctx, "1265"));
		assertEquals(0, AppRegistry.getAppCount(ctx));
		assertNull(AppRegistry.getAppInfo(ctx, "1265"));
	}

	@Test
	public void providerListsTheInstalledApps() throws Exception {
		install("1265", "Game", "1");
		install("2001", "Other", "3");
		// Queries through the provider's authority; sorting by id puts 1265 before 2001, so the
		// second row's title is Other.
		Cursor c = ctx.getContentResolver().query(Uri.parse("content://com.ggee.vividruntime/apps"),
				new String[] { "id", "title" }, null, null, "id");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("1265", c.getString(0));
		c.moveToNext();
		assertEquals("Other", c.getString(1));
		c.close();
		// An unknown path gives a null cursor and does not throw.
		assertNull(ctx.getContentResolver().query(Uri.parse("content://com.ggee.vividruntime/other"), null, null, null, null));
	}

	@Test
	public void failedDownloadIsKeptOneRowAnApp() {
		AppRegistry.reportError(ctx, "1265", "Game", "dev", "5", 10, "install");
		// The second report for the same id replaces the first, so the one row holds buildno 6,
		// size 20 and arg1 update.
		AppRegistry.reportError(ctx, "1265", "Game", "dev", "6", 20, "update");
		// The helper is opened under the registry's name so dl_failed can be read directly.
		AppDatabaseHelper helper = new AppDatabaseHelper(ctx, AppRegistry.getRegistry(ctx));
		Cursor c = helper.getReadableDatabase().query("dl_failed", new String[] { "buildno", "size", "arg1" }, null, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("6", c.getString(0));
		assertEquals(20, c.getInt(1));
		assertEquals("update", c.getString(2));
		c.close();
		helper.close();
	}

	@Test
	public void versionOneDatabaseIsUpgraded() throws Exception {
		// Creates the database file under the registry's name at version 1 before AppRegistry
		// opens it, so the helper's upgrade runs on first access.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath(AppRegistry.getRegistry(ctx)), null);
		// This version-1 apps table has no installtime column, so the install below succeeds only
		// once the upgrade has added it.
		old.execSQL("create table apps (id text primary key, title text not null, developer text not null, versionCode text not null, versionName text not null, icon text not null, playtime integer, appexe text not null, orientation text, fixedsize text, aspect text);");
		old.execSQL("create table dl_failed (id text primary key, title text not null, developer text not null, buildno text not null, size integer, arg1 text);");
		old.setVersion(1);
		old.close();

		install("1265", "Game", "1"); // writes installtime
		assertTrue(AppRegistry.isInstalled(ctx, "1265"));
		AppDatabaseHelper helper = new AppDatabaseHelper(ctx, AppRegistry.getRegistry(ctx));
		// The version-1 schema has no jacket table; this insert succeeding shows that the upgrade
		// created it.
		helper.getWritableDatabase().execSQL("insert into jacket (id, state) values (?, ?)", new Object[] { "1265", 1 });
		helper.close();
	}
}
