/*
 * Drives the purchase flow end to end. The engine's call to MyBilling.start runs on a background
 * thread, the launcher starts BillingActivity for a result, the page is driven through its
 * vividruntime JavaScript interface or the back key, and the activity's result is handed back so
 * that start returns a code. PostingWebView records postUrl so the posted address and form can be
 * checked. setUp builds a Launcher whose ShadowRuntime extension holds the MyBilling under test;
 * open polls for the requested activity, and back passes its result on and waits on start's
 * future, so each test follows the order start, open, page action, back.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.galsanix.vividruntime.stubs.PortalServer;
import com.galsanix.vividruntime.stubs.ShadowRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The engine opens the purchase page through MyBilling; BillingActivity returns its result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BillingTest.PostingWebView.class)
public class BillingTest {
	/** Keeps what the page was posted (Robolectric's WebView drops postUrl). */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String postedUrl;
		/**
		 * Set by the shadowed postUrl; null until the activity has posted.
		 */
		String postedData;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			// Kept as text so that the form can be checked with startsWith.
			postedData = new String(data);
		}
	}

	Launcher launcher;
	MyExtension ext;
	MyBilling billing;

	@Before
	public void setUp() {
		// Clears ShadowRuntime's static state from earlier tests, including the extension read
		// below.
		ShadowRuntime.reset();
		// Launcher reads the app id, the cookie URL and an argument list from its intent; the list
		// is empty here.
		Intent i = new Intent().putExtra("appid", "1265").putExtra("cookie_url", "https://api.portal.example/app/gs/1.0.0/")
				.putExtra("arguments", new String[0]);
		launcher = Robolectric.buildActivity(Launcher.class, i).setup().get();
		ext = (MyExtension) ShadowRuntime.extension;
		// mMyBilling is private; reading it by reflection gives the same instance that the engine
		// calls.
		billing = ReflectionHelpers.getField(ext, "mMyBilling");
	}

	/** The engine's call, on its own thread. */
	FutureTask<Integer> start(int type, String token, String paymentId) {
		// The FutureTask lets the test wait for start's code with a timeout, and rethrows any
		// exception that start throws.
		FutureTask<Integer> f = new FutureTask<>(() -> billing.start(type, token, paymentId));
		new Thread(f).start();
		return f;
	}

	/** The BillingActivity that start() asked for. */
	BillingActivity open() throws Exception {
		ShadowActivity.IntentForResult r = null;
		// The activity is requested from start's thread, so it may not be recorded yet; each round
		// idles the main looper so posted work runs, for up to 1000 rounds of 5 ms.
		for (int n = 0; r == null && n < 1000; n++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
			r = shadowOf(launcher).getNextStartedActivityForResult();
		}
		assertEquals(65538, r.requestCode);
		// Builds BillingActivity from the recorded intent, as the system would start it.
		return Robolectric.buildActivity(BillingActivity.class, r.intent).setup().get();
	}

	PostingWebView web(BillingActivity a) {
		// Shadow.extract returns a PostingWebView because the class's @Config installs that
		// shadow.
		return Shadow.extract(a.findViewById(com.ggee.vividruntime.gg_1265.R.id.webview));
	}

	/** The finished BillingActivity's result goes back through the launcher; start() returns. */
	int back(BillingActivity a, FutureTask<Integer> f) throws Exception {
		// Only a finishing activity has its final result, so an activity that is still open fails
		// here.
		assertTrue(a.isFinishing());
		ShadowActivity s = shadowOf(a);
		// receiveResult delivers the finished activity's code and data to the launcher as an
		// activity result.
		shadowOf(launcher).receiveResult(new Intent(launcher, BillingActivity.class), s.getResultCode(), s.getResultIntent());
		launcher.onWindowFocusChanged(true);
		// start must have returned within 5 s of the result reaching the launcher.
		return f.get(5, TimeUnit.SECONDS);
	}

	@Test
	public void purchasePageIsPostedAndClosesUnpaid() throws Exception {
		// Signing in sets the session cookie that the page's request must carry.
		PortalServer.signIn();
		FutureTask<Integer> f = start(0, "tok", "pay1");
		BillingActivity a = open();
		PostingWebView w = web(a);
		assertTrue(CookieManager.getInstance().getCookie(w.postedUrl).contains(PortalServer.SESSION)); // the session goes along
		assertEquals("https://ap.service.example/app/1.0.0/view/coin/purchaseTop.html", w.postedUrl);
		// The form must begin with the token and then the payment id; the rest of it is not
		// checked, and postedData is the failure message.
		assertTrue(w.postedData, w.postedData.startsWith("accessToken=tok&paymentId=pay1&"));
		((JsObj) w.getJavascriptInterface("vividruntime")).close();
		// Closing from the page before any result is reported gives -18, the same code as leaving
		// through back in backAsksBeforeLeaving.
		assertEquals(-18, back(a, f));
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		FutureTask<Integer> f = start(1, "tok", "");
		BillingActivity a = open();
		pressBack(a);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // stay
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button only dismisses the dialog; the activity stays open.
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());
		pressBack(a);
		d = ShadowAlertDialog.getLatestAlertDialog();
		// Each back press raises a new question while no result has been reported.
		assertTrue(d.isShowing());
		// The positive button confirms leaving, and the activity finishes.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-18, back(a, f));
	}

	void pressBack(BillingActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aResultThePageReportedIsReturnedAtBack() throws Exception {
		FutureTask<Integer> f = start(0, "tok", "");
		BillingActivity a = open();
		((JsObj) web(a).getJavascriptInterface("vividruntime")).result("0", "pay7");
		pressBack(a); // no question once the page has reported
		// A reported result of "0" comes back from start as 0.
		assertEquals(0, back(a, f));

		// The same MyBilling takes a new start once the previous one has returned.
		f = start(0, "tok", "");
		a = open();
		((JsObj) web(a).getJavascriptInterface("vividruntime")).result("1", "pay8");
		pressBack(a);
		assertEquals(-1, back(a, f)); // certification failed
	}

	@Test
	public void badTypeSecondStartAndCancelAreRefused() throws Exception {
		// Type 2 is refused at once with -17, on the calling thread and without opening any
		// activity.
		assertEquals(-17, billing.start(2, "tok", ""));
		FutureTask<Integer> f = start(0, "tok", "");
		BillingActivity a = open();
		// While a purchase is open, a second start is refused at once with -8.
		assertEquals(-8, billing.start(0, "tok", ""));
		a.finish(); // closed without a result
		// An activity that ends without a result makes start return -29.
		assertEquals(-29, back(a, f));
	}

	@Test
	public void aPageThatFailsShowsTheErrorPage() throws Exception {
		// The future is not awaited; the test ends by calling billing.stop() while this start is
		// still waiting.
		start(0, "tok", "");
		BillingActivity a = open();
		PostingWebView w = web(a);
		// A load error on the posted page makes the client load the error page from the app's
		// assets.
		w.getWebViewClient().onReceivedError(a.findViewById(com.ggee.vividruntime.gg_1265.R.id.webview), -2, "x", w.postedUrl);
		assertEquals("file:///android_asset/billing/en/view/error.html", w.getLastLoadedUrl());
		// open throws when the asset is missing, so this checks that the error page is packaged.
		a.getAssets().open("billing/en/view/error.html").close();
		((JsObj) w.getJavascriptInterface("vividruntime")).result("0", "pay7");
		// Once the page has reported a result, a later load error loads plain text data instead of
		// the asset page.
		w.getWebViewClient().onReceivedError(a.findViewById(com.ggee.vividruntime.gg_1265.R.id.webview), -2, "x", w.postedUrl);
		assertEquals("ERROR: Please back key", w.getLastLoadData().data);
		billing.stop();
	}

	@Test
	public void theUserIdComesFromThePortalOnceSignedIn() throws Exception {
		// The portal records each request it gets, so the test can count its calls.
		PortalServer portal = PortalServer.start();
		try {
			assertEquals("", userId()); // not signed in
			// Even without a session, getUserId asked the portal's user.getUserNo.
			assertTrue(portal.requests.get(0).contains("/user.getUserNo"));
			PortalServer.signIn();
			// The catalogue holds the user number that the portal returns once signed in.
			String no = portal.catalogue.getProperty("user.no");
			assertEquals(no, userId());
			int asked = portal.requests.size();
			assertEquals(no, userId()); // kept: the portal is not asked again
			// An unchanged request count shows that the second call used the kept number.
			assertEquals(asked, portal.requests.size());
		} finally {
			portal.stop();
		}
	}

	String userId() throws Exception {
		// getUserId runs on its own thread while the main looper is idled, up to 1000 rounds of 5
		// ms; the final get waits at most 1 s more.
		FutureTask<String> f = new FutureTask<>(() -> billing.getUserId());
		new Thread(f).start();
		for (int n = 0; !f.isDone() && n < 1000; n++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return f.get(1, TimeUnit.SECONDS);
	}
}
