/*
 * Shows a menu screen for the app id carried by the launching intent. It forwards that intent to
 * Launcher instead when there is no app id, no registered app, or a game was already started in
 * this process. The static started flag ends the menu phase: once startGame runs, every later
 * creation forwards at once. onNewIntent handles a request for a different app, either relaunching
 * through IntentReceiverActivity and ending this process or asking the user to confirm with a
 * resume dialog.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

public class GameMenuActivity extends Activity {
	/**
	 * Static, so it lasts as long as the process.
	 */
	private static boolean started = false;
	Context activityRef = null;
	String appId;
	private String appTitle;
	private GameMenuCallback menuHelper = null;

	/**
	 * The incoming intent is reused with all its extras; only its target changes.
	 */
	final void startGame() {
		started = true;
		Intent i = getIntent();
		i.setClassName(this.getApplicationContext().getPackageName(),
			Launcher.class.getName());
		startActivity(i);
		finish();
	}

	// Relaunches through IntentReceiverActivity and ends the current process
	static void launchDirectMarket(GameMenuActivity activity, String targetAppId) {
		try {
			activity.finish();
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setComponent(new ComponentName(activity.getPackageName(),
				IntentReceiverActivity.class.getName()));
			i.putExtra("arguments", new String[]{targetAppId, "gototop"});
			activity.startActivity(i);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
		}
	}

	// Relaunches through IntentReceiverActivity and ends the current process
	static void launchDirectRuntime(GameMenuActivity activity, String targetAppId) {
		try {
			activity.finish();
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setComponent(new ComponentName(activity.getPackageName(),
				IntentReceiverActivity.class.getName()));
			i.putExtra("appid", targetAppId);
			activity.startActivity(i);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityRef = this;
		Intent i = getIntent();
		// The menu needs an app id and is skipped once a game has started.
		if ((i.hasExtra("appid")) && (!started)) {
			appId = i.getStringExtra("appid");
			AppInfo app = AppRegistry.getAppInfo(this, appId);
			if (app != null) {
				appTitle = app.title;
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				this.setContentView(R.layout.layout_game_menu);
				menuHelper = new GameMenuCallback(this);
				menuHelper.loadAppIcon(this);
			} else {
				this.startGame();
			}
		} else {
			this.startGame();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		GameMenuCallback.addMenuItems(menu, false);
		return true;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				menuHelper.dispatchKeyToWebView(event);
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// With a menu the back key-up is consumed by returning true; without one it falls
				// back to normal handling.
				if (menuHelper != null) {
					menuHelper.dispatchKeyUpToWebView(event);
				} else {
					ret = super.onKeyUp(keyCode, event);
				}
				break;
			default:
				ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	protected void onNewIntent(Intent intent) {
		int type = 1;
		try {
			String newAppId = intent.getStringExtra("appid");
			if (newAppId == null) {
				newAppId = "com.galsanix.gamecenter";
				type = 1;
			} else {
				// 0 only when the requested app is not installed and the current app id is the
				// fixed default id; that case restarts without asking, and every other case asks
				// first.
				type = (AppRegistry.isInstalled(this, newAppId))
					|| (!this.appId.equals("com.galsanix.gamecenter")) ? 1 : 0;
			}
			// A request for the app already shown is ignored.
			if (newAppId.equals(this.appId)) {
				return;
			}
		} catch (Exception e) {
			// An exception while comparing the ids also drops the intent.
			return;
		}
		// Retargets the intent to IntentReceiverActivity when RuntimeUtils.isNotOwnPackage returns
		// false for Launcher.
		if (!RuntimeUtils.isNotOwnPackage(this, Launcher.class.getName())) {
			intent.setClassName(this.getPackageName(),
				IntentReceiverActivity.class.getName());
		}
		// Type 0 finishes, starts the new intent and ends this process.
		if (type == 0) {
			finish();
			try {
				startActivity(intent);
			} catch (Exception ex) {
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			// Names the requested app by its registered title, falling back to the application
			// name when there is no appid extra, no registered app or an exception.
			String name;
			try {
				name = intent.getStringExtra("appid");
				if (name == null) {
					name = getString(R.string.application_name);
				} else {
					AppInfo app = AppRegistry.getAppInfo(this, name);
					if (app != null) {
						name = app.title;
					}
				}
			} catch (Exception e) {
				name = getString(R.string.application_name);
			}
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			RuntimeUtils.installKeyListener(dialogBuilder);

			dialogBuilder.setTitle(appTitle);
			dialogBuilder.setMessage(getString(R.string.MainResume_Popup, name));
			DialogInterface.OnClickListener confirmListener = new ResumeConfirmListener(
				this, intent);
			dialogBuilder.setPositiveButton(getString(R.string.Main_Yes),
				confirmListener);
			DialogInterface.OnClickListener cancelListener = new ResumeCancelListener(
				this);
			dialogBuilder.setNegativeButton(getString(R.string.Main_No),
				cancelListener);
			// Not cancelable, so the user must pick one of the two buttons.
			dialogBuilder.setCancelable(false);
			dialogBuilder.show();
		}
	}

	/**
	 * Always returns false after passing the item to the helper.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		menuHelper.handleMenuItem(this, item, appTitle);
		return false;
	}
}
