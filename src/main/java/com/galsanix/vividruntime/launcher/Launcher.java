/*
 * Hosts one game, or the market when the appid extra is missing. onCreate reads the launch extras
 * and stacks the surface, splash, black cover, blank view and a centred spinner in one
 * RelativeLayout. It then sets the jacket, or the resource check panel, as the content view.
 * Engine callbacks and helpers reach the activity through package methods, and most cross-thread
 * work is posted to LauncherHandler, for example message 6 from finishApp. onPause covers the game
 * and binds a foreground service; onResume unbinds it and hides the cover after 500 ms; shutdown
 * releases the receiver, the binding, the trial timer, vibration, the jacket and the extension.
 */
package com.galsanix.vividruntime.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galsanix.vividruntime.support.RuntimeUtils;
import com.galsanix.vividruntime.ticketloader.TicketLoaderUtils;
import com.ggee.vividruntime.gg_1265.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * The game activity. The native engine (Runtime) draws on the LauncherSurfaceView and calls back
 * through Runtime's statics; its feature helpers are reached through MyExtension.
 * Without an appid extra the launcher runs the market (store) instead of a game.
 */
public class Launcher extends Activity {

	/**
	 * Device-specific key and configuration handling (MyDevice reads the navigation state).
	 */
	static KeyHandler sConfigCompat;

	/**
	 * Set in onCreate and never cleared here, so getInstance returns the most recently created
	 * launcher.
	 */
	private static Launcher sInstance;

	/**
	 * The root directory of the apps' data (the "rootdirectory" extra).
	 */
	private static String sRootDirectory = TicketLoaderUtils.getStoragePath();

	static String getRootDirectory() {
		return sRootDirectory;
	}

	/**
	 * The directory that "/res" in a stored icon path stands for.
	 */
	static String getResourceDir() {
		// Rebuilt on every call from the external storage path; AppRegistry strips this prefix
		// from icon paths.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps";
	}

	static Launcher getInstance() {
		return sInstance;
	}

	/**
	 * Created during construction on the main thread, so its posted runnables and messages run on
	 * the UI thread.
	 */
	final LauncherHandler handler = new LauncherHandler(this);
	ProgressDialog progressDialog;

	String appId;
	/** Install page of the game center ("url_ggee"); set when the ticket app started the game. */
	String marketUrl;
	/** "package class" of the game center ("package_ggee"). */
	String launchClassName;

	MyExtension extension;
	Jacket jacket;
	boolean useSettingsMenu;
	ResourceCheckView settingsPanel;

	private RelativeLayout rootLayout;
	private View surfaceBackgroundView;
	private LauncherSurfaceView surfaceView;
	private SplashView splashView;
	View coverView;
	View blankView;
	private MultiTouchListener touchListener;

	/**
	 * True when the root directory did not exist at start; it is checked before anything creates
	 * the directory.
	 */
	boolean setupRequired;
	boolean downloading;
	/**
	 * For a market launch, onCreate sets this to the thread-pool executor and pendingArgument to
	 * an UpdateChecker, then posts DelayedRunnable.
	 */
	Executor pendingAction;
	Runnable pendingArgument;

	/**
	 * Passed to updateDisplaySize together with screenMode; it is 0 until it is updated.
	 */
	int mStatusBarSize = 0;
	/**
	 * 0 follows the device, 1 is portrait and 2 is landscape, as set from the orientation extra.
	 */
	private int screenMode = 0;
	private boolean orientationFixed = false;

	/**
	 * While this is true, finishing in onPause schedules ProcessKillTask 3 seconds later.
	 */
	boolean killProcessOnExit = true;
	/** Whether the window has the focus. */
	Boolean enabled = Boolean.FALSE;
	private int inputs;

	private AlertDialog menuDialog;
	private boolean longPressHandled = false;

	/**
	 * Cleared while the switch-app dialog from onNewIntent is open, so onPause does not bind the
	 * foreground service meanwhile.
	 */
	private boolean showNotification = true;
	/**
	 * True only after a bindService call that succeeded and has not been undone; onResume and
	 * shutdown test it so that unbindService is never called without a binding.
	 */
	private boolean foregroundBound = false;
	private final LauncherServiceConnection foregroundConnection = new LauncherServiceConnection(this);

	/**
	 * Passes the download service's install broadcasts and the headset's plug state to the engine.
	 */
	private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each check calls equals on the constant, so an intent without an action matches
			// nothing instead of throwing.
			if ("android.intent.action.vividruntime.installed".equals(action)) {
				Runtime.installed();
			} else if ("android.intent.action.vividruntime.uninstalled".equals(action)) {
				Runtime.uninstalled();
			} else if ("android.intent.action.vividruntime.installerror".equals(action)) {
				Runtime.install_error();
			} else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// A nonzero state means plugged in; a missing extra defaults to 0, which counts as
				// unplugged.
				MyDevice.setHeadsetPluged(intent.getIntExtra("state", 0) != 0, context);
			}
		}
	};

	/**
	 * Ends the trial: the game leaves for the ticket loader's trial page.
	 */
	private final Runnable trialEnd = new Runnable() {
		@Override
		public void run() {
			new TrialFinishListener(Launcher.this).onTrialFinish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any view exists, ahead of the surface the engine draws on.
		sInstance = this;
		Runtime.set(this);
		sConfigCompat = new KeyHandler(this);

		Intent intent = getIntent();
		appId = intent.getStringExtra("appid");
		marketUrl = intent.getStringExtra("url_ggee");
		launchClassName = intent.getStringExtra("package_ggee");
		// The root is static, so without this extra the value from an earlier launch in the same
		// process, or the storage path, stays in place.
		if (intent.hasExtra("rootdirectory")) {
			sRootDirectory = intent.getStringExtra("rootdirectory");
		}
		String cookieUrl = intent.getStringExtra("cookie_url");
		String[] arguments = intent.getStringArrayExtra("arguments");
		// Only the exact string "true" turns debug on.
		boolean debug = "true".equals(intent.getStringExtra("debug"));
		useSettingsMenu = intent.hasExtra("reschk");

		// プレビュー用の画面方向と全画面指定
		String orientation = intent.getStringExtra("orientation");
		// Any value other than portrait or landscape leaves screenMode at 0 and the orientation
		// unlocked, but the name derived from the current configuration is still passed to Jacket.
		if ("portrait".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			screenMode = 1;
			orientationFixed = true;
		} else if ("landscape".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			screenMode = 2;
			orientationFixed = true;
		} else {
			orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					? "landscape" : "portrait";
		}
		// Only the exact string "false" removes fullscreen; a missing extra keeps the window flags
		// as they are.
		if ("false".equals(intent.getStringExtra("fullscreen"))) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Evaluated here, before setupDirectories can create the directory.
		setupRequired = !new File(getRootDirectory()).isDirectory();

		// 画面の構築: サーフェス、起動ロゴ、カバー
		rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams full = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Children added later draw above earlier ones, so the cover and blank views, when shown,
		// hide the surface and the splash.
		surfaceBackgroundView = new View(this);
		surfaceBackgroundView.setVisibility(View.GONE);
		rootLayout.addView(surfaceBackgroundView, full);
		// The surface gets only the last element of the root path: "/mnt/sdcard/Games" gives
		// "Games".
		surfaceView = new LauncherSurfaceView(this, appId, new File(getRootDirectory()).getName(), arguments,
				Boolean.valueOf(debug), Boolean.valueOf(isMarketLaunch()));
		rootLayout.addView(surfaceView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		touchListener = new MultiTouchListener();
		surfaceView.setOnTouchListener(new SafeTouchListener(touchListener));
		splashView = new SplashView(this);
		rootLayout.addView(splashView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		coverView = new View(this);
		coverView.setBackgroundColor(Color.BLACK);
		coverView.setVisibility(View.GONE);
		rootLayout.addView(coverView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		blankView = new View(this);
		blankView.setVisibility(View.GONE);
		rootLayout.addView(blankView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		ProgressBar bar = new ProgressBar(this);
		bar.setVisibility(View.GONE);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(bar, barParams);
		MyGgee.setProgress(rootLayout, bar);
		if (isMarketLaunch()) {
			MyDeviceUtil.setMarketProgress(bar);
		}
		surfaceView.setOrientation(screenMode);
		splashView.setOrientation(screenMode);
		// This first sizing runs with mStatusBarSize still 0; StatusBarSizeUpdater, posted below,
		// runs after layout.
		onStatusBarSizeChanged();

		WebViewContainer webViewContainer = new WebViewContainer(this, rootLayout, handler);
		jacket = new Jacket(this, handler, webViewContainer, appId, orientation, cookieUrl);
		if (useSettingsMenu) {
			settingsPanel = new ResourceCheckView(this, jacket);
			setContentView(settingsPanel);
		} else {
			setContentView(jacket);
		}
		getWindow().getDecorView().post(new StatusBarSizeUpdater(this));

		extension = new MyExtension(this, this, surfaceView, isMarketLaunch());
		extension.setCookieURL(cookieUrl);
		extension.setExtData(appId, getRootDirectory());
		extension.setJacketView(jacket);
		extension.setAvatarView(webViewContainer);

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.vividruntime.installed");
		filter.addAction("android.intent.action.vividruntime.uninstalled");
		filter.addAction("android.intent.action.vividruntime.installerror");
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		// Registered here and unregistered in shutdown.
		registerReceiver(installReceiver, filter);

		// CleanAppsTask runs on its own thread; onCreate does not wait for it.
		new Thread(new CleanAppsTask(this)).start();
		if (isMarketLaunch()) {
			// アップデートの確認は別スレッドで行う
			pendingAction = AsyncTask.THREAD_POOL_EXECUTOR;
			pendingArgument = new UpdateChecker(this);
			handler.post(new DelayedRunnable(this));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String newAppId = intent.getStringExtra("appid");
		// 同じアプリの場合はそのまま継続
		if (newAppId == null ? appId == null : newAppId.equals(appId)) {
			return;
		}
		String name = getString(R.string.application_name);
		try {
			// For an unregistered id getAppInfo returns null and .title throws; the catch keeps
			// the application name.
			name = AppRegistry.getAppInfo(this, newAppId).title;
		} catch (Exception e) {
		}
		// The answer re-enables the notification (LaunchIntentClickListener /
		// LauncherCallbackClickListener).
		showNotification = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		RuntimeUtils.installKeyListener(builder);
		builder.setMessage(getString(R.string.MainResume_Popup, name));
		builder.setPositiveButton(getString(R.string.Main_Yes), new LaunchIntentClickListener(this, intent));
		builder.setNegativeButton(getString(R.string.Main_No), new LauncherCallbackClickListener(this));
		builder.setCancelable(false);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 65539: // ソーシャルページ (Jacket)
			try {
				// A null data intent throws here, and the catch ignores the result.
				String findAppId = data.getStringExtra("appid");
				if (findAppId != null) {
					if (resultCode == 131075) {
						launchMarket(findAppId);
					} else if (resultCode == 131078) {
						launchRuntime(findAppId);
					}
				}
			} catch (Exception e) {
			}
			break;
		case 65540: // トライアル終了ページ
			// Signed in (131076) or a new trial (131077) continues in the ticket loader; anything
			// else ends the game.
			if (resultCode == 131076 || resultCode == 131077) {
				// Message 7 hands control back to the ticket loader.
				handler.sendMessage(handler.obtainMessage(7, null));
			} else {
				closeLauncher();
			}
			break;
		default: // 65536 camera, 65537 gallery, 65538 billing, 65541 movie
			// The extension handles every other request code.
			extension.extActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Runtime.resume();
		extension.resume();
		jacket.resume();
		// Drops the foreground binding made in onPause, now that the game is visible again.
		if (foregroundBound) {
			foregroundBound = false;
			unbindService(foregroundConnection);
		}
		// The cover stays up for 500 ms after resume before HideCoverViewRunnable runs.
		handler.postDelayed(new HideCoverViewRunnable(this), 500);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the menu and clears the long-press flag, so a new long press can open the menu
		// again after return.
		closeMenu();
		resetMenu();
		Runtime.pause();
		extension.pause();
		jacket.pause();
		if (isFinishing()) {
			// 終了処理が遅れた場合に備える
			if (killProcessOnExit) {
				// A backstop in case shutdown never ends the process.
				handler.postDelayed(new ProcessKillTask(this), 3000);
			}
		} else {
			// The black cover hides the surface until onResume removes it.
			coverView.setVisibility(View.VISIBLE);
			// While in the background the process stays in the foreground with a notification
			// that leads back to the game.
			if (showNotification) {
				Intent intent = new Intent(this, ForegroundService.class);
				intent.setAction(ForegroundService.ACTION_FOREGROUND);
				intent.putExtra("appid", appId);
				intent.putExtra("title", getString(R.string.application_name));
				// bindService returns false when the service cannot be bound, and then nothing is
				// unbound later.
				foregroundBound = bindService(intent, foregroundConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Posted, so ProcessKillRunnable runs on a later pass of the main loop, after onDestroy
		// returns.
		handler.post(new ProcessKillRunnable(this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		extension.configurationChanged();
		getWindow().getDecorView().post(new StatusBarSizeUpdater(this));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The key handler sees every event first, including actions the engine does not get.
		sConfigCompat.dispatchKey(event);
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// The engine receives only down and up actions; ACTION_MULTIPLE reaches neither
			// keyDown nor keyUp.
			Runtime.keyDown(event.getKeyCode(), event.getMetaState(), event.getAction());
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				MyDevice.setVolumeButtonPushed(true);
			}
			// バックキーの長押しで終了メニューを表示する (マーケットでは無効)
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.isLongPress() && !longPressHandled
					&& !event.isAltPressed() && !isMarketLaunch()) {
				// Repeated long-press events of the same hold open no second menu until resetMenu
				// clears this.
				longPressHandled = true;
				showMenu();
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			Runtime.keyUp(event.getKeyCode(), event.getMetaState(), event.getAction());
		}
		// Always passes the event on, so default handling such as back still runs.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The finish menu; its rows follow LauncherMenuAdapter and LauncherDialogClickListener.
	 */
	private void showMenu() {
		ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.MainFinish_OKButton));
		items.add(getString(R.string.MainFinish_OKCancel));
		items.add(getString(R.string.MainFinish_GoMarket, getString(R.string.service_name)));
		// The fourth row depends on the package: social, resource check, or the application's own
		// market.
		if (RuntimeUtils.isNotOwnPackage(getApplicationContext(), Launcher.class.getName())) {
			items.add(getString(R.string.MainFinish_Social));
		} else if (useSettingsMenu) {
			items.add(getString(R.string.resource_check_message));
		} else {
			items.add(getString(R.string.MainFinish_GoMarket, getString(R.string.application_name)));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		RuntimeUtils.installKeyListener(builder);
		builder.setTitle(getString(R.string.MainFinish_Title));
		builder.setCancelable(false);
		builder.setAdapter(new LauncherMenuAdapter(this, this, items), new LauncherDialogClickListener(this));
		// Kept so that closeMenu can dismiss it from onPause.
		menuDialog = builder.show();
	}

	void closeMenu() {
		if (menuDialog != null) {
			menuDialog.dismiss();
			menuDialog = null;
		}
	}

	void resetMenu() {
		longPressHandled = false;
	}

	void enableShowNotification() {
		showNotification = true;
	}

	void finishLauncher() {
		finish();
	}

	/**
	 * Asks the engine to quit. The engine ends with appFinish; if it does not, the launcher
	 * finishes itself after a second.
	 */
	void closeLauncher() {
		Runtime.quit();
		// LauncherFinishTask runs 1000 ms later whether or not the engine has already ended.
		handler.postDelayed(new LauncherFinishTask(this), 1000);
	}

	/**
	 * Stops what the launcher started, before the process ends.
	 */
	void shutdown() {
		try {
			// unregisterReceiver throws if the receiver is no longer registered, for example on a
			// second shutdown; the catch ignores that.
			unregisterReceiver(installReceiver);
		} catch (Exception e) {
		}
		if (foregroundBound) {
			foregroundBound = false;
			unbindService(foregroundConnection);
		}
		// Cancels a pending trial end, so it cannot fire during teardown.
		handler.removeCallbacks(trialEnd);
		vibrate(false);
		jacket.destroy();
		extension.runtime_stop();
		extension.stop();
	}

	boolean setupDirectories() {
		File dir = new File(getRootDirectory());
		// True when the directory already exists or mkdirs creates it; a plain file at that path
		// gives false.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * The game's data is in the root directory (the market has nothing to check).
	 */
	boolean isUpToDate() {
		// A market launch has no appId and always counts as up to date.
		return appId == null || AppRegistry.hasAppData(this, appId, getRootDirectory());
	}

	/**
	 * Asks whether to get the game from the ticket loader (message 5).
	 */
	void startDownload() {
		handler.sendMessage(handler.obtainMessage(5, null));
	}

	void onStatusBarSizeChanged() {
		RuntimeUtils.updateDisplaySize(this, mStatusBarSize, screenMode, orientationFixed);
		// Read back after the update so the surface and the splash get the same width and height.
		int[] size = RuntimeUtils.getDisplaySize();
		surfaceView.setSurfaceSize(size[0], size[1]);
		splashView.setViewSize(size[0], size[1]);
	}

	// ---- LauncherSurfaceView

	boolean isMarketLaunch() {
		// The absence of an appid extra alone decides market mode.
		return appId == null;
	}

	void setWindowFocus(boolean hasFocus) {
		enabled = Boolean.valueOf(hasFocus);
	}

	void notifyWindowFocus(boolean hasFocus) {
		extension.focusChanged(hasFocus);
		if (hasFocus) {
			handler.post(new BlankToastRunnable(this));
		}
	}

	void setInputs(int inputs) {
		this.inputs = inputs;
	}

	/**
	 * The launch options for the engine: the preview extras as "key=value" joined by '&'.
	 */
	String getLaunchParams() {
		// Pairs follow the keys array, not the intent: orientation=landscape and debug=true give
		// "orientation=landscape&debug=true".
		String params = "";
		String[] keys = { "playtype", "orientation", "fixedsize", "aspect", "fullscreen", "debug" };
		for (String key : keys) {
			String value = getIntent().getStringExtra(key);
			if (value != null) {
				params += (params.length() == 0 ? "" : "&") + key + "=" + value;
			}
		}
		return params;
	}

	// ---- Runtime callbacks

	void finishApp() {
		handler.sendMessage(handler.obtainMessage(6, null));
	}

	void hideRuntimeLogo() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				splashView.setVisibility(View.GONE);
			}
		});
	}

	void launchMarket(String appId) {
		handler.sendMessage(handler.obtainMessage(3, appId));
	}

	void launchRuntime(String appId) {
		handler.sendMessage(handler.obtainMessage(2, appId));
	}

	/**
	 * No stereo display on this device: requests for it have no effect.
	 */
	void setStereoView(boolean on) {
	}

	int getStereoAvailability() {
		return 0;
	}

	float getStereoDepth() {
		return 0.0f;
	}

	void vibrate(boolean on) {
		try {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (on) {
				// Pattern {0, 1000} with repeat index 0 waits 0 ms and vibrates for 1000 ms,
				// repeating until vibrate(false) cancels it.
				vibrator.vibrate(new long[] { 0, 1000 }, 0);
			} else {
				vibrator.cancel();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * @param timerSet seconds until the trial ends
	 */
	void setTrialTime(int timerSet) {
		// Only one trial timer can be pending, because each call removes the previous one first.
		handler.removeCallbacks(trialEnd);
		// The 1000L factor makes the product a long: 90 seconds gives 90000 ms, and large values
		// do not overflow int.
		handler.postDelayed(trialEnd, timerSet * 1000L);
	}

	boolean isUseLocation() {
		// Checks the permission granted to this package.
		return checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	boolean isUseRecord() {
		return checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}

	String getLocale() {
		// Locale.toString gives a form such as "ja_JP".
		return getResources().getConfiguration().locale.toString();
	}

	void updateResourceCheck(String urlString, float[] loaded) {
		if (settingsPanel != null) {
			settingsPanel.updateStatus(urlString, loaded);
		}
	}

	// ---- MyGgee, MyImagePicker, MyMovie

	Handler getHandler() {
		return handler;
	}

	String getAppId() {
		return appId;
	}

	View getSurfaceView() {
		return surfaceView;
	}

	RelativeLayout getRootLayout() {
		return rootLayout;
	}

	View getSurfaceBackgroundView() {
		return surfaceBackgroundView;
	}

	MultiTouchListener getTouchListener() {
		return touchListener;
	}

	void setSurfaceHidden(boolean hidden) {
		surfaceView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Fills the surface's buffer with the color (not possible while the engine holds it).
	 */
	void clearSurface(int color) {
		try {
			SurfaceHolder holder = surfaceView.getHolder();
			// lockCanvas returns null when the surface is not available, and the catch covers a
			// canvas the engine already holds.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(color);
				holder.unlockCanvasAndPost(canvas);
			}
		} catch (Exception e) {
		}
	}
}
