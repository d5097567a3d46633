/*
 * Checks LauncherShortcut, the activity that answers the create-shortcut request. With one
 * registered game it offers one row. Its result names the game, carries a 72 by 72 icon made from
 * the game's icon.png, and holds an intent that the manifest routes to IntentReceiverActivity.
 * That activity then opens GameMenuActivity for the app id. With no games the picker offers one
 * error row that cancels.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;

import com.galsanix.vividruntime.ticketloader.TicketLoaderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

	private static LauncherShortcut picker() {
		return Robolectric.buildActivity(LauncherShortcut.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
	}

	@Test
	public void pickerReturnsAShortcutThatOpensTheGameMenu() throws Exception {
		// The game's files go under TicketLoaderUtils.getStoragePath, with storage reported as
		// mounted. The app is registered there with id 1265.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		File dir = new File(TicketLoaderUtils.getStoragePath(), "1265");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "icon.png"))) {
			// A 96 by 144 image is written, so the expected 72 by 72 icon shows it is scaled to a
			// fixed square rather than passed through.
			Bitmap.createBitmap(96, 144, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AppRegistry.addApp(context, TicketLoaderUtils.getStoragePath(), "1265", "Game", "Dev", "3");

		LauncherShortcut picker = picker();
		ListView list = picker.getListView();
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("Game", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Bitmap icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		assertEquals(72, icon.getWidth());
		assertEquals(72, icon.getHeight());

		// The home screen starts the shortcut: the manifest sends it to IntentReceiverActivity,
		// which opens the game menu for the app.
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// Robolectric resolves the intent against the manifest but does not start it. The class is
		// therefore set by hand and the activity built directly.
		ResolveInfo target = context.getPackageManager().resolveActivity(shortcut, 0);
		assertEquals(IntentReceiverActivity.class.getName(), target.activityInfo.name);
		shortcut.setClassName(context, target.activityInfo.name);
		IntentReceiverActivity receiver = Robolectric.buildActivity(IntentReceiverActivity.class, shortcut).setup().get();
		// The menu is started for a result, so it is read from the started-for-result queue.
		Intent menu = shadowOf(receiver).getNextStartedActivityForResult().intent;
		assertEquals(GameMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("1265", menu.getStringExtra("appid"));
	}

	@Test
	public void withNoAppsThePickerOffersOnlyTheErrorRowWhichCancels() {
		LauncherShortcut picker = picker();
		ListView list = picker.getListView();
		// An empty registry still yields one row. Clicking it sets RESULT_CANCELED with no result
		// intent.
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertNull(shadowOf(picker).getResultIntent());
	}
}
