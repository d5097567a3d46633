/*
 * Checks that MyMediaPlayer opens clips by offset inside one file and closes them, with each
 * player's code run through MyDialogsTest.engine. Robolectric looks up media info by data source.
 * setUp therefore maps each file descriptor to a name built from its offset alone and records the
 * descriptor. This lets the tests tell clips of the same file apart and see whether their
 * descriptors were closed.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The engine plays clips of a file through MyMediaPlayer, from its own thread. */
@RunWith(RobolectricTestRunner.class)
public class MyMediaPlayerTest {
	String path;
	List<FileDescriptor> fds = new ArrayList<FileDescriptor>();

	@Before
	public void setUp() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "se.pak");
		try (FileOutputStream os = new FileOutputStream(f)) {
			os.write(new byte[64]);
		}
		path = f.getAbsolutePath();
		// Every descriptor the player hands over is kept in fds. It is named only by its offset,
		// so two clips of the same file differ by where they start.
		DataSource.setFileDescriptorTransform((fd, off) -> {
			fds.add(fd);
			return "fd@" + off;
		});
		// Offset 0 is given 1000 ms and offset 16 is given 2000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("fd@0"), new MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("fd@16"), new MediaInfo(2000, 0));
	}

	/** A player whose MediaPlayer keeps to the real player's states. */
	static MyMediaPlayer player() {
		MyMediaPlayer p = new MyMediaPlayer();
		// EMULATE makes the shadow handle calls made in the wrong state the way the platform
		// player does, rather than ignoring them.
		shadowOf((MediaPlayer) ReflectionHelpers.getField(p, "mPlayer")).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		return p;
	}

	@Test
	public void aClosedPlayerOpensTheNextClipAndNoOpenKeepsItsFile() throws Exception {
		int[] durations = MyDialogsTest.engine(() -> {
			MyMediaPlayer p = player();
			p.openFile(path, 0, 32);
			int first = p.getDuration();
			p.closeFile();
			p.openFile(path, 16, 32);
			return new int[] { first, p.getDuration() };
		}, () -> {});
		// Both durations match their offsets and two descriptors were handed over. Neither
		// descriptor is still valid, so each open's descriptor was closed by the end.
		assertArrayEquals(new int[] { 1000, 2000 }, durations);
		assertEquals(2, fds.size());
		for (FileDescriptor fd : fds) {
			assertFalse(fd.valid());
		}
	}

	@Test
	public void closingAPlayerThatHoldsNoClipReportsNoError() throws Exception {
		MyMediaPlayer p = MyDialogsTest.engine(() -> {
			MyMediaPlayer q = player();
			q.closeFile();
			return q;
		}, () -> {});
		// Idling lets any error the player posted to the main looper arrive before the error state
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, p.getErrorState());
	}
}
