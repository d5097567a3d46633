/*
 * Checks the jacket layer around a running game. startLauncher starts Launcher as the ticket
 * loader would, and engine() reads the MyGgee that the stub runtime received. Tests call its
 * jacket and common methods, some from another thread, then idle the main looper and read
 * visibility, RelativeLayout rules and banner rectangles. The social tests set a session cookie
 * before the start, build JacketActivity from the request the bar page records, and pass results
 * back by hand to Launcher or TicketLoader. setUp clears the stub, the recorded post and the
 * cookies between tests.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galsanix.vividruntime.stubs.ShadowRuntime;
import com.galsanix.vividruntime.ticketloader.TicketLoader;
import com.ggee.vividruntime.gg_1265.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JacketTest.PostingWebView.class)
public class JacketTest {
	/**
	 * The cookie URL passed to the Launcher; tests set the session cookie on it.
	 */
	static final String COOKIE_URL = "https://api.portal.example/app/gs/1.0.0/";
	/**
	 * The URL the social page is posted to.
	 */
	static final String SOCIAL = "https://social.example/jacket/1.0.0/view/jacket/redirectToSocial.html";

	/** Robolectric's WebView drops postUrl: this keeps the last one. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Static so that tests read the values without the shadow instance; setUp resets url.
		 */
		static String url;
		static String data;

		@Implementation
		protected void postUrl(String u, byte[] d) {
			url = u;
			// The body bytes are decoded with the platform default charset.
			data = new String(d);
		}
	}

	@Before
	public void setUp() {
		ShadowRuntime.reset();
		PostingWebView.url = null;
		// The null callback means the removal is not awaited.
		CookieManager.getInstance().removeAllCookies(null);
	}

	private static void idle() {
		// Runs every task posted to the main looper at the current time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launcher as TicketLoader.launchGame starts it. */
	private static Launcher startLauncher() {
		Intent i = new Intent(Intent.ACTION_MAIN).setClassName("com.ggee.vividruntime.gg_1265", Launcher.class.getName())
				.putExtra("appid", "1265")
				.putExtra("url_ggee", "http://api.portal.example/st/am/install/?mkt=5&ticketType=am&applicationId=1265")
				.putExtra("package_ggee", "com.ggee.gamecenterglobal com.ggee.gamecenterglobal.GGeeGamecenter")
				.putExtra("cookie_url", COOKIE_URL).putExtra("arguments", new String[0])
				.putExtra("playtype", "ticketloader");
		// setup() goes through resume; idle then runs what the start posted.
		Launcher l = Robolectric.buildActivity(Launcher.class, i).setup().get();
		idle();
		return l;
	}

	private static MyGgee engine() {
		// The stub keeps the extension it was handed; its mMyGgee field is read by reflection.
		return ReflectionHelpers.getField(ShadowRuntime.extension, "mMyGgee");
	}

	private static <T> T child(ViewGroup j, Class<T> c) {
		// Returns the first direct child of type c, or null; nested views are not searched.
		for (int i = 0; i < j.getChildCount(); i++) {
			if (c.isInstance(j.getChildAt(i))) return c.cast(j.getChildAt(i));
		}
		return null;
	}

	private static Jacket.JI barPage(Launcher l) {
		// The bar page registers its JI under the name "vividruntime".
		return (Jacket.JI) shadowOf(child(l.jacket, SlidingBarView.class)).getJavascriptInterface("vividruntime");
	}

	private static int rule(View v, int verb) {
		// The entry is RelativeLayout.TRUE when the rule is set and 0 when it is not.
		return ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRules()[verb];
	}

	private static int loginErrorDialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// getShownDialogs keeps dismissed dialogs too, so isShowing filters them out.
			if (d instanceof AlertDialog && d.isShowing() && d.getContext().getString(R.string.jacket_login_error)
					.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) n++;
		}
		return n;
	}

	@Test
	public void barShowsOverTheGameAndMovesAndHidesAsTheEngineAsks() {
		Launcher l = startLauncher();
		SlidingBarView bar = child(l.jacket, SlidingBarView.class);
		assertEquals("file:///android_asset/jacket/en/view/jacket_bar.html", shadowOf(bar).getLastLoadedUrl());
		// The bar page loads at start but stays hidden until the engine asks for it.
		assertEquals(View.GONE, bar.getVisibility());
		MyGgee g = engine();
		// A return of 0 means accepted; the bar shows only after idle, because the change is
		// posted to the UI thread.
		assertEquals(0, g.jacketDrawBanner(1));
		idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Key 0x2000 sets the placement, as the rule checks that follow show.
		assertEquals(0, g.jacketSetValues(0x2000, MyGgee.GGEE_LAYOUT_ALIGN_BOTTOM));
		idle();
		assertEquals(RelativeLayout.TRUE, rule(bar, RelativeLayout.ALIGN_PARENT_BOTTOM));
		int[] r = new int[4];
		g.jacketGetBannerRect(r);
		// The rect is {x, y, width, height}: aligned to the bottom, y = mH - 60 with a height of
		// 60, so for mH 800 y is 740.
		assertArrayEquals(new int[] { 0, l.jacket.mH - 60, l.jacket.mW, 60 }, r);
		assertEquals(0, g.jacketSetValues(0x2000, MyGgee.GGEE_LAYOUT_ALIGN_TOP));
		idle();
		assertEquals(RelativeLayout.TRUE, rule(bar, RelativeLayout.ALIGN_PARENT_TOP));
		g.jacketGetBannerRect(r);
		assertArrayEquals(new int[] { 0, 0, l.jacket.mW, 60 }, r);
		g.jacketDrawBanner(0);
		idle();
		assertEquals(View.GONE, bar.getVisibility());
		// Once hidden, jacketIsDrawBanner reports 0.
		assertEquals(0, g.jacketIsDrawBanner());
	}

	/** Calls as the engine does, from its own thread. */
	private static int fromEngine(Callable<Integer> call) throws Exception {
		return MyDialogsTest.engine(call, () -> {});
	}

	@Test
	public void iconSwappedInWhileDrawnShowsWhereAsked() throws Exception {
		Launcher l = startLauncher();
		MyGgee g = engine();
		ViewLayoutOverlay icon = child(l.jacket, ViewLayoutOverlay.class);
		fromEngine(() -> g.jacketDrawBanner(1));
		idle();
		assertEquals(View.VISIBLE, child(l.jacket, SlidingBarView.class).getVisibility());
		// 0x2001 with the icon type swaps the bar for the icon; value 7 is refused with -5, and
		// the icon stays.
		assertEquals(0, fromEngine(() -> g.jacketSetValues(0x2001, Jacket.GGEE_JACKET_TYPE_ICON)));
		assertEquals(-5, fromEngine(() -> g.jacketSetValues(0x2001, 7)));
		idle();
		assertEquals(View.GONE, child(l.jacket, SlidingBarView.class).getVisibility());
		assertEquals(View.VISIBLE, icon.getVisibility());
		// Flags combine with OR.
		assertEquals(0, fromEngine(() -> g.jacketSetValues(0x2000, MyGgee.GGEE_LAYOUT_CENTER_VERTICAL | MyGgee.GGEE_LAYOUT_ALIGN_RIGHT)));
		idle();
		assertEquals(RelativeLayout.TRUE, rule(icon, RelativeLayout.CENTER_VERTICAL));
		assertEquals(RelativeLayout.TRUE, rule(icon, RelativeLayout.ALIGN_PARENT_RIGHT));
		int[] r = new int[4];
		g.jacketGetBannerRect(r);
		// The icon is 96x96: right-aligned x = mW - 96 and centred y = (mH - 96) / 2; for mW 480
		// and mH 800 that gives {384, 352, 96, 96}.
		assertArrayEquals(new int[] { l.jacket.mW - 96, (l.jacket.mH - 96) / 2, 96, 96 }, r);
	}

	@Test
	public void engineShowsPlacesAndHidesTheProgressBar() throws Exception {
		Launcher l = startLauncher();
		MyGgee g = engine();
		ProgressBar bar = child(l.getRootLayout(), ProgressBar.class);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(0, fromEngine(() -> g.commonSetProgressVisibility(1)));
		idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// 0x1000: GGEE_COMMON_KEY_LAYOUT_PARAM
		assertEquals(0, fromEngine(() -> g.commonSetValues(0x1000, MyGgee.GGEE_LAYOUT_ALIGN_BOTTOM | MyGgee.GGEE_LAYOUT_ALIGN_RIGHT)));
		idle();
		assertEquals(RelativeLayout.TRUE, rule(bar, RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(RelativeLayout.TRUE, rule(bar, RelativeLayout.ALIGN_PARENT_RIGHT));
		// Placing at bottom and right leaves CENTER_IN_PARENT unset (0).
		assertEquals(0, rule(bar, RelativeLayout.CENTER_IN_PARENT));
		assertEquals(0, fromEngine(() -> g.commonSetProgressVisibility(0)));
		idle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	/** Opens the social page from the bar (signed in) as the Launcher does. */
	private static JacketActivity openSocial(Launcher l) {
		barPage(l).jacket_goSocial();
		// With the session cookie, goSocial starts JacketActivity for a result instead of showing
		// the login error.
		ShadowActivity.IntentForResult started = shadowOf(l).getNextStartedActivityForResult();
		// TicketLoader later handles a result under this same request code.
		assertEquals(65539, started.requestCode);
		return Robolectric.buildActivity(JacketActivity.class, started.intent).setup().get();
	}

	@Test
	public void socialPageResultsReachLauncherAndTicketLoader() {
		CookieManager.getInstance().setCookie(COOKIE_URL, "session_key=abc");
		Launcher l = startLauncher();
		JacketActivity a = openSocial(l);
		assertEquals(SOCIAL, PostingWebView.url);
		// The body starts with the app id and then a vh parameter; the value of vh is not checked.
		assertTrue(PostingWebView.data, PostingWebView.data.startsWith("applicationId=1265&vh="));
		assertTrue(a.jacketView.getSettings().getUserAgentString().contains("VIVIDRuntime/1.0"));
		((JacketView.JI) shadowOf(a.jacketView).getJavascriptInterface("vividruntime")).jacket_storeLaunch("1300");
		idle();
		// Store launch ends the page with result 131075; Launcher then opens the market entry for
		// gg_1300.
		assertTrue(a.isFinishing());
		assertEquals(131075, shadowOf(a).getResultCode());
		shadowOf(l).receiveResult(a.getIntent(), 131075, shadowOf(a).getResultIntent());
		idle();
		assertEquals("market://details?id=com.ggee.vividruntime.gg_1300", shadowOf(l).getNextStartedActivity().getDataString());

		JacketActivity b = openSocial(l);
		((JacketView.JI) shadowOf(b.jacketView).getJavascriptInterface("vividruntime")).jacket_launchGameByID("1300");
		idle();
		// Launch by id uses result 131078; TicketLoader answers it by starting its own class in
		// the package for that id.
		assertEquals(131078, shadowOf(b).getResultCode());
		// Built but never set up; onActivityResult is called by reflection because it is
		// protected.
		TicketLoader t = Robolectric.buildActivity(TicketLoader.class).get();
		ReflectionHelpers.callInstanceMethod(t, "onActivityResult", ClassParameter.from(int.class, 65539),
				ClassParameter.from(int.class, 131078), ClassParameter.from(Intent.class, shadowOf(b).getResultIntent()));
		assertEquals(new ComponentName("com.ggee.vividruntime.gg_1300", TicketLoader.class.getName()),
				shadowOf(t).getNextStartedActivity().getComponent());
	}

	@Test
	public void clearCacheDialogClearsTheCache() {
		CookieManager.getInstance().setCookie(COOKIE_URL, "session_key=abc");
		JacketActivity a = openSocial(startLauncher());
		// Menu item 0 asks before it clears the cache.
		shadowOf(a).clickMenuItem(0);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.jacket_webview_clean_message), String.valueOf(shadowOf(d).getMessage()));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(shadowOf(a.jacketView).wasClearCacheCalled());
		assertTrue(shadowOf(a.jacketView).didClearCacheIncludeDiskFiles());
	}

	@Test
	public void pageDialogsAnswerThePage() {
		CookieManager.getInstance().setCookie(COOKIE_URL, "session_key=abc");
		JacketActivity a = openSocial(startLauncher());
		WebChromeClient c = shadowOf(a.jacketView).getWebChromeClient();
		List<Boolean> confirmed = new ArrayList<Boolean>();
		// The receiver lambda records each answer that reaches it.
		JsResult leave = new JsResult(r -> confirmed.add(r.getResult()));
		assertTrue(c.onJsConfirm(a.jacketView, SOCIAL, "Leave?", leave));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(c.onJsAlert(a.jacketView, SOCIAL, "Saved", new JsResult(r -> confirmed.add(r.getResult()))));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Back closes either dialog and answers the page as cancelled.
		JsResult backConfirm = new JsResult(r -> {}), backAlert = new JsResult(r -> {});
		c.onJsConfirm(a.jacketView, SOCIAL, "Leave?", backConfirm);
		ShadowDialog.getLatestDialog().onBackPressed();
		c.onJsAlert(a.jacketView, SOCIAL, "Saved", backAlert);
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertTrue(shadowOf(leave).wasCancelled());
		// Only the alert's OK added an answer, true; the cancelled confirm added nothing.
		assertEquals(Arrays.asList(true), confirmed);
		assertTrue(shadowOf(backConfirm).wasCancelled());
		assertTrue(shadowOf(backAlert).wasCancelled());
	}

	@Test
	public void loginErrorPopupShowsOnceUntilAnswered() {
		Launcher l = startLauncher();
		barPage(l).jacket_goSocial();
		// A second call while the popup shows adds no second dialog; with no cookie, nothing is
		// started.
		barPage(l).jacket_goSocial();
		idle();
		assertEquals(1, loginErrorDialogs());
		assertEquals(null, shadowOf(l).getNextStartedActivityForResult());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, loginErrorDialogs());
		// Once the popup is answered, the next call shows it again.
		barPage(l).jacket_goSocial();
		idle();
		assertEquals(1, loginErrorDialogs());
	}

	@Test
	public void backGoesBackUntilAPageFailsThenClosesOnTheErrorPage() {
		CookieManager.getInstance().setCookie(COOKIE_URL, "session_key=abc");
		JacketActivity a = openSocial(startLauncher());
		ShadowWebView w = shadowOf(a.jacketView);
		w.setCanGoBack(true);
		pressBack(a.jacketView);
		assertEquals(1, w.getGoBackInvocations());
		assertFalse(a.isFinishing());
		// A load failure replaces the page with the bundled error page.
		w.getWebViewClient().onReceivedError(a.jacketView, -2, "offline", SOCIAL);
		assertEquals("file:///android_asset/jacket/en/view/error.html", w.getLastLoadedUrl());
		pressBack(a.jacketView);
		// On the error page, back does not call goBack again (the count stays 1) and finishes the
		// activity.
		assertEquals(1, w.getGoBackInvocations());
		assertTrue(a.isFinishing());
	}

	private static void pressBack(View v) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
