/*
 * Runs push intents through the receiver that the manifest declares and the service it starts,
 * then checks the registration id kept in secure preferences and the notification that a message
 * produces. deliver resolves the receiver from the intent, calls it directly, takes the service
 * intent it started, builds and runs that service, and drains the main looper so that posted
 * toasts and notifications appear. push builds intents with the app's category, and registration
 * and notifications read back the two results. Each test feeds a sequence of intents and checks
 * state after every step, so the order of steps within a test matters.
 */
package com.galsanix.vividruntime.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.galsanix.vividruntime.launcher.C2DMReceiverService;
import com.galsanix.vividruntime.launcher.IntentReceiverActivity;
import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {
	/**
	 * The Robolectric application is the context for delivery, for preference reads and for system
	 * services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Delivers the push intent as the system does: to the receiver that the manifest names for it
	 * (Robolectric does not register manifest receivers here); the started service handles it.
	 */
	private C2DMReceiverService deliver(Intent intent) throws Exception {
		List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver must match the action and category; a wrong filter fails here
		// instead of silently delivering nothing.
		assertEquals(1, found.size());
		((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
		// getNextStartedService takes the oldest recorded started-service intent, and the receiver
		// must have started C2DMReceiverService.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(C2DMReceiverService.class.getName(), started.getComponent().getClassName());
		// create runs onCreate, and onHandleIntent is then called directly on the test thread, so
		// the handling finishes before deliver returns.
		C2DMReceiverService service = Robolectric.buildService(C2DMReceiverService.class, started).create().get();
		service.onHandleIntent(started);
		// Idling the main looper runs what the service posted to the main thread, such as the
		// toast that messageShowsTheNotification reads.
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	private static Intent push(String action, String key, String value) {
		// The category must be the app's package for the receiver's filter to match; one extra
		// carries the payload.
		return new Intent(action).addCategory("com.ggee.vividruntime.gg_1265").putExtra(key, value);
	}

	private String registration() {
		// Reads with the same key the receiver writes with; an empty string means the id was
		// cleared or never set.
		return RuntimeUtils.readSecurePref(app, "registration_dm", "uowi3ujlsadf43fj");
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void registrationStoresTheIdAndUnregistrationOrErrorClearsIt() throws Exception {
		String reg = "com.google.android.c2dm.intent.REGISTRATION";
		deliver(push(reg, "registration_id", "REG-1"));
		assertEquals("REG-1", registration());
		deliver(push(reg, "error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("", registration());
		deliver(push(reg, "registration_id", "REG-2"));
		assertEquals("REG-2", registration());
		deliver(push(reg, "unregistered", "com.ggee.vividruntime.gg_1265"));
		assertEquals("", registration());
	}

	@Test
	public void messageShowsTheNotification() throws Exception {
		// The value of ggee_info_key becomes the notification's ticker text.
		deliver(push("com.google.android.c2dm.intent.RECEIVE", "ggee_info_key", "New stage"));
		assertEquals(app.getString(R.string.c2dm_check_message), ShadowToast.getTextOfLatestToast());
		// The notification id is R.string.c2dm_check_message, the same resource whose text the
		// toast shows.
		Notification n = shadowOf(notifications()).getNotification(R.string.c2dm_check_message);
		assertEquals("New stage", n.tickerText.toString());
		// Auto-cancel removes the notification once it is tapped.
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// the ticket app's package does not hold the Launcher, so the notification opens the ticket app
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.galsanix.vividruntime.ticketloader.TicketLoader", open.getComponent().getClassName());
	}

	@Test
	public void messageInTheLauncherPackageOpensIntentReceiverActivity() throws Exception {
		// A message without ggee_info_key posts no notification, as the next assert checks; the
		// returned service is reused to call onMessage directly.
		C2DMReceiverService service = deliver(push("com.google.android.c2dm.intent.RECEIVE", "other", "x"));
		assertEquals(0, shadowOf(notifications()).size());
		// Reporting the launcher package makes the notification open IntentReceiverActivity
		// instead of the ticket loader.
		final Context launcherApp = new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.galsanix.vividruntime.launcher";
			}
		};
		// The outer wrapper hands out launcherApp as its application context, and the notification
		// target follows that context's package name.
		service.onMessage(new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				return launcherApp;
			}
		}, push("com.google.android.c2dm.intent.RECEIVE", "ggee_info_key", "Hi"));
		Notification n = shadowOf(notifications()).getNotification(R.string.c2dm_check_message);
		assertEquals(IntentReceiverActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
