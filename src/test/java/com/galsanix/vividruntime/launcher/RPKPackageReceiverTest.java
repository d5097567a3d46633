/*
 * Checks the receiver of the servicecheck broadcast when no download service is running. It should
 * cancel the install notification named in the intent and toast an install error with the game
 * title. The notification is posted first under the same id the intent carries. The receiver the
 * manifest declares is then built by reflection and called directly.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.ggee.vividruntime.gg_1265.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RPKPackageReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void servicecheckWithoutTheServiceCancelsTheInstallNotification() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(R.string.install_StartMessage, new Notification()); // DownloadService's install notification
		// the broadcast DownloadService's notification sends when tapped, delivered to the receiver
		// the manifest names for it (Robolectric does not deliver to manifest receivers itself)
		Intent it = new Intent("android.intent.action.vividruntime.servicecheck")
				.putExtra("appid", "1265").putExtra("title", "Game")
				.putExtra("install_notification_id", R.string.install_StartMessage);
		// Exactly one manifest receiver must match the action; none or several fails here, before
		// anything is called.
		List<ResolveInfo> r = app.getPackageManager().queryBroadcastReceivers(it, 0);
		assertEquals(1, r.size());
		((BroadcastReceiver) Class.forName(r.get(0).activityInfo.name).newInstance()).onReceive(app, it);
		// Idling runs anything the receiver posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		// The notification id is the string resource id, the same value as the
		// install_notification_id extra.
		assertNull(shadowOf(nm).getNotification(R.string.install_StartMessage));
		assertEquals(app.getString(R.string.install_error, "Game"), ShadowToast.getTextOfLatestToast());
	}
}
