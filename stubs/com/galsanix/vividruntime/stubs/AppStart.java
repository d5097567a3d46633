package com.galsanix.vividruntime.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galsanix.vividruntime.launcher.DownloadService;
import com.galsanix.vividruntime.ticketloader.TicketLoaderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start of the app (not a test: the normal run skips it). It starts the ticket app in
 * Robolectric from its MAIN/LAUNCHER intent, with the portal stand-in running and external
 * storage and Wi-Fi present, lets it run until the screen settles and prints what it shows: the
 * activity and its title, the page in the web view, the dialogs' texts, and the requests the
 * portal got. It saves a picture of the screen (and of the dialog on top) to target/appstart.png;
 * the web view itself draws nothing under Robolectric.
 * <pre>mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dappstart.signedIn=true]</pre>
 * With appstart.signedIn the run signs in first (as the sign-in page would), so the app goes on to
 * download the game, which stops at the licence refusal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.ShadowPostingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/** The web view's shadow, which also keeps the page opened with postUrl (as the app does). */
	@Implements(WebView.class)
	public static class ShadowPostingWebView extends ShadowWebView {
		String page;

		/**
		 * Unlike WebView, whose postUrl loads the page with postData as the POST body, this shadow
		 * loads nothing and ignores postData; it only records the URL, marked "(POST)", so the
		 * page can still be read back.
		 */
		@Implementation
		protected void postUrl(String url, byte[] postData) {
			page = url + " (POST)";
		}

		@Override
		@Implementation
		protected void loadUrl(String url) {
			page = url;
			super.loadUrl(url);
		}
	}

	@Test
	public void start() throws Exception {
		PortalServer portal = PortalServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// as on a device, unbinding a service does not call onServiceDisconnected
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		if (Boolean.getBoolean("appstart.signedIn")) {
			PortalServer.signIn();
		}
		// Robolectric does not run a bound service by itself: the run creates the download service
		// and hands its binder to whoever binds it
		Intent service = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
				.putExtra("rootdirectory", TicketLoaderUtils.getStoragePath()).putExtra("cookie_url", PortalServer.PORTAL_URL);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service.getComponent(),
				Robolectric.buildService(DownloadService.class, service).create().get().onBind(service));

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), intent)
				.setup().get();
		// runs the app (its main looper, and its threads in real time) until a page shows and no
		// progress dialog is open, for at most a minute of the app's clock
		String page = null;
		for (int i = 0, settled = 0; i < 600 && settled < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			page = page(activity);
			Dialog top = ShadowDialog.getLatestDialog();
			settled = page != null && !(top instanceof ProgressDialog && top.isShowing()) ? settled + 1 : 0;
		}

		System.out.println("== AppStart: " + intent);
		System.out.println("activity : " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		System.out.println("title    : " + activity.getTitle());
		System.out.println("web view : " + page);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			CharSequence text = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() : null;
			System.out.println("dialog   : " + (d.isShowing() ? "showing " : "closed  ") + d.getClass().getSimpleName() + ": " + text);
		}
		for (String r : portal.requests) {
			System.out.println("portal   : " + (r.length() > 160 ? r.substring(0, 160) + "..." : r));
		}
		portal.stop();

		View root = activity.getWindow().getDecorView();
		int w = 480, h = 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(root, canvas, w, h);
		Dialog top = ShadowDialog.getLatestDialog();
		if (top != null && top.isShowing()) {
			draw(top.getWindow().getDecorView(), canvas, w * 9 / 10, 0);
		}
		File png = new File("target/appstart.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen   : " + png.getAbsolutePath());
	}

	/** Lays the view out at the given width (and height, or its own when 0) and draws it, centred. */
	private static void draw(View view, Canvas canvas, int w, int h) {
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				h == 0 ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
						: View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		int save = canvas.save();
		canvas.translate((canvas.getWidth() - view.getWidth()) / 2f, (canvas.getHeight() - view.getHeight()) / 2f);
		view.draw(canvas);
		canvas.restoreToCount(save);
	}

	/** The page the activity's web view opened last, or null. */
	private static String page(Activity activity) {
		WebView web = find(activity.getWindow().getDecorView());
		if (web == null) return null;
		return ((ShadowPostingWebView) Shadow.extract(web)).page;
	}

	private static WebView find(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = find(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}
}
