/*
 * Drives MyAvatar, fetched from a started launcher, through the calls the engine makes on web view
 * slot 0, and checks the WebView in WebViewContainer.webViews[0]. A slot reports -2 until it is
 * created and again after it is destroyed. Placement comes from the create call's rectangle. A
 * failed load swaps in the game's error page. Script calls through the avatar interface reach the
 * engine, where ShadowRuntime counts them.
 */
package com.galsanix.vividruntime.launcher;

import static com.galsanix.vividruntime.launcher.MyDialogsTest.helper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galsanix.vividruntime.stubs.ShadowRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's avatar pages (MyAvatar over WebViewContainer) and their script bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewContainerTest {
	MyAvatar avatar;
	WebView page;

	@Before
	public void setUp() throws Exception {
		MyDialogsTest.start();
		avatar = helper("mMyAvatar");
		// The WebView is taken from the static container before any create call, so the slot's
		// WebView already exists once the launcher has started.
		page = WebViewContainer.webViews[0].getWebView();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pageIsPlacedLoadedAndTalksToTheEngine() throws Exception {
		assertEquals(-2, avatar.webViewSetVisibility(0, 1));
		// Arguments 10, 20, 300, 200 come back as left and top margins of 10 and 20 and a size of
		// 300 by 200.
		assertEquals(0, avatar.webviewCreate(0, 10, 20, 300, 200));
		avatar.webViewAddJavascriptInterface(0, "avatar");
		assertEquals(0, avatar.webViewSetVisibility(0, 1));
		// Robolectric only runs page callbacks when asked; this makes the next load report
		// success.
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		avatar.webViewLoadUrl(0, "file:///android_asset/blank_0.html");
		idle();
		assertEquals(View.VISIBLE, page.getVisibility());
		// Only the slot made visible shows; slot 1 stays gone.
		assertEquals(View.GONE, WebViewContainer.webViews[1].getWebView().getVisibility());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) page.getLayoutParams();
		assertEquals("300x200+10+20", lp.width + "x" + lp.height + "+" + lp.leftMargin + "+" + lp.topMargin);
		assertEquals("file:///android_asset/blank_0.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(0, avatar.webViewGetError(0));

		AvatarJSObj js = (AvatarJSObj) shadowOf(page).getJavascriptInterface("avatar");
		// The two tabTouched calls reach the engine and getWearingItemList does not, so the count
		// is 2. The slot, name and argument are passed through unchanged.
		js.proxy("tabTouched", "1");
		js.proxy("tabTouched", "1");
		js.proxy("getWearingItemList", "");
		assertEquals(2, ShadowRuntime.count("AvatarJavaScript"));
		assertTrue(ShadowRuntime.calls.contains("AvatarJavaScript[0, tabTouched, 1]"));
	}

	@Test
	public void failedLoadShowsTheGamesErrorPageAndBackGoesBack() throws Exception {
		avatar.webviewCreate(0);
		// The error page path is relative to the game's directory, so /err.html becomes the root
		// directory plus /1265/err.html.
		assertEquals(0, avatar.webViewErrorPage(0, "/err.html", "E1"));
		avatar.webViewSetVisibility(0, 1);
		avatar.webViewLoadUrl(0, "http://avatar.example/");
		idle();
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The client callbacks are fired by hand in the order a failed load produces: start,
		// error, finish.
		client.onPageStarted(page, "http://avatar.example/", null);
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://avatar.example/");
		client.onPageFinished(page, "http://avatar.example/");
		assertEquals("file://" + Launcher.getRootDirectory() + "/1265/err.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(avatar.webViewGetError(0) > 0);

		shadowOf(page).setCanGoBack(true);
		// Back is handled on key up. The up event returns true and calls goBack once, because the
		// page reports that it can go back.
		avatar.mView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(avatar.mView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(page).getGoBackInvocations());

		// After destroy the page is hidden and the slot reads as not created.
		avatar.webViewDestroy(0);
		idle();
		assertEquals(View.GONE, page.getVisibility());
		assertEquals(-2, avatar.webViewSetVisibility(0, 1));
	}
}
