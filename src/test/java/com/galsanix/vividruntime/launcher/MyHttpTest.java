/*
 * Checks MyHttp against a local HttpServer, plus two MyGgee calls. MyHttp is built with a number,
 * given a user pointer, set up by init with URL, method and another number, optionally given post
 * fields or headers, and then sent with connect, which returns before the answer comes. Answers
 * reach the engine as HttpResponse callbacks that ShadowRuntime records and that await polls for.
 * Each exchange produces two: the first carries the body length and the second carries 0.
 */
package com.galsanix.vividruntime.launcher;

import static com.galsanix.vividruntime.launcher.MyDialogsTest.engine;
import static com.galsanix.vividruntime.launcher.MyDialogsTest.helper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsanix.vividruntime.stubs.ShadowRuntime;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** MyHttp as the engine drives it, and MyGgee's surface and gallery calls. */
@RunWith(RobolectricTestRunner.class)
public class MyHttpTest {
	Launcher launcher;

	@Before
	public void setUp() {
		launcher = MyDialogsTest.start().get();
	}

	/**
	 * Polls up to 1000 times at 10 ms until n matching calls exist, then returns the latest; the
	 * list is locked while scanned because callbacks are recorded from another thread.
	 */
	static String await(String name, int n) throws Exception {
		for (int i = 0; i < 1000 && ShadowRuntime.count(name) < n; i++) Thread.sleep(10);
		String last = null;
		synchronized (ShadowRuntime.calls) {
			for (String c : ShadowRuntime.calls) if (c.startsWith(name)) last = c;
		}
		return last;
	}

	interface Reply {
		String body(HttpExchange ex) throws IOException;
	}

	/** A local server that answers each request with status and the body that reply makes of it. */
	static HttpServer serve(int status, Reply reply) throws IOException {
		// Port 0 lets the system pick a free port, read back later through getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = reply.body(ex).getBytes();
			// The exact body length is sent in the headers before the body itself is written.
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}

	@Test
	public void postIsAnsweredThroughHttpResponseAndTheBody() throws Exception {
		HttpServer server = serve(200, ex -> {
			ex.getResponseHeaders().add("X-Game", "1265");
			// Echoes the method and the posted body, so the case can see what MyHttp sent.
			return ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes());
		});
		try {
			MyHttp http = new MyHttp(9);
			http.setUserPtr(5);
			assertEquals(0, http.init("http://127.0.0.1:" + server.getAddress().getPort() + "/score", 0, MyHttp.METHOD_POST, 7));
			http.SetPostKey("name");
			http.SetPostValue("a b");
			assertEquals(0, http.connect());
			String first = await("HttpResponse", 1);
			assertEquals("1265", http.getHeader("X-Game"));
			// The device's query parameters, once initialized, are posted before the game's own.
			String body = new String(http.getBody());
			// The space in "a b" arrives form-encoded as '+', and the game's field comes last.
			assertTrue(body, body.startsWith("POST ") && body.endsWith("name=a+b"));
			// The callback's numbers are the status, the body length, the user pointer, init's
			// last argument and the constructor's argument.
			assertEquals("HttpResponse[200, " + body.length() + ", 5, 7, 9]", first);
			assertEquals("HttpResponse[200, 0, 5, 7, 9]", await("HttpResponse", 2));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void queryValuesAndColonHeadersAreSentAndAnErrorStatusKeepsItsBody() throws Exception {
		// Answers 404 with the raw query and the trimmed X-Time header, so both can be checked
		// from the body.
		HttpServer server = serve(404, ex -> ex.getRequestURI().getRawQuery() + "|" + ex.getRequestHeaders().getFirst("X-Time").trim());
		try {
			MyHttp http = new MyHttp(9);
			http.setUserPtr(5);
			// a value holding '=' comes first, then one the game has percent-encoded already
			assertEquals(0, http.init("http://127.0.0.1:" + server.getAddress().getPort() + "/q?e=x=y&n=a%20b", 0, MyHttp.METHOD_GET, 7));
			// Only the first colon splits the header, so "X-Time: 10:00" keeps the value "10:00".
			assertEquals(0, http.addHeader("X-Time: 10:00"));
			assertEquals(0, http.connect());
			String first = await("HttpResponse", 1);
			String body = new String(http.getBody());
			// "x=y" is sent as "x%3Dy", while "a%20b", already encoded, is sent unchanged; the 404
			// body can still be read.
			assertTrue(body, body.startsWith("e=x%3Dy&n=a%20b") && body.endsWith("|10:00"));
			assertEquals("HttpResponse[404, " + body.length() + ", 5, 7, 9]", first);
			assertEquals("HttpResponse[404, 0, 5, 7, 9]", await("HttpResponse", 2));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unreachableServerIsReportedAsIoError() throws Exception {
		MyHttp http = new MyHttp(9);
		// A non-HTTP scheme is refused by init with -17; port 1 is accepted, since init does not
		// connect.
		assertEquals(-17, http.init("ftp://127.0.0.1/x", 0, MyHttp.METHOD_GET, 7));
		assertEquals(0, http.init("http://127.0.0.1:1/x", 0, MyHttp.METHOD_GET, 7));
		assertEquals(0, http.connect());
		// A second connect while the first is pending returns -28.
		assertEquals(-28, http.connect());
		// The failure arrives as status -18 with length 0, and the user pointer is 0 because it
		// was never set.
		assertEquals("HttpResponse[-18, 0, 0, 7, 9]", await("HttpResponse", 1));
	}

	@Test
	public void surfaceFixedSizeLetterboxesTheGame() throws Exception {
		MyGgee ggee = helper("mMyGgee");
		assertEquals(0, ggee.surfaceSetValues(0x00021000, 0xff112233));
		// Run through engine because surfaceSetFixedSize waits on the UI thread, and the game is
		// then told of the new 960×640 size.
		assertEquals(0, (int) engine(() -> ggee.surfaceSetFixedSize(960, 640), () -> {}));
		assertTrue(ShadowRuntime.calls.contains("configurationChanged[960, 640]"));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) launcher.getSurfaceView().getLayoutParams();
		// Cross-multiplying checks a 3:2 shape within a tolerance of 960 for rounding; for example
		// 1200×800 gives 768000 on both sides.
		assertEquals(lp.width * 640, lp.height * 960, 960);
		assertEquals(View.VISIBLE, launcher.getSurfaceBackgroundView().getVisibility());
	}

	@Test
	public void galleryCopyWithoutSizeTakesTheRestFromTheOffset() throws Exception {
		MyGgee ggee = helper("mMyGgee");
		File packed = new File(launcher.getCacheDir(), "packed.bin");
		// "head:" is five bytes, so offset 5 with size 0 copies the rest, "PNGDATA".
		Files.write(packed.toPath(), "head:PNGDATA".getBytes());
		// Robolectric's media provider refuses _data, as for apps that target Q (this one targets 16).
		ShadowContentResolver.registerProviderInternal("media", null);
		assertEquals(0, ggee.commonGalleryAddFile(packed.getPath(), 5, 0, ".png"));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/100_GGEE").listFiles();
		assertEquals(1, saved.length);
		// Saved names begin with the app id and a dash.
		assertTrue(saved[0].getName().startsWith("1265-"));
		assertEquals("PNGDATA", new String(Files.readAllBytes(saved[0].toPath())));
		ContentValues entry = shadowOf(launcher.getContentResolver()).getInsertStatements().get(0).getContentValues();
		// The gallery entry records the saved file's path, and the ".png" suffix sets its MIME
		// type.
		assertEquals(saved[0].getPath(), entry.getAsString(MediaStore.Images.Media.DATA));
		assertEquals("image/png", entry.getAsString(MediaStore.Images.Media.MIME_TYPE));
	}
}
