/*
 * Runs Launcher against the ShadowRuntime stub, which logs each engine call and keeps the last app
 * id and arguments. start() builds the activity with the intent TicketLoader uses and fires the
 * surface callbacks by hand, since Robolectric creates no surface. Tests then send touches, keys,
 * broadcasts and timer ticks, and read the stub's log, toasts, dialogs and started intents. setUp
 * resets the stub and creates root/1265, so the game data is found; time moves only through
 * idle().
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.galsanix.vividruntime.stubs.ShadowRuntime;
import com.galsanix.vividruntime.ticketloader.TicketLoader;
import com.galsanix.vividruntime.ticketloader.TicketLoaderUtils;
import com.ggee.vividruntime.gg_1265.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private File root;

	@Before
	public void setUp() {
		ShadowRuntime.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same path goes into the intent as rootdirectory.
		root = new File(TicketLoaderUtils.getStoragePath());
		new File(root, "1265").mkdirs();
	}

	/** The intent TicketLoader.launchGame (loader message 10) starts the game with. */
	private Intent gameIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(RuntimeEnvironment.getApplication(), Launcher.class.getName());
		intent.putExtra("appid", "1265");
		intent.putExtra("url_ggee", "http://api.portal.example/st/am/install/?mkt=5&ticketType=am&applicationId=1265");
		intent.putExtra("package_ggee", "com.ggee.gamecenterglobal com.ggee.gamecenterglobal.GGeeGamecenter");
		intent.putExtra("rootdirectory", root.getPath());
		intent.putExtra("cookie_url", "https://api.portal.example/app/gs/1.0.0/");
		intent.putExtra("arguments", new String[0]);
		intent.putExtra("playtype", "ticketloader");
		return intent;
	}

	/** Starts the launcher and, as the system does, creates its surface. */
	private Launcher start(Intent intent) {
		Launcher l = Robolectric.buildActivity(Launcher.class, intent).setup().get();
		SurfaceHolder holder = ((SurfaceView) l.getSurfaceView()).getHolder();
		// The callbacks are copied first, so a callback that changes the list does not break the
		// loop.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(
				((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
			cb.surfaceCreated(holder);
		}
		// Runs what surfaceCreated posted.
		idle(0);
		return l;
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static View splash(Launcher l) {
		ViewGroup root = l.getRootLayout();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof SplashView) return root.getChildAt(i);
		}
		return null;
	}

	@Test
	public void launchesTheGameAndHidesTheLogoWhenTheEngineAsks() {
		Launcher l = start(gameIntent());
		// The stub received the Launcher's own extension.
		assertSame(l.extension, ShadowRuntime.extension);
		assertEquals(1, ShadowRuntime.count("MediaManagerInit"));
		assertEquals(1, ShadowRuntime.count("launch"));
		assertEquals("1265", ShadowRuntime.appId);
		assertEquals(0, ShadowRuntime.arguments.length);
		assertEquals(View.VISIBLE, splash(l).getVisibility());
		// Called statically, as the engine would call it; the hide is posted, so the test idles
		// before checking.
		Runtime.invisibleRuntimeLogo();
		idle(0);
		assertEquals(View.GONE, splash(l).getVisibility());
	}

	@Test
	public void touchAndKeysReachTheEngine() {
		Launcher l = start(gameIntent());
		View surface = l.getSurfaceView();
		// The stub logs each touch as [pointer, x, y], e.g. touchDown[0, 10, 20].
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 30, 40, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 30, 40, 0));
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(ShadowRuntime.calls.toString(), ShadowRuntime.calls.containsAll(java.util.Arrays.asList(
				"touchDown[0, 10, 20]", "touchMove[0, 30, 40]", "touchUp[0, 30, 40]",
				"keyDown[" + KeyEvent.KEYCODE_DPAD_CENTER + "]", "keyUp[" + KeyEvent.KEYCODE_DPAD_CENTER + "]")));
	}

	@Test
	public void backKeyHintsAndItsLongPressMenuEndsTheGame() {
		Launcher l = start(gameIntent());
		// DOWN at 0 and UP at 100 ms make a short press, which shows the hint toast and does not
		// finish.
		KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		l.dispatchKeyEvent(down);
		l.dispatchKeyEvent(new KeyEvent(0, 100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		assertEquals(l.getString(R.string.Main_backkey_message), ShadowToast.getTextOfLatestToast());
		assertFalse(l.isFinishing());

		l.dispatchKeyEvent(down);
		// A repeat with FLAG_LONG_PRESS at 500 ms counts as a long press and opens the menu; its
		// item 0 calls quit.
		l.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, 500, 1, KeyEvent.FLAG_LONG_PRESS));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		shadowOf(menu).clickOnItem(0);
		assertEquals(1, ShadowRuntime.count("quit"));
		idle(1);
		assertTrue(l.isFinishing());
	}

	@Test
	public void trialEndOpensTheTrialPageAndLeavingItEndsTheGame() {
		Launcher l = start(gameIntent());
		Runtime.trialSetTime(60);
		// After trialSetTime(60), nothing starts at 59 s; the trial page starts once 60 s have
		// passed.
		idle(59);
		assertNull(shadowOf(l).getNextStartedActivityForResult());
		idle(1);
		IntentForResult page = shadowOf(l).getNextStartedActivityForResult();
		assertEquals(TicketLoader.class.getName(), page.intent.getComponent().getClassName());
		assertEquals("trialpage_timeout", page.intent.getStringExtra("startpage"));
		assertEquals(65540, page.requestCode);
		// A cancelled result from the trial page quits the engine.
		shadowOf(l).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, ShadowRuntime.count("quit"));
		idle(1);
		assertTrue(l.isFinishing());
	}

	@Test
	public void installBroadcastsReachTheEngine() {
		Launcher l = start(gameIntent());
		for (String action : new String[] { "installed", "uninstalled", "installerror" }) {
			l.getApplicationContext().sendBroadcast(new Intent("android.intent.action.vividruntime." + action));
		}
		idle(0);
		assertEquals(1, ShadowRuntime.count("installed"));
		assertEquals(1, ShadowRuntime.count("uninstalled"));
		// The installerror broadcast reaches the engine as an install_error call.
		assertEquals(1, ShadowRuntime.count("install_error"));
	}

	/** Waits for a new prompt; the launcher's checks post from other threads. */
	private static AlertDialog awaitDialog(AlertDialog old) throws InterruptedException {
		AlertDialog d = old;
		// Up to 300 passes of 10 ms, about 3 s of wall time; the loop stops at a new, showing
		// dialog that is not a ProgressDialog, and returns the last dialog read if none appears.
		for (int i = 0; i < 300 && (d == old || !d.isShowing() || d instanceof ProgressDialog); i++) {
			Thread.sleep(10);
			idle(0);
			d = ShadowAlertDialog.getLatestAlertDialog();
		}
		return d;
	}

	@Test
	public void missingGameDataAsksToGetItFromTheTicketLoader() throws Exception {
		// Removing the empty folder makes the game data missing.
		new File(root, "1265").delete();
		Launcher l = start(gameIntent());
		AlertDialog prompt = awaitDialog(null);
		// "No" checks again (MessageSendTask, on its own thread) and asks again.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		prompt = awaitDialog(prompt);
		// Yes finishes the Launcher and starts TicketLoader to get the data.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(l.isFinishing());
		assertEquals(TicketLoader.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anotherGamesIntentAsksBeforeSwitching() {
		ActivityController<Launcher> c = Robolectric.buildActivity(Launcher.class, gameIntent()).setup();
		// An intent for the same app id shows no prompt.
		c.newIntent(gameIntent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent other = gameIntent().putExtra("appid", "2000");
		c.newIntent(other);
		// An intent for another id asks first; confirming finishes and restarts with id 2000.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(c.get().isFinishing());
		assertEquals("2000", shadowOf(c.get()).getNextStartedActivity().getStringExtra("appid"));
	}

	@Test
	public void withoutAnAppIdTheEngineRunsTheMarket() {
		Intent intent = gameIntent();
		intent.removeExtra("appid");
		intent.removeExtra("url_ggee");
		// With no appid or url_ggee, the engine runs marketlaunch, and the arguments are passed
		// with a host name put in front.
		intent.putExtra("arguments", new String[] { "1265", "gototop" });
		start(intent);
		assertEquals(0, ShadowRuntime.count("launch"));
		assertEquals(1, ShadowRuntime.count("marketlaunch"));
		assertEquals(java.util.Arrays.asList("portal.service.example", "1265", "gototop"),
				java.util.Arrays.asList(ShadowRuntime.arguments));
	}
}
