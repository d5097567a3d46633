/*
 * Runs TicketLoader, the app's launcher activity, end to end against the PortalServer stub and
 * ShadowRuntime. Storage is mounted and the network is mobile unless a test changes them. Each
 * test starts the loader from the manifest's launcher intent and steers it through the page's
 * vividruntime script interface, its dialogs and its services. The main looper is driven by hand
 * while background threads talk to the portal. Results are read from the page URL, the latest
 * alert dialog's message, started activities and services, secure preferences and the portal's
 * request log.
 */
package com.galsanix.vividruntime.ticketloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsanix.vividruntime.launcher.AppRegistry;
import com.galsanix.vividruntime.launcher.DownloadService;
import com.galsanix.vividruntime.launcher.Launcher;
import com.galsanix.vividruntime.stubs.PortalServer;
import com.galsanix.vividruntime.stubs.ShadowRuntime;
import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class TicketLoaderTest {
	/**
	 * Base of the bundled asset pages the loader shows for the menu and its errors.
	 */
	static final String PAGES = "file:///android_asset/webview/en/view/";
	/**
	 * Key under which the update-check flags are stored as secure preferences.
	 */
	static final String KEY = "uowi3ujlsadf43fj";
	/**
	 * The portal's sign-in page, where a start without a signed-in user lands.
	 */
	static final String SIGN_IN = "https://api.portal.example/app/gs/1.0.0/view/ticket/signIn.html";
	Application app;
	PortalServer portal;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		portal = PortalServer.start();
		// The runtime shadow's call record is reset so earlier tests leave nothing behind.
		ShadowRuntime.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1 << 20 = 1048576 blocks in total, free and available, so the external storage reports
		// space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		// A mobile network by default; tests that need a download to run switch to Wi-Fi.
		network(ConnectivityManager.TYPE_MOBILE);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/** The launcher intent, resolved through the package manager as the home screen does. */
	Intent launcherIntent() {
		// The package is set so only this app's launcher activity resolves, and the class is then
		// taken from the match.
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
		return i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
	}

	TicketLoader start(Intent intent) {
		TicketLoader loader = Robolectric.buildActivity(TicketLoader.class, intent).setup().get();
		// Idles once after setup so work posted during start-up has run before the test looks.
		idle();
		return loader;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (in 100 ms steps of its clock) while background threads work. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Runs at most 3000 rounds of 100 ms of looper time, up to 300 s on the looper clock, with
		// 5 ms of real sleep in each so background threads can advance. The final assert fails the
		// test if the condition never held.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
		assertTrue(done.getAsBoolean());
	}

	void installGame(String versionCode) {
		// The game's directory must exist as well as the registry entry. The version code decides
		// whether an update is found.
		new File(TicketLoaderUtils.getStoragePath(), "1265").mkdirs();
		AppRegistry.addApp(app, TicketLoaderUtils.getStoragePath(), "1265", "Game", "dev", versionCode);
	}

	void network(int type) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog exists or the latest one is hidden, so a test can assert
		// that no prompt showed.
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
	}

	String text(int id) {
		return app.getString(id);
	}

	void bindDownloadService() {
		// Robolectric does not run a bound service by itself: the run creates it and hands its binder;
		// as on a device, unbinding does not call onServiceDisconnected
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		// Must run before the loader starts, so that its bind finds a service created with the
		// storage root and cookie URL extras.
		Intent it = new Intent(app, DownloadService.class).putExtra("rootdirectory", TicketLoaderUtils.getStoragePath())
				.putExtra("cookie_url", PortalServer.PORTAL_URL);
		DownloadService service = Robolectric.buildService(DownloadService.class, it).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(it));
	}

	static VIVIDRuntimeJsObj js(TicketLoader loader) {
		// The loader's bridge object as the page sees it.
		return (VIVIDRuntimeJsObj) shadowOf(loader.webView).getJavascriptInterface("vividruntime");
	}

	static void click(int button) {
		// Clicks a button of the latest alert dialog, then runs whatever the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	TicketLoader startMenu(String versionCode) {
		// Signed in with the game installed, a start goes to the game menu.
		PortalServer.signIn();
		installGame(versionCode);
		return start(launcherIntent());
	}

	@Test
	public void firstStart() {
		// Removed storage stops the first start with the no-SD-card dialog. Mounted storage
		// without sign-in gives the sign-in page, and sign-in with the game installed gives the
		// menu.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start(launcherIntent());
		assertEquals(text(R.string.Main_no_sdcard_dlg_msg), dialogText());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(SIGN_IN, start(launcherIntent()).pageUrl);

		assertEquals(PAGES + "menu.html", startMenu("2").pageUrl);
	}

	@Test
	public void downloadAsksForWifiThenStopsAtTheLicenceRefusal() throws Exception {
		PortalServer.signIn();
		TicketLoader loader = start(launcherIntent());
		// On the mobile network the size dialog comes up, and its negative button finishes the
		// loader.
		await(() -> text(R.string.ticket_rpk_size_error_finish).equals(dialogText()));
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(loader.isFinishing());

		network(ConnectivityManager.TYPE_WIFI);
		bindDownloadService();
		TicketLoader wifi = start(launcherIntent());
		// On Wi-Fi the progress dialog shows the 30 MB size. The run is expected to end on the
		// error page with the given error code, after both the info and download.ro requests, with
		// nothing installed.
		await(() -> wifi.progressDialog instanceof TicketLoaderProgressDialog);
		assertEquals("Downloading the game (30 MB)", dialogText());
		await(() -> (PAGES + "error.html").equals(wifi.pageUrl));
		assertEquals(1310720, js(wifi).ticket_getDownloadApplicationGetLastErrorCode());
		assertTrue(ShadowRuntime.count("rorequest") > 0);
		assertTrue(portal.requests.stream().anyMatch(r -> r.contains("/api/application.getInfo")));
		assertTrue(portal.requests.stream().anyMatch(r -> r.contains("/ticket/application.download.ro")));
		assertFalse(AppRegistry.isInstalled(app, "1265"));
	}

	@Test
	public void cancelShowsTheCancelPage() throws Exception {
		PortalServer.signIn();
		network(ConnectivityManager.TYPE_WIFI);
		bindDownloadService();
		TicketLoader loader = start(launcherIntent());
		await(() -> portal.requests.stream().anyMatch(r -> r.contains("application.download.ro")));
		// This real-time pause gives the background download time to begin. The progress dialog's
		// positive button then cancels it.
		Thread.sleep(300);
		((AlertDialog) loader.progressDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> (PAGES + "download_cancel.html").equals(loader.pageUrl));
	}

	@Test
	public void launchGameStartsLauncherWithItsExtras() {
		TicketLoader loader = startMenu("2");
		// ticket_launchGame starts Launcher with the app id, the play type, the storage root, the
		// cookie URL and an empty argument array. It also adds a URL extra naming the application
		// and a package extra, and then the loader finishes.
		js(loader).ticket_launchGame();
		idle();
		Intent i = shadowOf(loader).getNextStartedActivity();
		assertEquals(Launcher.class.getName(), i.getComponent().getClassName());
		assertEquals("1265", i.getStringExtra("appid"));
		assertEquals("ticketloader", i.getStringExtra("playtype"));
		assertEquals(TicketLoaderUtils.getStoragePath(), i.getStringExtra("rootdirectory"));
		assertEquals(PortalServer.PORTAL_URL, i.getStringExtra("cookie_url"));
		assertEquals(0, i.getStringArrayExtra("arguments").length);
		assertTrue(i.getStringExtra("url_ggee").contains("applicationId=1265"));
		assertTrue(i.getStringExtra("package_ggee").startsWith("com.ggee.gamecenterglobal "));
		assertTrue(loader.isFinishing());
	}

	@Test
	public void dailyUpdateCheckWritesItsFlagsAndThePromptShows() throws Exception {
		TicketLoader loader = startMenu("1");
		// With version 1 installed, the start launches the update check service, which the test
		// then runs itself.
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(TicketLoaderUpdateCheckService.class.getName(), check.getComponent().getClassName());
		Robolectric.buildService(TicketLoaderUpdateCheckService.class, check).create().startCommand(0, 1);
		await(() -> text(R.string.ticket_rpk_update_confirm).equals(dialogText()));
		// The check stores update_flg as true and today's date as yyyy/MM/dd under KEY, with no
		// APK update URL.
		assertEquals("true", RuntimeUtils.readSecurePref(app, "update_flg", KEY));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), RuntimeUtils.readSecurePref(app, "update_date", KEY));
		assertEquals("", RuntimeUtils.readSecurePref(app, "apk_update_url", KEY));
		click(AlertDialog.BUTTON_POSITIVE);
		// Accepting the update reaches the mobile network's size dialog, and the action is set to
		// update.
		await(() -> text(R.string.ticket_rpk_size_error_finish).equals(dialogText()));
		assertEquals("update", loader.action);

		start(launcherIntent());
		assertNull(shadowOf(app).getNextStartedService()); // checked once a day
	}

	@Test
	public void menuUpdateCheckWaitsAMinuteAndARestartWithoutIntentStops() {
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		// The offset (15 − UTC hour + 24) % 24 makes the local hour 15. At 09 UTC this gives
		// GMT+6. At 20 UTC it gives GMT+19, and 20 + 19 = 39 wraps to 15. The default zone is
		// restored in finally because it is shared by the whole process.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (15 - utcHour + 24) % 24)); // an afternoon hour
		try {
			TicketLoaderBridge bridge = new TicketLoaderBridge();
			bridge.loader = start(launcherIntent());
			// Two checks in a row start the service only once.
			bridge.checkUpdate();
			assertNotNull(shadowOf(app).getNextStartedService());
			bridge.checkUpdate();
			assertNull(shadowOf(app).getNextStartedService());
		} finally {
			TimeZone.setDefault(zone);
		}
		// the system restarts a killed service without its intent
		TicketLoaderUpdateCheckService service = Robolectric.buildService(TicketLoaderUpdateCheckService.class).create().get();
		// With no intent, the service has nothing to check and must stop itself.
		service.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void versionCheckAnswersNoUpdateOrUpdate() throws Exception {
		TicketLoader loader = startMenu("2");
		// Installed version 2 gets the no-update answer. Reinstalling as version 1 gets an update,
		// which on mobile ends at the size dialog.
		js(loader).ticket_versionCheck();
		await(() -> text(R.string.ticket_noupdate).equals(dialogText()));

		installGame("1");
		js(loader).ticket_versionCheck();
		await(() -> text(R.string.ticket_rpk_size_error_finish).equals(dialogText()));
		assertEquals("update", loader.action);
	}

	@Test
	public void deleteGame() throws Exception {
		TicketLoader loader = startMenu("2");
		js(loader).ticket_deleteGame();
		idle();
		assertEquals(text(R.string.ticket_rpk_delete_confirm), dialogText());
		click(AlertDialog.BUTTON_POSITIVE);
		// Confirming the delete removes the game's directory and shows the uninstall-complete
		// message.
		await(() -> text(R.string.ticket_rpk_uninstall_complete).equals(dialogText()));
		assertFalse(new File(TicketLoaderUtils.getStoragePath(), "1265").exists());
	}

	@Test
	public void shortcutPromptOnTheFirstMenuOnly() {
		startMenu("2");
		// The first menu asks to add a shortcut. Yes broadcasts INSTALL_SHORTCUT aimed at
		// TicketLoader and named with the game name, and the next start does not ask again.
		assertEquals(text(R.string.ticket_rpk_shortcut_confirm), dialogText());
		click(AlertDialog.BUTTON_POSITIVE);
		Intent b = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
		Intent target = b.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(TicketLoader.class.getName(), target.getComponent().getClassName());
		assertEquals(text(R.string.application_game_name), b.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		start(launcherIntent());
		assertNull(dialogText());
	}

	@Test
	public void aboutLicenses() {
		TicketLoader loader = start(launcherIntent());
		Menu menu = new RoboMenu(loader);
		// The options menu must be created before the about-licenses item can be found in it.
		loader.onCreateOptionsMenu(menu);
		loader.onOptionsItemSelected(menu.findItem(TicketLoader.MENU_ID_ABOUT_LICENSES));
		ScrollView sv = (ScrollView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertTrue(((TextView) sv.getChildAt(0)).getText().toString().contains("Apache License"));
	}

	@Test
	public void accountGameCenterBrowserAndTrialTimeoutPages() {
		TicketLoader loader = startMenu("2");
		VIVIDRuntimeJsObj js = js(loader);
		js.ticket_accountSetting();
		idle();
		// The bridge calls move the loader in turn: to the account page, to the game center
		// activity, to a browser view of the given URL, and back to the menu.
		assertEquals("https://ap.ticketportal.example/app/gs/1.0.0/view/ticket/accountTop.html", loader.pageUrl);
		js.ticket_showGamecenterWeb();
		idle();
		assertEquals("com.ggee.gamecenterglobal.GGeeGamecenter", shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
		js.ticket_launchBrowser("https://api.portal.example/news");
		idle();
		Intent view = shadowOf(loader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://api.portal.example/news", view.getDataString());
		js.ticket_showGameMenu();
		idle();
		assertEquals(PAGES + "menu.html", loader.pageUrl);

		// A trialpage_timeout start page with a network opens the trial-overtime page. Without a
		// network, the local free-to-play error page shows instead.
		TicketLoader trial = start(launcherIntent().putExtra("startpage", "trialpage_timeout"));
		assertEquals("https://api.portal.example/app/gs/1.0.0/view/ticket/trialOvertime.html", trial.pageUrl);
	}

	@Test
	public void eachBridgeCallReachesItsMessage() {
		TicketLoader loader = start(launcherIntent());
		VIVIDRuntimeJsObj js = js(loader);
		Runnable[] calls = { js::ticket_downloadRpk, js::ticket_launchGame, () -> js.ticket_launchBrowser("u"),
				js::ticket_showGameMenu, js::ticket_showGamecenterWeb, js::ticket_accountSetting, js::ticket_reTrialApp,
				() -> js.ticket_playTrialApp(3, 4), js::ticket_versionCheck, js::ticket_deleteGame, js::ticket_finish };
		// Message codes listed in the same order as the calls; trial replay and trial play both
		// post 70.
		int[] codes = { 30, 10, 24, 23, 22, 21, 70, 70, 52, 54, 90 };
		for (int i = 0; i < calls.length; i++) {
			calls[i].run();
			assertTrue("call " + i, loader.uiHandler.hasMessages(codes[i]));
			// Each message is removed so one call's message cannot answer for a later call, and
			// nothing runs on a later idle.
			loader.uiHandler.removeMessages(codes[i]);
		}
		// The last error code equals the loader's state, and the device-token call returns an
		// empty string.
		assertEquals(loader.getState(), js.ticket_getDownloadApplicationGetLastErrorCode());
		assertEquals("", js.ticket_getDeviceTokenForPayPal());

		// the sign-in page hands over the user's values; the next start posts them back
		js.ticket_updateUserInfo("1", "a@b.example");
		js.ticket_updateUserInfo("2", "lsik1");
		js.ticket_updateUserInfo("3", "m1");
		// Field 1 is the email, 2 the session id and 3 the member code; any other field is
		// dropped.
		js.ticket_updateUserInfo("9", "ignored");
		// The email is posted as message 60 with the value as its object.
		assertTrue(loader.uiHandler.hasMessages(60, "a@b.example"));
		idle();
		// After idling, the stored values come back at the end of the next start's post data:
		// session, then email, then member code.
		String post = start(launcherIntent()).postData;
		assertTrue(post, post.endsWith("&sessionId=lsik1&email=a@b.example&member_code=m1"));
	}

	// rules and branches the jobs rest on

	@Test
	public void storageBusyAndTrialTimeoutOffline() {
		// Shared storage gives the busy dialog rather than the no-card one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		start(launcherIntent());
		assertEquals(text(R.string.Main_sdcard_busy_dlg_msg), dialogText());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		TicketLoader trial = start(launcherIntent().putExtra("startpage", "trialpage_timeout"));
		assertEquals(PAGES + "error_freetoplay.html", trial.pageUrl);
	}

	@Test
	public void portalUnreachable() throws Exception {
		// With the portal stopped, a start without the game ends on the error page. With the game
		// installed, the version check shows the network error and a download shows the update
		// error, with the action set to roupdate.
		portal.stop();
		PortalServer.signIn();
		TicketLoader loader = start(launcherIntent());
		await(() -> (PAGES + "error.html").equals(loader.pageUrl));

		installGame("2");
		TicketLoader menu = start(launcherIntent());
		js(menu).ticket_versionCheck();
		await(() -> text(R.string.ticket_network_error).equals(dialogText()));
		js(menu).ticket_downloadRpk(); // the game is there: an update error instead of the error page
		await(() -> text(R.string.ticket_rpk_update_error).equals(dialogText()));
		assertEquals("roupdate", menu.action);
	}

	@Test
	public void playTrialStartsTheReadyGameOrReturnsToIt() {
		TicketLoader loader = startMenu("2");
		// Play trial records the touch position and starts Launcher directly, because the game is
		// installed.
		js(loader).ticket_playTrialApp(3, 4);
		idle();
		assertEquals(3, loader.touchX);
		assertEquals(Launcher.class.getName(), shadowOf(loader).getNextStartedActivity().getComponent().getClassName());

		TicketLoader timeout = start(launcherIntent().putExtra("startpage", "trialpage_timeout"));
		js(timeout).ticket_reTrialApp();
		idle();
		// reTrial from the timeout page finishes with the expected result code rather than
		// starting anything.
		assertEquals(131077, shadowOf(timeout).getResultCode());
		assertTrue(timeout.isFinishing());
	}

	@Test
	public void apkUpdatePromptsOnceAndOpensTheStore() throws Exception {
		// The catalogue offers APK version 2, which the update check must turn into a store
		// prompt. Yes opens the catalogue's update URL and clears the stored one.
		portal.catalogue.setProperty("apk.versionCode", "2");
		TicketLoader loader = startMenu("2");
		Robolectric.buildService(TicketLoaderUpdateCheckService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		String prompt = app.getString(R.string.Main_versionup_msg, text(R.string.application_game_name));
		await(() -> prompt.equals(dialogText()));
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(portal.catalogue.getProperty("apk.updateUrl"), shadowOf(loader).getNextStartedActivity().getDataString());
		assertEquals("", RuntimeUtils.readSecurePref(app, "apk_update_url", KEY));
	}

	@Test
	public void pageClientKeepsTheSessionShowsErrorsAndBackCloses() {
		TicketLoader loader = start(launcherIntent());
		PortalServer.signIn(); // as the sign-in page's answer does, then the page starts
		// onPageStarted is where the session is saved as local_lsik under the second key.
		loader.pageClient.onPageStarted(loader.webView, SIGN_IN, null);
		assertEquals(PortalServer.SESSION, RuntimeUtils.readSecurePref(app, "local_lsik", "nvme0oda4tyu3gjs"));

		// Error code -2 is WebViewClient.ERROR_HOST_LOOKUP. The local error page replaces the
		// failed one, and back from it finishes the loader.
		loader.pageClient.onReceivedError(loader.webView, -2, "offline", SIGN_IN);
		assertEquals(PAGES + "error.html", shadowOf(loader.webView).getLastLoadedUrl());
		loader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(loader.isFinishing());
	}

	@Test
	public void pageDialogsClosedByBackAnswerThePage() {
		TicketLoader loader = start(launcherIntent());
		WebChromeClient c = shadowOf(loader.webView).getWebChromeClient();
		// Each JsResult has a no-op receiver; only whether it was cancelled is checked.
		JsResult confirm = new JsResult(r -> {}), alert = new JsResult(r -> {});
		// The handlers return true, so they take over the dialog. Closing either dialog with back
		// must cancel its result, so the page still gets an answer.
		assertTrue(c.onJsConfirm(loader.webView, SIGN_IN, "Leave?", confirm));
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertTrue(c.onJsAlert(loader.webView, SIGN_IN, "Saved", alert));
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle();
		assertTrue(shadowOf(confirm).wasCancelled());
		assertTrue(shadowOf(alert).wasCancelled());
	}
}
