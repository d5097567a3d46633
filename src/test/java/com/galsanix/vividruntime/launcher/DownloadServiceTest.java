/*
 * Tests DownloadService, its RoDownloadTask and the MyDeviceUtil client against local HTTP
 * servers. PortalServer answers portal requests and records them, and bodyServer serves a rights
 * object that names a body, together with that body. setUp mounts external storage with StatFs
 * figures, runs AsyncTasks inline, creates the download directory and starts the portal, which
 * tearDown stops. bind builds the service and registers its binder so that MyDeviceUtil or
 * DSInterfaceProxy reach it, and runQueue advances the main looper until the service's package
 * queue is empty. The tests cover resumed and restarted downloads, a refused licence, install and
 * uninstall through the binder, error codes and cancels.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.galsanix.vividruntime.stubs.PortalServer;
import com.galsanix.vividruntime.stubs.ShadowRuntime;
import com.galsanix.vividruntime.support.RuntimeUtils;
import com.galsanix.vividruntime.ticketloader.TicketLoaderUtils;
import com.ggee.vividruntime.gg_1265.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	/**
	 * The download URL given to addDownload and applicationDownload; roRequests counts the
	 * portal's requests to its path.
	 */
	private static final String RO_URL = "https://service.example/app/gs/1.0.0/api/ticket/application.download.ro";
	private static final String COOKIE_URL = "https://api.portal.example/app/gs/1.0.0/";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The service's root directory; packages are unpacked under it as root/<id>.
	 */
	private final String root = TicketLoaderUtils.getStoragePath();
	private final ShadowLooper main = shadowOf(Looper.getMainLooper());
	private DownloadService svc;
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		ShadowRuntime.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers block counts for external storage, so StatFs queries on it return these
		// figures.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// Runs AsyncTask background work on the calling thread, so it completes during looper
		// idling.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Packages are downloaded into this directory, and zip writes its test packages here as
		// well.
		new File(AppConfig.downloadDir).mkdirs();
		portal = PortalServer.start();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/** Creates DownloadService and binds it with the intent MyDeviceUtil binds it with. */
	private IBinder bind() {
		Intent it = new Intent(app, DownloadService.class).putExtra("rootdirectory", root).putExtra("cookie_url", COOKIE_URL);
		svc = Robolectric.buildService(DownloadService.class, it).create().get();
		IBinder b = svc.onBind(it);
		// From here on, bindService for the DownloadService component gets b, so clients bind as
		// they would on a device.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), b);
		return b;
	}

	/** Lets the service's queue poll (every 500 ms) until it is empty. */
	private void runQueue() throws InterruptedException {
		// Each round advances the main looper by 500 ms to trigger a queue poll, then sleeps
		// briefly so background threads can progress; 400 rounds make 200 s of looper time.
		for (int i = 0; i < 400 && !svc.mPackageBases.isEmpty(); i++) {
			main.idleFor(Duration.ofMillis(500));
			Thread.sleep(5);
		}
		assertTrue(svc.mPackageBases.isEmpty());
	}

	private int roRequests() {
		int n = 0;
		// Counts only the requests for the rights object, ignoring the portal's other calls.
		for (String r : portal.requests) if (r.contains("ticket/application.download.ro")) n++;
		return n;
	}

	private File zip(String name, boolean valid) throws Exception {
		File f = new File(AppConfig.downloadDir, name);
		FileOutputStream out = new FileOutputStream(f);
		// A valid package is a zip holding 1265/config.xml; the invalid one is plain bytes that
		// the install refuses.
		if (valid) {
			ZipOutputStream z = new ZipOutputStream(out);
			z.putNextEntry(new ZipEntry("1265/config.xml"));
			z.write("<widget><application version=\"1.0\"/></widget>".getBytes());
			z.close();
		} else {
			out.write("not a package".getBytes());
		}
		out.close();
		return f;
	}

	/** A body server whose rights object names a body of size[0] bytes; answer(ex, range) serves it. */
	private interface Body {
		void answer(HttpExchange ex, String range) throws IOException;
	}

	private HttpServer bodyServer(int[] size, Body body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ro", ex -> {
			ex.getRequestBody().readAllBytes();
			// The rights object names one body at this server's /body with size[0] bytes; size is
			// read on each request, so a test can change it between requests.
			byte[] xml = ("<acDrm count=\"1\"><acDrmContents bodyUrl=\"http://127.0.0.1:" + server.getAddress().getPort()
					+ "/body\" bodyName=\"b\" bodySize=\"" + size[0] + "\"/></acDrm>").getBytes();
			ex.getResponseHeaders().set("Content-Type", "text/xml");
			ex.sendResponseHeaders(200, xml.length);
			ex.getResponseBody().write(xml);
			ex.close();
		});
		// The Range header is null on a first fetch and set when the task resumes.
		server.createContext("/body", ex -> body.answer(ex, ex.getRequestHeaders().getFirst("Range")));
		server.start();
		return server;
	}

	/** Sends the first 1000 of the full length, lets the task store them, then pauses it as the user does. */
	private static void sendPartThenPause(HttpExchange ex, byte[] full, RoDownloadTask[] task) throws IOException {
		// The headers announce the full length but only 1000 bytes follow, so the download stays
		// partial.
		ex.sendResponseHeaders(200, full.length);
		ex.getResponseBody().write(full, 0, 1000);
		ex.getResponseBody().flush();
		// Waits up to 500 rounds of 10 ms for the task to store the 1000 bytes, so the pause comes
		// with exactly 1000 stored.
		for (int i = 0; i < 500 && task[0].getDownloaded() < 1000; i++) {
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
		task[0].pause();
		ex.close(); // the body is cut short
	}

	/** Runs the task until it leaves state 0 and its thread has ended, so a restart never meets the last run still closing. */
	private static int runTask(RoDownloadTask task) throws InterruptedException {
		task.start();
		// Waits up to 10 s for the state to leave 0.
		for (int i = 0; i < 1000 && task.getState() == 0; i++) Thread.sleep(10);
		// Joins each thread whose stack shows RoDownloadTask.run, for up to 5 s, because the state
		// can change before that thread ends.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.toString(t.getValue()).contains(RoDownloadTask.class.getName() + ".run")) t.getKey().join(5000);
		}
		return task.getState();
	}

	@Test
	public void pausedDownloadResumesWithThePartialReplyAndEndsComplete() throws Exception {
		byte[] full = new byte[4000];
		// Each byte holds its position modulo 256, so a resumed part written at the wrong offset
		// would fail the file comparison.
		for (int i = 0; i < full.length; i++) full[i] = (byte) i;
		RoDownloadTask[] task = new RoDownloadTask[1];
		HttpServer server = bodyServer(new int[] {full.length}, (ex, range) -> {
			if (range == null) {
				sendPartThenPause(ex, full, task);
				return;
			}
			// the resume asks for the rest: 206 with the remaining length
			assertEquals("bytes=1000-", range);
			// A 206 reply whose Content-Range starts at 1000 is appended to the 1000 bytes already
			// stored.
			ex.getResponseHeaders().set("Content-Range", "bytes 1000-3999/4000");
			ex.sendResponseHeaders(206, 3000);
			ex.getResponseBody().write(full, 1000, 3000);
			ex.close();
		});
		try {
			task[0] = new RoDownloadTask(app, new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/ro"), "1265", "3", "Game", "dev", "key", "install");
			// The pause leaves the task in state 5 with 1000 bytes stored.
			assertEquals(5, runTask(task[0]));
			assertEquals(1000, task[0].getDownloaded());
			// The resume ends in state 2 with the size from the rights object.
			assertEquals(2, runTask(task[0]));
			assertEquals(4000, task[0].getSize());
			// The stored file holds all 4000 bytes in order.
			assertTrue(Arrays.equals(full, Files.readAllBytes(new File(AppConfig.downloadDir, "b1265.rpk").toPath())));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void resumeRefusedForAChangedPackageDownloadsTheNewOneFromTheStart() throws Exception {
		byte[] old = new byte[4000];
		byte[] now = new byte[500];
		Arrays.fill(now, (byte) 7);
		int[] size = {old.length};
		RoDownloadTask[] task = new RoDownloadTask[1];
		HttpServer server = bodyServer(size, (ex, range) -> {
			// Only the first request sees nothing stored and the old size; it gets the partial
			// body before the size shrinks.
			if (task[0].getDownloaded() == 0 && size[0] == old.length) {
				sendPartThenPause(ex, old, task);
				size[0] = now.length; // meanwhile the server's package is replaced by a smaller one
				return;
			}
			if (range != null) {
				ex.sendResponseHeaders(416, -1); // the stored 1000 bytes lie past its end
			} else {
				// Without a Range header, the new package is sent whole.
				ex.sendResponseHeaders(200, now.length);
				ex.getResponseBody().write(now);
			}
			ex.close();
		});
		try {
			task[0] = new RoDownloadTask(app, new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/ro"), "1265", "3", "Game", "dev", "key", "install");
			// The first run pauses with 1000 bytes of the old package stored.
			assertEquals(5, runTask(task[0]));
			// the rights object is asked again and the new package is fetched whole
			assertEquals(2, runTask(task[0]));
			// The file is exactly the 500 new bytes, so the stored part of the old package was
			// discarded.
			assertTrue(Arrays.equals(now, Files.readAllBytes(new File(AppConfig.downloadDir, "b1265.rpk").toPath())));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void ticketLoaderDownloadEndsInTheLicenceRefusal() throws Exception {
		bind();
		MyDeviceUtil util = new MyDeviceUtil(app, root, COOKIE_URL); // TicketLoader.startInstall
		// Idling delivers the bind, so isServiceInterface is true.
		main.idle();
		assertTrue(util.isServiceInterface());
		// DownloadMonitorRunnable's call, on its own thread
		Thread t = new Thread(() -> util.applicationDownload(RO_URL, "1265", "3", "Game", "1265", 100, "install"));
		t.start();
		// The main looper keeps being idled while the call runs, so main-thread work that it waits
		// for can run.
		while (t.isAlive()) {
			main.idle();
			Thread.sleep(5);
		}
		// Right after the call, the download is listed under the id with state 0.
		assertEquals(0, util.getDownloadApplicationInfoFromId("1265"));
		runQueue();

		assertEquals(1, ShadowRuntime.count("rorequest")); // the engine's licence key: refused
		assertEquals(10, roRequests()); // the RO request, refused, retried until the count runs out
		// After the refusals the download's state is -1.
		assertEquals(-1, util.getDownloadApplicationInfoFromId("1265"));
		assertEquals(1310720, util.getDownloadApplicationGetLastErrorCode()); // no rights object (count 0)
		// A failed download registers no app.
		assertFalse(AppRegistry.isInstalled(app, "1265"));
	}

	@Test
	public void packageInstallAndUninstallThroughTheBinder() throws Exception {
		// DSInterfaceProxy wraps the binder as ILauncherService, as a client does.
		ILauncherService ds = new DSInterfaceProxy(bind());
		File pkg = zip("p.rpk", true);
		ds.addInstall("Game", "dev", "1265", "7", pkg.getPath()); // title, developer, id, versionCode, path
		runQueue();
		// The package is unpacked under root/1265.
		assertTrue(new File(root, "1265/config.xml").isFile());
		// No RO content and no server: a manager (preview) install, marked, not registered.
		assertTrue(new File(root, "1265/.manager").isFile());
		assertFalse(AppRegistry.isInstalled(app, "1265"));
		// The package file is deleted once installed.
		assertFalse(pkg.exists());
		assertEquals(app.getString(R.string.install_complete, "Game"), ShadowToast.getTextOfLatestToast());

		AppRegistry.addApp(app, root, "1265", "Game", "dev", "7"); // as a licensed install leaves it
		MyDeviceUtil util = new MyDeviceUtil(app, root, COOKIE_URL);
		main.idle();
		util.applicationUninstall("1265", "Game", ""); // the engine's call
		main.idle();
		// The uninstall is listed once, and its type-0 field is the app id.
		assertEquals(1, util.getUninstallApplicationCount());
		assertEquals("1265", util.getUninstallApplicationTypeInfoFromIndex(0, 0));
		runQueue();
		assertFalse(AppRegistry.isInstalled(app, "1265"));
		assertFalse(new File(root, "1265").exists());
		// After the queue has run, the app is unregistered, its directory is removed and no error
		// code is set.
		assertEquals(0, ds.getLastErrorCode());
	}

	@Test
	public void failedInstallIsReportedWithItsErrorCode() throws Exception {
		ILauncherService ds = new DSInterfaceProxy(bind());
		File bad = zip("bad.rpk", false);
		ds.addInstall("Game", "dev", "1265", "7", bad.getPath());
		runQueue();
		// A package that is not a zip leaves this error code.
		assertEquals(4194304, ds.getLastErrorCode());
		assertEquals(app.getString(R.string.install_error, "Game"), ShadowToast.getTextOfLatestToast());
		// The package file is deleted even when its install fails.
		assertFalse(bad.exists());
	}

	@Test
	public void cancelOfAQueuedDownloadBehindAnInstallLeavesTheListsAligned() throws Exception {
		ILauncherService ds = new DSInterfaceProxy(bind());
		ds.addInstall("Other", "dev", "2001", "1", zip("o.rpk", true).getPath()); // the queue head
		ds.addDownload(RO_URL, "1265", "3", "Game", "dev", "install");
		ds.addDownload(RO_URL, "2002", "1", "Third", "dev", "install");
		// 1265 waits behind the install at the queue head when it is cancelled.
		ds.cancelDownload("1265");
		assertEquals(1, ds.getDownloadCount());
		assertEquals("2002", ds.getDownloadAppId(0));
		// The queue keeps the install and the remaining download, so the download list and the
		// queue agree.
		assertEquals(2, svc.mPackageBases.size());
	}

	@Test
	public void cancelDuringTheLicenceRequestEndsTheDownload() throws Exception {
		ILauncherService ds = new DSInterfaceProxy(bind());
		ds.addDownload(RO_URL, "1265", "3", "Game", "dev", "install");
		main.idle(); // the licence key is asked on its own thread
		// The first task in mDownloads is the one for 1265.
		RoDownloadTask task = svc.mDownloads.get(0);
		// Waits up to 400 rounds of 5 ms for the task to reach state -1 before the lock is taken.
		for (int i = 0; i < 400 && task.getState() != -1; i++) Thread.sleep(5);
		// The RO request waits at RuntimeUtils.getDeviceId (synchronized) while the user cancels.
		synchronized (RuntimeUtils.class) {
			// While the class lock is held, 500 ms of looper time passes and the cancel is made,
			// and the task still reports state 0.
			main.idleFor(Duration.ofMillis(500));
			assertEquals(0, task.getState());
			ds.cancelDownload("1265"); // DownloadCancelListener → applicationDownloadCancel
		}
		// Releasing the lock lets the request finish, and the queue then empties.
		runQueue();
		// Only one request for the rights object was made: the cancelled download is not retried,
		// unlike the ten in the licence-refusal test.
		assertEquals(1, roRequests());
		// The first broadcast sent is the install-error action.
		assertEquals("android.intent.action.vividruntime.installerror", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}
