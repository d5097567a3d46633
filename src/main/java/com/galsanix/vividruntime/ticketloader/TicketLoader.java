/*
 * Decides at start-up whether to show a trial-timeout page, a sign-in page, the local menu page or
 * to begin the game download, and renders pages in a WebView that is built in code rather than
 * from a layout resource. onCreate fills the shared fields (context, pageUrl, postData,
 * sessionQuery, dataDir) that later steps read. Static helpers take the loader as an argument and
 * are driven through numbered messages on uiHandler. Network work is handed to runnables on new
 * threads. Persistent flags such as first_dl, make_shortcut, update_flg, apk_update_url and
 * update_date are kept through RuntimeUtils secure prefs, always read and written with dataKey.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsanix.vividruntime.bootstrap.AppBootstrap;
import com.galsanix.vividruntime.launcher.AppInfo;
import com.galsanix.vividruntime.launcher.AppRegistry;
import com.galsanix.vividruntime.launcher.Jacket;
import com.galsanix.vividruntime.launcher.Launcher;
import com.galsanix.vividruntime.launcher.MyDeviceUtil;
import com.galsanix.vividruntime.launcher.MyHttp;
import com.galsanix.vividruntime.launcher.MyLicensesDialog;
import com.galsanix.vividruntime.launcher.AppConfig;
import com.galsanix.vividruntime.support.CookieHelper;
import com.galsanix.vividruntime.support.RuntimeUtils;
import com.galsanix.vividruntime.support.ServerRequest;
import com.ggee.vividruntime.gg_1265.R;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TicketLoader extends Activity {

	/**
	 * Built by buildLayout; the caller must pass it to setContentView for it to appear.
	 */
	View rootView = null;
	WebView webView = null;
	TextView titleView = null;
	Context context = null;
	MyDeviceUtil deviceUtil = null;
	ProgressDialog progressDialog = null;
	Jacket jacket = null;

	/**
	 * Both bars are created in buildLayout; the spinner starts GONE and sits centred above the
	 * WebView.
	 */
	ProgressBar horizontalProgress = null;
	ProgressBar spinner = null;

	/**
	 * Built in onCreate as &-separated key=value pairs; when non-empty, setView POSTs it instead
	 * of issuing a plain GET.
	 */
	String postData = "";
	/**
	 * May still hold the %locale% placeholder; setView compares it in that form and only replaces
	 * the placeholder afterwards.
	 */
	String pageUrl;
	/**
	 * Assembled in onCreate from stored credentials or the VIEW intent query; it is appended to
	 * postData only on the trial-timeout and sign-in paths.
	 */
	private String sessionQuery = "";
	/**
	 * startInstall compares this against "update" and "roupdate" to pick the dialog text and
	 * style.
	 */
	String action = "install";
	/**
	 * Both values are filled by fetchAppInfo; appSize stays -1 until a size is known and is read
	 * as a byte count by confirmDownloadSize and startInstall.
	 */
	String buildNo = "0";
	int appSize = -1;
	Activity activity;
	/**
	 * Toggled by onPause and onResume; while true, confirmDownloadSize delays instead of showing a
	 * dialog.
	 */
	boolean paused = false;

	AppBootstrap bootstrap = null;

	/**
	 * Passed to every secure-pref read and write here and to the update-check service, so all
	 * those values share one key.
	 */
	private final String dataKey = "uowi3ujlsadf43fj";
	/**
	 * Entry names for ServerRequest.read in onCreate; the session entry is read with
	 * ServerRequest.getSecret() instead of dataKey.
	 */
	private final String emailKey = "email";
	private final String sessionKey = "lsik";
	private final String memberCodeKey = "member_code";
	private final String tGameKey = "t_game";

	/**
	 * onCreate only proceeds past its storage check when this equals the R.string.AppId resource.
	 */
	String appId = "1265";
	TicketWebViewClient pageClient;
	/**
	 * Set only by the first key-down of a press and cleared on key-up, so a held Back key triggers
	 * at most one goBack.
	 */
	private boolean backPressed = false;

	/**
	 * Once set by setKillOnPause, the next onPause relaunches the current intent and kills the
	 * process.
	 */
	boolean killOnPause = false;
	boolean startedFromMenu = false;

	int touchX = 0;
	int touchY = 0;
	public static final int MENU_ID_ABOUT_LICENSES = 5;

	int state = 0;
	/**
	 * Set in onCreate to the storage path plus "/data", created if missing, and given to
	 * ServerRequest.
	 */
	String dataDir = "";

	/**
	 * Registered in onCreate only after the storage and app-id checks pass; onDestroy unregisters
	 * it inside a try because that registration may not have happened.
	 */
	private final BroadcastReceiver updateReceiver = new UpdateBroadcastReceiver(this);

	// メニューUIアセットを制御するクラス
	TicketLoaderBridge menuHelper = null;

	// 画面処理用のハンドラ
	final Handler uiHandler = new LoaderHandler(this);

	/**
	 * デバイス情報を破棄します。
	 */
	static MyDeviceUtil clearDeviceUtil(TicketLoader loader) {
		// Always returns null after clearing the field.
		loader.deviceUtil = null;
		return null;
	}

	/**
	 * 位置を保存し、Runtimeの状態に応じて処理を進めます。
	 */
	static void setPositionAndStart(TicketLoader loader, int x, int y) {
		loader.touchX = x;
		loader.touchY = y;
		// Runtime readiness picks the message: 10 when installed with its data, otherwise 30, the
		// same message onCreate sends to start the download.
		if (loader.isRuntimeReady()) {
			loader.uiHandler.sendMessage(loader.uiHandler.obtainMessage(10, null));
		} else {
			loader.uiHandler.sendMessage(loader.uiHandler.obtainMessage(30, null));
		}
	}

	/**
	 * Runtimeを起動します。
	 */
	final void launchRuntime(String appid) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// The target package is the fixed prefix plus appid (for "1265" the prefix followed by
			// 1265), and the activity is this class's name in that package.
			ComponentName cn = new ComponentName("com.ggee.vividruntime.gg_" + appid,
					TicketLoader.class.getName());
			intent.setComponent(cn);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
		} catch (Exception e) {
			// Any failure, such as no matching package being installed, falls back to that
			// package's store page.
			launchMarket(appid);
		}
	}

	/**
	 * マーケットホームを表示します。
	 */
	final void launchMarket(String appid) {
		try {
			// Opens the store details page through a market: URI for the same package name used by
			// launchRuntime; failures are swallowed, so nothing is shown.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ "com.ggee.vividruntime.gg_" + appid));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * OptionMenuが選択された際の処理です。
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When menuHelper is set, every item goes to it; otherwise only the licenses item is
		// handled. Returning false leaves further processing to the framework.
		if (menuHelper != null) {
			menuHelper.handleMenuItem(context, item, this.getString(R.string.application_game_name));
		} else if (item.getItemId() == MENU_ID_ABOUT_LICENSES) {
			new MyLicensesDialog(this).showLicensesDialog();
		}
		return false;
	}

	/**
	 * 横で簡単な進捗を出すインスタンスを生成します。
	 */
	final void buildLayout() {
		// The white root holds a vertical column with a 10-pixel progress bar above the WebView,
		// plus a full-size overlay that centres the spinner; the overlay is added second, so it
		// draws above the WebView.
		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(Color.WHITE);

		// 全周ダウンロード用のプログレスバーを生成します。
		LinearLayout contents = new LinearLayout(this);
		contents.setOrientation(LinearLayout.VERTICAL);
		horizontalProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		int HEIGHT = 10;
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, HEIGHT);
		contents.addView(horizontalProgress, linearLayoutParams);

		// WebViewを生成します。
		webView = new WebView(this);
		LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contents.addView(webView, linearLayoutParams2);
		root.addView(contents);

		// 進行状況を表示するクルクルを生成します。
		spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
		spinner.setVisibility(View.GONE);
		RelativeLayout progressLayout = new RelativeLayout(this);
		progressLayout.setGravity(Gravity.CENTER);
		progressLayout.addView(spinner, new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		relativeLayout.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		root.addView(progressLayout, relativeLayout);

		rootView = root;
	}

	/**
	 * ログインしていまするか。
	 */
	static boolean isSignedIn() {
		boolean loginFlg = false;

		try {
			// Reports signed-in when the cookie string stored for the API base URL contains
			// "session_key" anywhere; a missing cookie or any exception gives false.
			CookieManager cm = CookieManager.getInstance();
			String url = "https://api.portal.example/app/gs/1.0.0/";
			String cookie = cm.getCookie(url);
			if (cookie != null) {
				if (cookie.indexOf("session_key") != -1) {
					loginFlg = true;
				}
			}
		} catch (Exception e) {
		}

		return loginFlg;
	}

	/**
	 * Runtimeが存在しているかをチェックします。
	 */
	final boolean isRuntimeReady() {
		// Both checks must pass: the app is registered as installed and its data exists under the
		// storage path.
		if (AppRegistry.isInstalled(this, appId)) {
			if (AppRegistry.hasAppData(this, appId,
					TicketLoaderUtils.getStoragePath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * WebViewを構築し、ページを読み込みます。
	 */
	static void setView(TicketLoader loader) {
		try {
			if (isSignedIn() && loader.isRuntimeReady()) {
				loader.pageUrl.equals("file:///android_asset/webview/%locale%/view/menu.html");
			}
			// This comparison uses the unreplaced URL, so it must come before replaceLocale
			// further down.
			if (loader.pageUrl.equals("file:///android_asset/webview/%locale%/view/menu.html")) {
				// Without a jacket, the layout is rebuilt and set again before the WebView is
				// configured.
				if (loader.jacket == null) {
					loader.buildLayout();
					loader.setContentView(loader.rootView);
				}
				// When t_game reads "true", message 30 is sent and the method returns before any
				// WebView setup, so no page is loaded.
				if (RuntimeUtils.readSecurePref(loader.context, "t_game", loader.dataKey).equals("true")) {
					loader.uiHandler.sendMessage(loader.uiHandler.obtainMessage(30, null));
					return;
				}
				// ショートカットは初回のみ作成
				if (RuntimeUtils.readSecurePref(loader.context, "make_shortcut", loader.dataKey).length() == 0) {
					RuntimeUtils.writeSecurePref(loader.context, "make_shortcut", "1", loader.dataKey);
					loader.uiHandler.post(new ShortcutConfirmRunnable(loader));
				}
				loader.checkForUpdate();
			}
			loader.webView.requestFocus();
			loader.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			loader.webView.setFocusable(true);
			loader.webView.setClickable(true);
			loader.webView.setWebChromeClient(new LoaderChromeClient(loader));
			loader.pageClient = new TicketWebViewClient(loader.context, loader.titleView, loader.jacket);
			loader.webView.setWebViewClient(loader.pageClient);
			loader.webView.getSettings().setJavaScriptEnabled(true);
			loader.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Fills the %HASH_IMEI% and %HASH_IMSI% placeholders of the configured user agent with
			// values from RuntimeUtils.
			String userAgent = AppConfig.userAgent.replaceAll("%HASH_IMEI%", RuntimeUtils.getImeiParam())
					.replaceAll("%HASH_IMSI%", RuntimeUtils.getImsiParam());
			loader.webView.getSettings().setUserAgentString(userAgent);
			// Page scripts reach this object as "vividruntime", and it is given uiHandler so calls
			// from the page can post messages back.
			VIVIDRuntimeJsObj jsObj = new VIVIDRuntimeJsObj(loader.uiHandler, loader);
			loader.webView.addJavascriptInterface(jsObj, "vividruntime");
			loader.pageUrl = TicketLoaderUtils.replaceLocale(loader, loader.pageUrl);
			// Each key and value is URL-encoded; extra '=' inside a value is kept as %3D. For
			// example "a=b=c" becomes "a=b%3Dc". A pair without a value, such as "k=", splits to
			// one element and is dropped.
			if (loader.postData.length() > 0) {
				// POSTデータの各値をURLエンコードします
				String[] params = loader.postData.split("&");
				String encoded = "";
				for (int i = 0; i < params.length; i++) {
					if (i != 0) {
						encoded = encoded + "&";
					}
					String[] pair = params[i].split("=");
					if (pair.length > 1) {
						encoded = encoded + URLEncoder.encode(pair[0], "UTF-8");
						encoded = encoded + "=";
						for (int j = 0; j < pair.length - 1; j++) {
							if (j != 0) {
								encoded = encoded + URLEncoder.encode("=", "UTF-8");
							}
							encoded = encoded + URLEncoder.encode(pair[j + 1], "UTF-8");
						}
					}
				}
				// The encoded string is pure ASCII after URLEncoder, so getBytes yields the same
				// bytes in any default charset.
				loader.webView.postUrl(loader.pageUrl, encoded.getBytes());
			} else {
				loader.webView.loadUrl(loader.pageUrl);
			}
		} catch (Exception e) {
			// On any failure the activity relaunches with its own intent, then the process is
			// killed so the relaunch starts in a fresh process.
			try {
				Intent intent = loader.getIntent();
				loader.finish();
				loader.startActivity(intent);
			} catch (Exception e1) {
				// do nothing
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * アップデートの確認を行います。
	 */
	final boolean isUpdateAvailable() {
		boolean isUpdate = false;
		try {
			// VersionCheck
			AppInfo appInfo = AppRegistry.getAppInfo(this, appId);

			// Sends applicationId, the installed versionCode and the device id; each SetPostKey is
			// followed by its SetPostValue.
			MyHttp http = new MyHttp(0);
			http.setUserPtr(-1);
			http.setContext(this);
			String url = "https://api.portal.example/app/gs/1.0.0/api/ticket/application.getUpdateInfo";
			http.init(url, 0, 2, 0);

			http.SetPostKey("applicationId");
			http.SetPostValue(appId);
			http.SetPostKey("versionCode");
			http.SetPostValue(appInfo.versionCode);
			http.SetPostKey("imei");

			String imei = RuntimeUtils.getDeviceId(this);
			http.SetPostValue(imei);

			http.connectRun();

			int httpStatus = http.getResponseCode();
			// Integer division keeps only the hundreds digit, so 200 or 204 gives 2 and counts as
			// success, while 301 gives 3 and is an error.
			int statusClass = httpStatus / 100;

			if (statusClass != 2) {
				// Http通信エラー
				Message msg = uiHandler.obtainMessage(42, null);
				uiHandler.sendMessage(msg);
			} else {
				String data = "";
				data = new String(http.getBody(), "UTF-8");

				JSONObject jobj = new JSONObject(data);
				String stat = jobj.getString("stat");

				// Only stat "ok" together with application.updated equal to "true" returns true,
				// and that path sends no message. Other updated values or a missing field send 43;
				// any other stat, HTTP error or exception sends 42.
				if (stat.equals("ok")) {
					try {
						JSONObject appObj = jobj.getJSONObject("application");
						String updated = appObj.getString("updated");
						if (updated.equals("true")) {
							isUpdate = true;
						} else {
							Message msg = uiHandler.obtainMessage(43, null);
							uiHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = uiHandler.obtainMessage(43, null);
						uiHandler.sendMessage(msg);
					}
				} else {
					Message msg = uiHandler.obtainMessage(42, null);
					uiHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			Message msg = uiHandler.obtainMessage(42, null);
			uiHandler.sendMessage(msg);
		}

		return isUpdate;
	}

	/**
	 * 定期的なアップデートチェックを行います。
	 */
	final void checkForUpdate() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Without a connection, or when the check itself throws, neither a dialog nor the
			// service is started.
			if (!RuntimeUtils.isNetworkConnected(connectivityManager)) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		// クライアントアプリのアップデートを調べる
		try {
			String apkUpdateUrl = RuntimeUtils.readSecurePref(context, "apk_update_url", dataKey);
			if (apkUpdateUrl.length() > 0) {
				// 一回しかチェック通らないようにリセット
				RuntimeUtils.writeSecurePref(context, "apk_update_url", "", dataKey);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				RuntimeUtils.installKeyListener(builder);
				String mAppName = this.getString(R.string.application_game_name);
				String mAppNameMsg = getString(R.string.Main_versionup_msg, mAppName);
				builder.setMessage(mAppNameMsg);
				builder.setPositiveButton(getString(R.string.Main_Yes), new OpenUrlClickListener(
						this, apkUpdateUrl));
				builder.setNegativeButton(getString(R.string.Main_No), new IgnoreClickListener(this));
				builder.show();
				return;
			}
		} catch (Exception e) {
			// do nothing
		}

		// A stored "true" means an update was found earlier; the user is asked again instead of
		// starting a new check.
		String prevUpdateFlg = RuntimeUtils.readSecurePref(context, "update_flg", dataKey);
		if (prevUpdateFlg.length() > 0 && prevUpdateFlg.equals("true")) {
			// 前回更新できるものが存在したがやらなかった場合
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			RuntimeUtils.installKeyListener(builder);
			builder.setMessage(getString(R.string.ticket_rpk_update_confirm));
			builder.setPositiveButton(getString(R.string.Main_Yes),
					new UpdateConfirmListener(this));
			builder.setNegativeButton(getString(R.string.Main_No),
					new NoOpLoaderClickListener(this));
			builder.show();
		} else {
			try {
				// バックグラウンドアップデート確認は一日に一度
				Date date = new Date();
				// Compares day strings, for example "2024/05/01", so a stored date equal to today
				// skips the background check; a new calendar day runs it again.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				String nowdate = sdf.format(date.getTime());
				String savedate = RuntimeUtils.readSecurePref(context, "update_date", dataKey);
				if (nowdate.equals(savedate)) {
					// 同じ日なのでバックグラウンドでのアップデートチェックしない
					return;
				}
			} catch (Exception e) {
				return;
			}

			// The service receives the pref key names and dataKey rather than values, so it can
			// use the same entries this method reads.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClass(this, TicketLoaderUpdateCheckService.class);
			intent.putExtra("appid", appId);
			intent.putExtra("data_key", dataKey);
			intent.putExtra("key_update_flg", "update_flg");
			intent.putExtra("key_apk_update_url", "apk_update_url");
			intent.putExtra("key_update_date", "update_date");
			startService(intent);
		}
	}

	/**
	 * アップデート確認をバックグラウンドで開始します。
	 */
	static void startUpdateCheck(TicketLoader loader) {
		// Returns immediately; the runnable works off the UI thread with a reference to this
		// loader.
		new Thread(new UpdateCheckRunnable(loader)).start();
	}

	/**
	 * アプリ情報の取得からダウンロード・更新までをバックグラウンドで開始します。
	 */
	static void startUpdate(TicketLoader loader) {
		new Thread(new StartupCheckRunnable(loader)).start();
	}

	/**
	 * アプリの情報を取得します。
	 */
	final boolean fetchAppInfo() {
		boolean isAvailable = false;
		try {
			// getApplicationで情報取得
			MyHttp http = new MyHttp(0);
			http.setUserPtr(-1);
			http.setContext(this);
			String url = "https://api.portal.example/app/gs/1.0.0/api/application.getInfo";
			http.init(url, 0, 2, 0);

			http.SetPostKey("applicationId");
			http.SetPostValue(appId);

			http.SetPostKey("deviceCheck");
			http.SetPostValue("1");

			http.connectRun();
			int httpStatus = http.getResponseCode();
			int statusClass = httpStatus / 100;

			// On a non-2xx status, false is returned with buildNo and appSize left unchanged.
			if (statusClass != 2) {
				return isAvailable;
			} else {
				// ダウンロードデータを待つ
				String data = "";
				// Reads the body chunk by chunk until the reported size is zero, decoding each
				// chunk as UTF-8 and appending it.
				while (http.getBodyDataSize() > 0) {
					data += new String(http.getBodyLocal(), "UTF-8");
					http.getNextBody();
				}

				// 取得したデータを解析します
				JSONObject jobj = new JSONObject(data);
				String stat = jobj.getString("stat");
				// buildNo is assigned before size is read, so a response missing size still
				// updates buildNo but returns false through the catch.
				buildNo = jobj.getJSONObject("application").getString("versionCode");
				int installGamingDevice = jobj.getJSONObject("application").getInt(
						"availableDevice");
				appSize = jobj.getJSONObject("application").getInt("size");

				// Reached only when every field above parsed; stat is read but its value does not
				// affect the result.
				isAvailable = true;
			}
		} catch (Exception e) {
		}

		return isAvailable;
	}

	/**
	 * アプリサイズと回線状況を確認し、ダウンロードを進めるか判断します。
	 */
	static void confirmDownloadSize(TicketLoader loader) {
		// appSize counts bytes (startInstall divides it by 1024), so anything under 20480 bytes,
		// including the unknown value -1, sends 56 without checking the network.
		if (20480 > loader.appSize) {
			loader.uiHandler.sendMessage(loader.uiHandler.obtainMessage(56, null));
		} else {
			try {
				NetworkInfo activeNetworkInfo = ((ConnectivityManager) loader
						.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				// An active Wi-Fi connection also sends 56. A null network info throws here, is
				// caught and falls through to the dialog path.
				if (activeNetworkInfo.isConnected()
						&& activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					loader.uiHandler.sendMessage(loader.uiHandler.obtainMessage(56, null));
					return;
				}
			} catch (Exception e) {
				// do nothing
			}
			try {
				if (!loader.isFinishing()) {
					// While paused, message 50 is reposted after 500 ms instead of showing a
					// dialog; nothing is shown once the activity is finishing.
					if (loader.paused) {
						loader.uiHandler.sendMessageDelayed(loader.uiHandler.obtainMessage(50, null), 500L);
					} else {
						// Non-cancelable dialog whose single button goes to FinishClickListener.
						AlertDialog.Builder builder = new AlertDialog.Builder(loader);
						RuntimeUtils.installKeyListener(builder);
						builder.setTitle(R.string.application_game_name);
						builder.setCancelable(false);
						builder.setMessage(loader.getString(R.string.ticket_rpk_size_error_finish));
						builder.setNegativeButton(loader.getString(R.string.MainFinish_OKButton),
								new FinishClickListener(loader));
						builder.show();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * ダウンロードの進捗ダイアログを表示し、インストールを開始します。
	 */
	static void startInstall(TicketLoader loader) {
		try {
			loader.deviceUtil = new MyDeviceUtil(loader.context, TicketLoaderUtils.getStoragePath(),
					"https://api.portal.example/app/gs/1.0.0/");
			loader.progressDialog = new TicketLoaderProgressDialog(loader, loader.context);
			loader.progressDialog.setTitle(R.string.application_game_name);
			// Rounds bytes to kilobytes for the message, for example 1536000 bytes gives 1500 and
			// 1500 bytes gives 1.
			int sizeKb = Math.round(loader.appSize / 1024.0F);
			if (!loader.action.equals("update") && !loader.action.equals("roupdate")) {
				// first_dl picks between the first-download and re-download texts and is set on
				// first use; onCreate clears it on the relaunch path.
				if (RuntimeUtils.readSecurePref(loader.context, "first_dl", loader.dataKey).length() == 0) {
					RuntimeUtils.writeSecurePref(loader.context, "first_dl", "1", loader.dataKey);
					loader.progressDialog.setMessage(loader.getString(R.string.ticket_rpk_download_message,
							Integer.valueOf(sizeKb)));
				} else {
					loader.progressDialog.setMessage(loader.getString(R.string.ticket_rpk_redownload_message,
							Integer.valueOf(sizeKb)));
				}
			} else {
				loader.progressDialog.setMessage(loader.getString(R.string.ticket_rpk_update_message,
						Integer.valueOf(sizeKb)));
			}
			loader.progressDialog.setIndeterminate(false);
			loader.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The maximum is set from appSize before the "roupdate" branch switches to a spinner
			// and resets appSize to -1.
			loader.progressDialog.setMax(loader.appSize);
			loader.progressDialog.setCancelable(false);
			loader.progressDialog.setButton(loader.getString(R.string.ticket_rpk_cancel),
					new DownloadCancelListener(loader));
			if (loader.action.equals("roupdate")) {
				loader.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loader.appSize = -1;
			}
			loader.progressDialog.show();
			// The monitor runs on its own thread; the dialog stays up until code elsewhere
			// dismisses it.
			new Thread(new DownloadMonitorRunnable(loader)).start();
		} catch (Exception e) {
			// Any setup failure switches pageUrl to the local error page and sends message 20.
			loader.pageUrl = "file:///android_asset/webview/%locale%/view/error.html";
			loader.uiHandler.sendMessage(loader.uiHandler.obtainMessage(20, null));
		}
	}

	/**
	 * アンインストールの進捗ダイアログを表示し、アンインストールを開始します。
	 */
	static void startUninstall(TicketLoader loader) {
		try {
			// The spinner dialog cannot be cancelled; setup exceptions are swallowed, so on
			// failure nothing is shown and no deletion thread starts.
			loader.progressDialog = new LoaderProgressDialog(loader, loader.context);
			loader.progressDialog.setTitle(R.string.application_game_name);
			loader.progressDialog.setMessage(loader.getString(R.string.uninstall_Message));
			loader.progressDialog.setIndeterminate(false);
			loader.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loader.progressDialog.setCancelable(false);
			loader.progressDialog.show();
			new Thread(new DeleteGameRunnable(loader)).start();
		} catch (Exception e) {
		}
	}

	/**
	 * After this call, the next onPause relaunches the current intent and kills the process.
	 */
	static boolean setKillOnPause(TicketLoader loader) {
		loader.killOnPause = true;
		return true;
	}

	/**
	 * ゲームを起動します。
	 */
	static void launchGame(TicketLoader loader) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Targets the Launcher activity in this app's own package and passes the app id, storage
		// root and cookie URL as extras.
		intent.setComponent(new ComponentName(loader.getPackageName(), Launcher.class.getName()));
		intent.putExtra("appid", loader.appId);
		intent.putExtra("url_ggee",
				"http://api.portal.example/st/am/install/?mkt=5&ticketType=am&applicationId=1265");
		intent.putExtra("package_ggee",
				"com.ggee.gamecenterglobal com.ggee.gamecenterglobal.GGeeGamecenter");
		intent.putExtra("rootdirectory", TicketLoaderUtils.getStoragePath());
		intent.putExtra("cookie_url", "https://api.portal.example/app/gs/1.0.0/");
		intent.putExtra("arguments", new String[0]);
		isSignedIn();
		intent.putExtra("playtype", "ticketloader");
		// The activity finishes before starting the launcher, so if startActivity fails it simply
		// ends.
		loader.finish();
		try {
			loader.startActivity(intent);
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * ログイン済みであれば結果を返して終了します。
	 */
	static void finishIfSignedIn(TicketLoader loader) {
		if (isSignedIn()) {
			// Only when the cookie check passes is a result returned with code 131076 and the
			// activity finished; otherwise it stays open.
			loader.setResult(131076, new Intent(Intent.ACTION_MAIN));
			loader.finish();
		}
	}

	static boolean setStartedFromMenu(TicketLoader loader) {
		loader.startedFromMenu = true;
		return true;
	}

	public final int getState() {
		return state;
	}

	/**
	 * 画面上で行われたイベントを取得する処理です。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// For request 65539, result 131075 opens the store page for the returned appid and
			// 131078 launches that runtime. Null data throws and is caught, which ignores the
			// result.
			case 65539:
				if (resultCode == 131075) {
					try {
						String findAppId = data.getStringExtra("appid");
						if (findAppId != null) {
							launchMarket(findAppId);
						}
					} catch (Exception e) {
						// do nothing
					}
				} else if (resultCode == 131078) {
					try {
						String findAppId = data.getStringExtra("appid");
						if (findAppId != null) {
							launchRuntime(findAppId);
						}
					} catch (Exception e) {
						// do nothing
					}
				}
				break;
			default:
				break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		context = this;
		pageUrl = "file:///android_asset/webview/%locale%/view/menu.html";

		startedFromMenu = false;

		// Without a "startpage" extra, a non-root instance started with FLAG_ACTIVITY_NEW_TASK
		// closes at once.
		if (!getIntent().hasExtra("startpage") && !isTaskRoot()
				&& ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0)) {
			finish();
			return;
		} else if (!isTaskRoot() && (getIntent().getFlags() == 0)
				&& Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			final Intent fromRuntimeIntent = getIntent();
			fromRuntimeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			fromRuntimeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			RuntimeUtils.writeSecurePref(this.context, "first_dl", "", dataKey);
			startActivity(fromRuntimeIntent);
			finish();
			return;
		}

		menuHelper = null;
		// Must precede setContentView, which the window requires before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		buildLayout();
		setContentView(rootView);

		// This local shadows the state field and holds only the external storage state.
		String state = Environment.getExternalStorageState();

		boolean sdok = true;
		if (!state.equals(Environment.MEDIA_MOUNTED)) {

			String msg = null;
			if (state.equals(Environment.MEDIA_SHARED)) {
				msg = getString(R.string.Main_sdcard_busy_dlg_msg);
			} else {
				msg = getString(R.string.Main_no_sdcard_dlg_msg);
			}
			// When storage is unavailable, sdok becomes false and everything below is skipped,
			// leaving the empty layout under the dialog.
			TicketLoaderUtils.showMessageDialog(this, this, msg, true, null);
			sdok = false;
		}

		// アプリIDのチェック
		if (sdok && this.appId.equals(getString(R.string.AppId))) {
			RuntimeUtils.initParams(this);
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			// Combines the shared query params with device id, application id and IMSI; setView
			// later encodes each value.
			postData = RuntimeUtils.getQueryParams();
			postData = postData + "&imei=" + RuntimeUtils.getDeviceId(this);
			postData = postData + "&applicationId=" + appId;
			postData = postData + "&imsi=" + RuntimeUtils.getImsi(manager);

			dataDir = TicketLoaderUtils.getStoragePath() + "/data";
			File dir = new File(dataDir);
			if (!dir.isDirectory()) {
				new File(dataDir).mkdirs();
			}

			// 表示アップデートが完了した際のレシーバー登録
			IntentFilter updateFilter = new IntentFilter("android.intent.action.ggee.ticketloader."
					+ "update.1265");
			registerReceiver(updateReceiver, updateFilter);

			// PostDataにセッションキーを追加
			try {
				final ServerRequest serverRequest = new ServerRequest(this.dataDir);
				final String sessionId = serverRequest.read(sessionKey, ServerRequest.getSecret(), true);
				sessionQuery = "";
				if (sessionId.length() > 0) {
					sessionQuery = sessionQuery + "sessionId=" + sessionId;
				}

				if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
					final String query = getIntent().getData().getQuery();
					if (query != null) {
						// Renames id= to email= and p= to password= only at the start or after
						// '&'; for example "id=a&p=b&pid=1" becomes "email=a&password=b&pid=1".
						final String newQuery = query.replaceAll("(^|&)id=", "$1email=").replaceAll(
								"(^|&)p=", "$1password=");

						if (sessionQuery.length() > 0) {
							sessionQuery = sessionQuery + "&";
						}
						sessionQuery = sessionQuery + newQuery;
					}
				} else {
					// Without a VIEW intent, a stored email and member code are appended, each
					// preceded by '&' only when the query is already non-empty.
					final String email = serverRequest.read(emailKey, dataKey, true);
					final String memberCode = serverRequest.read(memberCodeKey, dataKey, true);
					if (email.length() > 0) {
						if (sessionQuery.length() > 0) {
							sessionQuery = sessionQuery + "&";
						}
						sessionQuery = sessionQuery + "email=" + email;
					}

					if (memberCode.length() > 0) {
						if (sessionQuery.length() > 0) {
							sessionQuery = sessionQuery + "&";
						}
						sessionQuery = sessionQuery + "member_code=" + memberCode;
					}
				}
			} catch (Exception e) {
			}

			// Read failures are caught above, which can leave sessionQuery partly built; this
			// guard keeps later length() calls from throwing.
			if (sessionQuery == null) {
				sessionQuery = "";
			}

			// CookieSyncManager.createInstance must run before CookieManager is used on older
			// platform versions.
			CookieSyncManager.createInstance(this);
			RuntimeUtils.clearWebCacheIfUpdated(this, dataKey);
			String domain = "https://api.portal.example/app/gs/1.0.0/";
			if (!domain.equals("https://api.portal.example/app/gs/1.0.0/")) {
				CookieHelper.applyCookies(
						"https://api.portal.example/app/gs/1.0.0/", domain);
			}

			CookieManager.getInstance().removeExpiredCookie();
			CookieManager.getInstance().setAcceptCookie(true);

			// Trial timeout shows the local error page when offline and the server trial page
			// otherwise; both send message 20.
			if (getIntent().hasExtra("startpage")
					&& getIntent().getStringExtra("startpage").equals("trialpage_timeout")) {
				// ticket/trialOvertime
				if (sessionQuery.length() > 0) {
					postData = postData + "&" + sessionQuery;
				}

				String url = "";
				if (!RuntimeUtils
						.isNetworkConnected((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
					url = "file:///android_asset/webview/%locale%/view/error_freetoplay.html";
					pageUrl = url;
				} else {
					url = "https://api.portal.example/app/gs/1.0.0/";
					url = url + "view/ticket/trialOvertime.html";
					pageUrl = url;
				}

				Message msg2 = uiHandler.obtainMessage(20, null);
				uiHandler.sendMessage(msg2);
			} else if (!isSignedIn()) {
				// Signincheckに行く
				String url = "https://api.portal.example/app/gs/1.0.0/";
				url = url + "view/ticket/signIn.html";
				pageUrl = url;
				if (sessionQuery.length() > 0) {
					postData = postData + "&" + sessionQuery;
				}
				Message msg2 = uiHandler.obtainMessage(20, null);
				uiHandler.sendMessage(msg2);

				try {
					String initApplication = RuntimeUtils.readSecurePref(
							getApplicationContext(), "cleanapps", dataKey);
					// The cleanapps flag is written before the thread starts, so the init runnable
					// runs only once per install.
					if (initApplication.length() == 0) {
						RuntimeUtils.writeSecurePref(getApplicationContext(), "cleanapps",
								"true", dataKey);
						Thread t = new Thread(new ApplicationInitRunnable(this));
						t.start();
					}
				} catch (Exception e) {
					// do nothing
				}
			} else if (isRuntimeReady()) {
				// 通常のフロー、webviewを読み込む
				pageUrl = "file:///android_asset/webview/%locale%/view/menu.html";
				Message msg2 = uiHandler.obtainMessage(20, null);
				uiHandler.sendMessage(msg2);
			} else {
				// ゲーム本体のダウンロードを開始
				Message msg2 = uiHandler.obtainMessage(30, null);
				// Signed in but the runtime or its data is missing: message 30 starts the download
				// path.
				uiHandler.sendMessage(msg2);
			}
		}

	}

	/**
	 * OptionMenuの選択時のイベント処理を行っています。
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the options menu show; only the licenses item is added without a
		// menuHelper.
		boolean ret = true;
		if (menuHelper != null) {
			TicketLoaderBridge.addMenuItems(menu, true);
		} else {
			menu.add(0, MENU_ID_ABOUT_LICENSES, 0, R.string.Main_about_licenses).setIcon(
					R.drawable.menu_info_details);
		}
		return ret;
	}

	/**
	 * アプリケーション終了時にレシーバを削除します。
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering a receiver that was never registered throws, which is expected after
			// an early return from onCreate.
			unregisterReceiver(updateReceiver);
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * キーダウンを検知すると呼ばれます。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (menuHelper != null) {
					menuHelper.dispatchKeyToWebView(event);
				} else if (event.getRepeatCount() == 0) {
					// Only the first event of a held key sets the flag; the event still goes to
					// super.
					backPressed = true;
				}
				break;

			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * キーが離されると呼ばれます。
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (menuHelper != null) {
					menuHelper.dispatchKeyUpToWebView(event);
					return true;
				}

				try {
					// pageClient is null before setView runs; the resulting exception is caught
					// and the key falls through to default handling.
					if (pageClient.getErrorShown()) {
						finish();
						return true;
					} else if (backPressed) {
						backPressed = false;
						// Back navigates inside the WebView only after a matching key-down and
						// when history exists; otherwise default handling applies.
						if (webView.canGoBack()) {
							webView.goBack();
							return true;
						}

					}
				} catch (Exception e) {
					// do nothing
				}
				break;
			default:
				break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A VIEW intent finishes this instance, restarts with the new intent and kills the process
		// so it starts fresh; other intents are ignored.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			finish();
			try {
				startActivity(intent);
			} catch (Exception e) {
				// do nothing
			}

			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * 処理がOFFになった時に呼ばれます。
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Set before the kill check so delayed work in confirmDownloadSize sees the paused state.
		paused = true;
		try {
			if (killOnPause) {
				startActivity(getIntent());
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * 処理がONになった時に呼ばれます。
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Lets the next retry of confirmDownloadSize show its dialog instead of delaying again.
		paused = false;
	}

	/**
	 * 処理開始されたときに呼ばれます。
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 処理が止まった時に呼ばれます。
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

}
