/*
 * Drives ForegroundService through Robolectric's ServiceController and reads the results back from
 * its ShadowService. A start with the foreground action must post a notification, with its id,
 * ticker, text and tap target checked; a later background action on the same controller must stop
 * foreground mode; a sticky restart with a null intent must still return the sticky code.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.ggee.vividruntime.gg_1265.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {

	@Test
	public void foregroundPostsTheNotificationAndBackgroundTakesItDown() {
		// Launcher starts it with the FOREGROUND action; a missing title falls back to the app id
		Intent fg = new Intent(RuntimeEnvironment.getApplication(), ForegroundService.class)
				.setAction("com.ggee.FOREGROUND").putExtra("appid", "1265");
		// create() runs onCreate and startCommand(0, 1) runs onStartCommand with start id 1; the
		// later command reuses this controller, so both reach one service instance.
		ServiceController<ForegroundService> c = Robolectric.buildService(ForegroundService.class, fg).create().startCommand(0, 1);
		ShadowService s = shadowOf(c.get());
		Notification n = s.getLastForegroundNotification();
		assertEquals(R.string.application_name, s.getLastForegroundNotificationId());
		assertEquals("1265", n.tickerText);
		assertEquals("1265", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.galsanix.vividruntime.ticketloader.TicketLoader", tap.getComponent().getClassName());

		c.withIntent(new Intent("com.ggee.BACKGROUND")).startCommand(0, 2);
		// s is the shadow of that same instance, so it sees the stop.
		assertTrue(s.isForegroundStopped());
	}

	@Test
	public void stickyRestartWithoutAnIntentKeepsTheServiceRunning() {
		// After the process is killed the system restarts the sticky service with a null intent
		ForegroundService svc = Robolectric.buildService(ForegroundService.class).create().get();
		// 1 is Service.START_STICKY, so a null intent must be handled without throwing.
		assertEquals(1, svc.onStartCommand(null, 0, 1));
	}
}
