/*
 * Tests GameMenuActivity as a shortcut or notification reaches it. setUp writes an installed app
 * folder under Launcher.getResourceDir() and registers it in AppRegistry. open() starts
 * IntentReceiverActivity and feeds the intent it forwards into a new GameMenuActivity. Each test
 * then clicks views, calls menu, dialog or web page hooks, and checks started intents, finishing
 * state and the recorded process kill. Work that the activity posts runs only when idle() advances
 * the main looper.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ggee.vividruntime.gg_1265.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Kept so the quit tests can check that the receiver activity is finishing too.
	 */
	private IntentReceiverActivity receiver;
	/**
	 * Set by open() so a test can deliver onNewIntent to the activity under test.
	 */
	private ActivityController<GameMenuActivity> controller;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Installed as PackageTask leaves it: root/1265 with config.xml and icon, then registered.
		File dir = new File(Launcher.getResourceDir(), "1265");
		dir.mkdirs();
		// Minimal config.xml: its version attribute becomes the "Ver. 1.2" label, and its icon
		// attribute names the file written next.
		try (FileWriter w = new FileWriter(new File(dir, "config.xml"))) {
			w.write("<widget><application version=\"1.2\" icon=\"icon.png\"/></widget>");
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, "icon.png"))) {
			// A 5x3 PNG; the title test checks for width 5 to prove that this file, not some
			// default, became the icon.
			Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AppRegistry.addApp(ctx, Launcher.getResourceDir(), "1265", "Game", "dev", "7");
		// The flag is static, so one test that starts a game would make every later open skip the
		// menu; it is reset to false before each test.
		Field started = GameMenuActivity.class.getDeclaredField("started"); // once per process
		started.setAccessible(true);
		started.set(null, false);
	}

	/** The menu as a shortcut or notification opens it: through IntentReceiverActivity. */
	private GameMenuActivity open(String appId) {
		Intent in = new Intent(Intent.ACTION_MAIN).setClassName(ctx, IntentReceiverActivity.class.getName());
		in.putExtra("appid", appId);
		in.putExtra("rootdirectory", Launcher.getResourceDir());
		// setup() runs the receiver through resume; it forwards with startActivityForResult, which
		// Robolectric records but does not launch.
		receiver = Robolectric.buildActivity(IntentReceiverActivity.class, in).setup().get();
		Intent menu = shadowOf(receiver).getNextStartedActivityForResult().intent;
		// Clears the record so later reads on the receiver see only new starts.
		shadowOf(receiver).clearNextStartedActivities();
		// The recorded intent is built into a real activity here, since Robolectric did not launch
		// it.
		controller = Robolectric.buildActivity(GameMenuActivity.class, menu).setup();
		return controller.get();
	}

	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// idle(0) runs what the button posted without moving the clock forward.
		idle(0);
	}

	private static void idle(long ms) {
		// Moves the main looper clock forward by ms and runs every task due in that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void opensWithTitleVersionAndIconAndEndsTheSplash() throws Exception {
		GameMenuActivity a = open("1265");
		assertEquals("Game", ((TextView) a.findViewById(R.id.menu_main_game_title)).getText().toString());
		assertEquals("Ver. 1.2", ((TextView) a.findViewById(R.id.menu_main_game_version)).getText().toString());
		Bitmap icon = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.menu_main_btn_appli)).getDrawable()).getBitmap();
		assertEquals(5, icon.getWidth());
		View splash = a.findViewById(R.id.game_menu_layout_splash);
		View title = a.findViewById(R.id.menu_main_game_title);
		assertEquals(View.VISIBLE, splash.getVisibility());
		// The splash counts on java.util.Timer (real time) and on its animations (looper time).
		long end = System.currentTimeMillis() + 10000;
		while ((splash.getVisibility() != View.GONE || !title.isFocused()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle(100);
		}
		assertEquals(View.GONE, splash.getVisibility());
		assertTrue(title.isFocused());
	}

	@Test
	public void startButtonStartsTheGameInLauncher() {
		GameMenuActivity a = open("1265");
		a.findViewById(R.id.menu_main_btn_start).performClick();
		Intent game = shadowOf(a).getNextStartedActivity();
		// The start button hands off to Launcher and passes the same app id and root directory.
		assertEquals(Launcher.class.getName(), game.getComponent().getClassName());
		assertEquals("1265", game.getStringExtra("appid"));
		assertEquals(Launcher.getResourceDir(), game.getStringExtra("rootdirectory"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void drawerOpenIsTheTitleSectionAndClosedTheWebSection() {
		GameMenuActivity a = open("1265");
		ExtSlidingDrawer drawer = a.findViewById(R.id.menu_main);
		ImageView section = a.findViewById(R.id.bg_menu_section_image);
		assertTrue(drawer.isOpened()); // init opens it
		// A tap on the header: SlidingDrawer closes it.
		View header = drawer.getHandle();
		long t = SystemClock.uptimeMillis();
		// DOWN and UP 50 ms apart, 5 px inside the handle's top-left corner, form a tap.
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, header.getLeft() + 5, header.getTop() + 5, 0));
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, header.getLeft() + 5, header.getTop() + 5, 0));
		// 2000 ms of looper time lets the drawer animation finish.
		idle(2000);
		assertFalse(drawer.isOpened());
		// The section image follows the drawer: section_02 when closed, section_01 when open.
		assertEquals(R.drawable.section_02, shadowOf(section.getDrawable()).getCreatedFromResId());
		// A click on the header (DrawerToggleClickListener, DrawerHandler) opens it.
		header.performClick();
		idle(2000);
		assertTrue(drawer.isOpened());
		assertEquals(R.drawable.section_01, shadowOf(section.getDrawable()).getCreatedFromResId());
		// An upward fling on the local menu closes it (327683).
		fling(a.findViewById(R.id.content), -300);
		assertFalse(drawer.isOpened());
		assertEquals(R.drawable.section_02, shadowOf(section.getDrawable()).getCreatedFromResId());
	}

	private static void fling(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// DOWN at y 400, a MOVE halfway, UP at 400 + dy, each 10 ms apart; with dy -300 the swipe
		// goes up 300 px, from y 400 to 100, in 20 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
		idle(0);
	}

	@Test
	public void cleanCacheAndGameInitAskFirst() {
		GameMenuActivity a = open("1265");
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// Menu item id 6 holds a submenu; it has item 0 (clean cache) but not item 2.
		Menu more = menu.findItem(6).getSubMenu();
		assertNotNull(more.findItem(0));
		assertNull(more.findItem(2)); // game init is not offered here
		GameMenuWebView wv = a.findViewById(R.id.game_menu_web_view);
		// The handler is called directly with id 0, so the dialog runs even though no menu is
		// shown.
		a.onOptionsItemSelected(new RoboMenuItem(0));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.jacket_webview_clean_message), shadowOf(d).getMessage());
		// Nothing is cleared until the dialog is confirmed.
		assertFalse(shadowOf(wv).wasClearCacheCalled());
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(wv).didClearCacheIncludeDiskFiles());
		// Game init asks, and its owner here (initGame) does nothing.
		a.onOptionsItemSelected(new RoboMenuItem(2));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.jacket_webview_game_init_message), shadowOf(d).getMessage());
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void updateIsHiddenAndDoesNothingHereShareOffersTheTitle() {
		GameMenuActivity a = open("1265");
		assertEquals(View.GONE, a.findViewById(R.id.menu_main_layout_update_visible).getVisibility());
		// The hidden button still takes the click, but no activity starts.
		a.findViewById(R.id.menu_main_btn_update).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.menu_main_btn_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, with the game title as the
		// text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Game", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backGoesBackInTheWebViewElseAsksThenQuits() {
		GameMenuActivity a = open("1265");
		GameMenuWebView wv = a.findViewById(R.id.game_menu_web_view);
		// With history, back calls goBack once and shows no dialog.
		shadowOf(wv).setCanGoBack(true);
		back(a);
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		wv.setReceivedError(true); // an error page does not go back
		back(a);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.MainFinish_Title), shadowOf(d).getMessage());
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertTrue(receiver.isFinishing());
		// ShadowProcess only records the kill, so the test run goes on.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private static void back(GameMenuActivity a) {
		// Both DOWN and UP are sent, so the activity receives a complete key press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void quitFromTheMenuAsksFirst() {
		GameMenuActivity a = open("1265");
		a.onOptionsItemSelected(new RoboMenuItem(3));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Negative keeps the menu running; only the positive answer finishes.
		click(d, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		a.onOptionsItemSelected(new RoboMenuItem(3));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertTrue(receiver.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void unknownAppOrASecondOpenGoesStraightToTheGame() {
		GameMenuActivity a = open("9999");
		// 9999 is not registered, so the activity finishes and forwards to Launcher without
		// showing the menu.
		assertTrue(a.isFinishing());
		assertEquals(Launcher.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a = open("1265"); // once a game started, the menu is skipped for the rest of the process
		// The menu layout was never inflated.
		assertNull(a.findViewById(R.id.menu_main));
		assertEquals("1265", shadowOf(a).getNextStartedActivity().getStringExtra("appid"));
	}

	@Test
	public void pageStartsOpenTheLocalMenuAndAnErrorPageShowsItUnlessThePageOpenedIt() {
		GameMenuActivity a = open("1265");
		ExtSlidingDrawer drawer = a.findViewById(R.id.menu_main);
		GameMenuWebView wv = a.findViewById(R.id.game_menu_web_view);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// Closed first so that the effect of onPageStarted can be seen.
		drawer.closeDrawer();
		client.onPageStarted(wv, "https://portal.example/a", null);
		idle(0);
		assertTrue(drawer.isOpened());
		// A failed load replaces the page with the bundled error page for the jacket.
		client.onReceivedError(wv, -2, "offline", "https://portal.example/b");
		String error = shadowOf(wv).getLastLoadedUrl();
		assertEquals("file:///android_asset/jacket/en/view/error_nojacket.html", error);
		// Starting the error page closes the drawer when the page itself did not open it.
		client.onPageStarted(wv, error, null);
		idle(0);
		assertFalse(drawer.isOpened());
		// When the page itself opens the drawer, the next start of the error page leaves it open.
		wv.new JI().ticket_openLocalMenu(true);
		idle(0);
		assertTrue(drawer.isOpened());
		client.onPageStarted(wv, error, null);
		idle(0);
		assertTrue(drawer.isOpened());
	}

	@Test
	public void pageLaunchesAnotherGameThroughIntentReceiver() {
		GameMenuActivity a = open("1265");
		GameMenuWebView wv = a.findViewById(R.id.game_menu_web_view);
		wv.new JI().jacket_launchGameByID("2001");
		idle(0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(IntentReceiverActivity.class.getName(), i.getComponent().getClassName());
		// A page launch goes through IntentReceiverActivity with the arguments {id, "gototop"},
		// then finishes this activity and kills the process.
		assertArrayEquals(new String[] { "2001", "gototop" }, i.getStringArrayExtra("arguments"));
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		a = open("1265");
		((GameMenuWebView) a.findViewById(R.id.game_menu_web_view)).new JI().jacket_storeLaunch("2002");
		idle(0);
		// Store launch from the page starts an intent whose appid is the given id.
		assertEquals("2002", shadowOf(a).getNextStartedActivity().getStringExtra("appid"));
	}

	@Test
	public void anotherGamesIntentAsksBeforeLeaving() {
		GameMenuActivity a = open("1265");
		controller.newIntent(new Intent(a.getIntent())); // the app shown: ignored
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Registering 2001 gives the prompt a title to show.
		AppRegistry.addApp(ctx, Launcher.getResourceDir(), "2001", "Other", "dev", "1");
		Intent other = new Intent(a.getIntent()).putExtra("appid", "2001");
		controller.newIntent(other);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt is MainResume_Popup, formatted with the title of the other app.
		assertEquals(a.getString(R.string.MainResume_Popup, "Other"), shadowOf(d).getMessage());
		click(d, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		controller.newIntent(other);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// Confirming finishes the menu, starts the other app's id and kills the process.
		assertEquals("2001", shadowOf(a).getNextStartedActivity().getStringExtra("appid"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
