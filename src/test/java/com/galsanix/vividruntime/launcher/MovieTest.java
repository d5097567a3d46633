/*
 * Checks movie playback from the engine's side: play blocks on a worker thread, the launcher
 * starts MovieActivity for a result, and play returns once that activity's result comes back.
 * setUp starts the Launcher with the game's extras, takes the MyMovie out of the engine's
 * extension, and writes a small file that ShadowMediaPlayer treats as a one-second 320×240 clip.
 * For each movie, the helpers play, open and back must run in that order. Each case checks the
 * player state, what play returns and how often the engine was asked to quit.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.galsanix.vividruntime.stubs.ShadowRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The engine plays a movie through MyMovie; MovieActivity shows it and returns. */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {
	Launcher launcher;
	MyExtension ext;
	/**
	 * The engine's movie helper, read from the extension's private field; every play and stop in
	 * these cases goes through this one object.
	 */
	MyMovie movie;
	String path;

	@Before
	public void setUp() throws Exception {
		// Reset before the Launcher is built, so the extension read below and the counted calls
		// such as quit belong to this case alone.
		ShadowRuntime.reset();
		// The package extra holds a package and a class separated by a space; the market menu item
		// starts that class, as the menu case checks.
		Intent i = new Intent().putExtra("appid", "1265").putExtra("cookie_url", "https://api.portal.example/app/gs/1.0.0/")
				.putExtra("arguments", new String[0])
				.putExtra("url_ggee", "http://api.portal.example/st/am/install/?mkt=5&ticketType=am&applicationId=1265")
				.putExtra("package_ggee", "com.ggee.gamecenterglobal com.ggee.gamecenterglobal.GGeeGamecenter");
		launcher = Robolectric.buildActivity(Launcher.class, i).setup().get();
		ext = (MyExtension) ShadowRuntime.extension;
		movie = ReflectionHelpers.getField(ext, "mMyMovie");
		// The 64 bytes are never decoded, because ShadowMediaPlayer plays from the info registered
		// for the data source; the 16 and 32 used by the range case fall inside them.
		File f = new File(launcher.getFilesDir(), "op.mp4");
		try (FileOutputStream os = new FileOutputStream(f)) {
			os.write(new byte[64]);
		}
		path = f.getAbsolutePath();
		// MediaInfo(1000, 0) is a 1000 ms clip with no preparation delay, which is why the cases
		// idle 1100 ms to get past its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + path), new MediaInfo(1000, 0));
		// Each player created from here on reports a 320×240 video, so the view has a nonzero size
		// to lay out.
		ShadowMediaPlayer.setCreateListener((p, s) -> {
			ReflectionHelpers.setField(s, "videoWidth", 320);
			ReflectionHelpers.setField(s, "videoHeight", 240);
		});
	}

	/** The engine's call, on its own thread. */
	FutureTask<Integer> play(String p, long off, long size) {
		// play does not return until the movie ends, so it runs off the test thread, and the
		// FutureTask carries its int result back.
		FutureTask<Integer> f = new FutureTask<>(() -> movie.play(p, off, size));
		new Thread(f).start();
		return f;
	}

	/** The MovieActivity that play() asked for, with its surface made. */
	MovieActivity open() throws Exception {
		ShadowActivity.IntentForResult r = null;
		// starts of other pages (request code -1) may still be queued from an earlier step
		for (int n = 0; (r == null || r.requestCode != 65541) && n < 1000; n++) {
			Thread.sleep(5);
			r = shadowOf(launcher).getNextStartedActivityForResult();
		}
		assertEquals(65541, r.requestCode);
		// Builds the activity from the very intent play sent, so its extras reach MovieActivity
		// unchanged.
		MovieActivity a = Robolectric.buildActivity(MovieActivity.class, r.intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(a.videoView)).getFakeSurfaceHolder();
		// Robolectric's fake holder never reports a surface on its own, so surfaceCreated is fired
		// by hand and the main looper idled until playback reaches STARTED.
		for (SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceCreated(h);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The finished MovieActivity's result goes back through the launcher; play() returns. */
	int back(MovieActivity a, FutureTask<Integer> f) throws Exception {
		assertTrue(a.isFinishing());
		ShadowActivity s = shadowOf(a);
		// Hands the finished activity's result code and intent to the launcher as a returning
		// activity would; play only returns after this and the regained focus.
		shadowOf(launcher).receiveResult(new Intent(launcher, MovieActivity.class), s.getResultCode(), s.getResultIntent());
		launcher.onWindowFocusChanged(true);
		// Waits at most five seconds, so a play that never returns fails the case instead of
		// hanging.
		return f.get(5, TimeUnit.SECONDS);
	}

	@Test
	public void playsToTheEndAndReturns() throws Exception {
		FutureTask<Integer> f = play(path, 0, 0);
		MovieActivity a = open();
		assertEquals(State.STARTED, shadowOf(a.videoView.mediaPlayer).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(0, back(a, f));
		// Playing to the end returns 0 and does not end the game.
		assertEquals(0, ShadowRuntime.count("quit"));
	}

	AlertDialog menu(MovieActivity a) {
		// A long-press BACK (FLAG_LONG_PRESS) opens the menu dialog; a short press is not used
		// here.
		a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void menuResumesOrEndsTheGameOrOpensTheMarket() throws Exception {
		FutureTask<Integer> f = play(path, 0, 0);
		MovieActivity a = open();
		AlertDialog d = menu(a);
		// Opening the menu pauses playback; item 1 resumes it once the window has focus again,
		// item 2 starts the market, and item 0 ends the game.
		assertEquals(State.PAUSED, shadowOf(a.videoView.mediaPlayer).getState());
		shadowOf(d).clickOnItem(1);
		assertFalse(d.isShowing());
		a.onWindowFocusChanged(true);
		assertEquals(State.STARTED, shadowOf(a.videoView.mediaPlayer).getState());
		shadowOf(menu(a)).clickOnItem(2);
		assertEquals(0, back(a, f));
		shadowOf(Looper.getMainLooper()).idle();
		Intent m; // the game center is started (its page too, as the process is not killed here)
		while ((m = shadowOf(launcher).getNextStartedActivity()).getComponent() == null);
		assertEquals("com.ggee.gamecenterglobal.GGeeGamecenter", m.getComponent().getClassName());

		f = play(path, 0, 0);
		a = open();
		shadowOf(menu(a)).clickOnItem(0);
		assertEquals(0, back(a, f));
		// Only the item-0 run asked the engine to quit; the market run left the count at 0.
		assertEquals(1, ShadowRuntime.count("quit"));
	}

	@Test
	public void anUnplayableFileEndsTheMovie() throws Exception {
		// The shadow player throws IOException when given the .bad source, yet MovieActivity still
		// opens, finishes and lets play return 0.
		ShadowMediaPlayer.addException(DataSource.toDataSource("file://" + path + ".bad"), new java.io.IOException("bad"));
		FutureTask<Integer> f = play(path + ".bad", 0, 0);
		assertEquals(0, back(open(), f));
	}

	@Test
	public void aRangeOfTheFileIsPlayedAndAMissingFileReturns() throws Exception {
		// File-descriptor sources are named "fd@" plus their offset, so play(path, 16, 32) looks
		// for info under "fd@16", registered on the next line.
		DataSource.setFileDescriptorTransform((fd, off) -> "fd@" + off);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("fd@16"), new MediaInfo(1000, 0));
		FutureTask<Integer> f = play(path, 16, 32);
		MovieActivity a = open();
		assertEquals(State.STARTED, shadowOf(a.videoView.mediaPlayer).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(0, back(a, f));

		// A missing file still opens and finishes the activity, and play returns 0.
		f = play(path + ".none", 16, 32);
		assertEquals(0, back(open(), f));
	}

	@Test
	public void onePlayAtATimeStopReleasesItAndATouchEndsATypeOneMovie() throws Exception {
		FutureTask<Integer> f = play(path, 0, 0);
		MovieActivity a = open();
		// A second play while one is running returns -8 at once without blocking.
		assertEquals(-8, movie.play(path, 0, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertFalse(a.isFinishing()); // type 0: a touch shows the controller
		// stop ends the pending play, which then returns -31 and not 0.
		movie.stop();
		assertEquals(-31, f.get(5, TimeUnit.SECONDS).intValue());

		movie.setType(1);
		f = play(path, 0, 0);
		a = open();
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// With type 1 the same touch finishes the activity and play returns 0.
		assertEquals(0, back(a, f));
	}

	@Test
	public void aMovieThatCannotStartLeavesTheNextPlayFree() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checks on and MovieActivity removed, starting it fails, so play returns
		// -31 instead of waiting.
		shadowOf(launcher.getPackageManager()).removeActivity(new ComponentName(launcher, MovieActivity.class));
		assertEquals(-31, play(path, 0, 0).get(5, TimeUnit.SECONDS).intValue());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		// After the failed start, a normal play still opens and returns 0, so the failure did not
		// leave play marked as busy.
		FutureTask<Integer> f = play(path, 0, 0);
		MovieActivity a = open();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(0, back(a, f));
	}

	@Test
	public void thePositionKeptOnPauseIsRestoredWhenTheSurfaceComesBack() throws Exception {
		FutureTask<Integer> f = play(path, 0, 0);
		MovieActivity a = open();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		a.onPause();
		// The surface goes while the app is away and is made again before the window has focus.
		ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(a.videoView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceDestroyed(h);
		for (SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceCreated(h);
		a.onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.STARTED, shadowOf(a.videoView.mediaPlayer).getState());
		// 400 ms in, the kept position is restored rather than the clip starting again at 0.
		assertEquals(400, a.videoView.getCurrentPosition());
		// The remaining 600 ms plus margin reaches the end, so back sees a finished activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(0, back(a, f));
	}
}
