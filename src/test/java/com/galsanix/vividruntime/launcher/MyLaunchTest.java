/*
 * Drives the launcher's engine-facing helpers and checks what they hand back to the engine and to
 * Android; each helper is fetched by field name from a started Launcher through
 * MyDialogsTest.helper. MyLaunch is checked for the intents it starts and for the engine quits it
 * causes, which ShadowRuntime counts. MyFont is checked for the text buffers it fills.
 * MyMediaPlayer is checked for playback under Robolectric's media player shadow, whose clock only
 * moves when the main looper is idled.
 */
package com.galsanix.vividruntime.launcher;

import static com.galsanix.vividruntime.launcher.MyDialogsTest.helper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galsanix.vividruntime.stubs.ShadowRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** MyLaunch, MyFont and the media player as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyLaunchTest {
	Launcher launcher;

	@Before
	public void setUp() {
		// Each test starts a fresh launcher, so the helpers fetched by name belong to that
		// launcher.
		launcher = MyDialogsTest.start().get();
	}

	@Test
	public void launchOpensUrisAndOtherGames() throws Exception {
		MyLaunch launch = helper("mMyLaunch");
		// Under behavior 1 URIs open with no quit. An sms: URI's body query becomes the sms_body
		// extra and leaves the bare number as the data. The unhandled prefix returns -1.
		launch.setLaunchBehavior(1);
		assertEquals(0, launch.launch("sms:0123?body=hi"));
		Intent sms = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Uri.parse("sms:0123"), sms.getData());
		assertEquals("hi", sms.getStringExtra("sms_body"));
		assertEquals(-1, launch.launch("GameCenter:http://www.example.com/"));
		assertEquals(0, ShadowRuntime.count("quit"));

		// Under behavior 0 an app: URI quits the engine and starts IntentReceiverActivity with the
		// app id. The quit is only counted after the main looper runs.
		launch.setLaunchBehavior(0);
		assertEquals(0, launch.launch("app:5678"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowRuntime.count("quit"));
		Intent game = shadowOf(launcher).getNextStartedActivity();
		assertEquals(IntentReceiverActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("5678", game.getStringExtra("appid"));
	}

	@Test
	public void fontRendersTextIntoTheEnginesBuffers() throws Exception {
		MyFont font = helper("mMyFont");
		// Slots 4 and 5 go in as 100 by 20 and are expected back as 128 by 32, the next powers of
		// two above them. The alpha buffer holds one byte per pixel, so it is 128 × 32 = 4096
		// bytes.
		int[] p = { 24, 0, 0, 0, 100, 20 };
		byte[] alpha = font.renderText("Hi", p);
		assertEquals(128, p[4]);
		assertEquals(32, p[5]);
		assertEquals(128 * 32, alpha.length);
		int ink = 0;
		for (byte b : alpha) if (b != 0) ink++;
		assertTrue(ink > 0);

		// The fourth value is opaque red in ARGB. A drawn pixel counts as red when it is non-zero
		// and its green and blue bytes are both zero.
		int[] q = { 64, 32, 64, 0xffff0000, 0, 0, 20, 64 };
		int red = 0;
		for (int px : font.drawString("Hi", q)) if (px != 0 && (px & 0xffff) == 0) red++;
		assertTrue(red > 0);
		assertTrue(font.getWidth("Hi", new int[] { 0, 0, 20 }) > 1);
	}

	@Test
	public void mediaPlayerPlaysToTheEndAndAgain() throws Exception {
		assertTrue(ShadowRuntime.mediaManager instanceof MyMediaManager);
		// Every source reports 3000 ms, so idling the looper for 4 s plays past the end. The
		// position is expected to stop at 2999, one below the duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		File clip = new File(launcher.getCacheDir(), "bgm.ogg");
		Files.write(clip.toPath(), new byte[1000]);
		MyMediaPlayer player = new MyMediaPlayer();
		player.openFile(clip.getPath(), 0, 0);
		assertEquals(3000, player.getDuration());
		player.start();
		assertTrue(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(player.isCompleted());
		assertEquals(2999, player.getPosition());
		// done clears the completed flag so start can play again. After destory the duration reads
		// 0.
		player.done();
		assertFalse(player.isCompleted());
		player.start();
		assertTrue(player.isPlaying());
		player.destory();
		assertEquals(0, player.getDuration());
	}
}
