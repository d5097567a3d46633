/*
 * Hosts a JacketView full screen without a title bar, with a small progress spinner centred over
 * it. onCreate reads the extras set by Jacket.startSocialPage, makes sure a CookieSyncManager
 * exists and that cookies are accepted, and configures the view with the ResultHandler. It then
 * posts either the given start page or a default social page. The options menu reloads the view,
 * closes the activity, asks before cleaning, or reposts the social page with a target page code as
 * extra post data.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

public class JacketActivity extends Activity {
	JacketView jacketView  = null;

	private RelativeLayout contentLayout;
	private ProgressBar progressBar;

	/**
	 * Receives the messages that JacketView's JavaScript interface sends.
	 */
	private final Handler handler = new ResultHandler(this);

	/**
	 * キーボード操作の処理
	 * @param event キーイベント
	 * @return キーイベント成功可否
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is passed on to the normal dispatch, where JacketView handles it, and is always
		// reported as consumed here.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// バックキーが押された場合
			super.dispatchKeyEvent(event);
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // レイアウトの作成
		contentLayout = new RelativeLayout(this);
	    progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
	    progressBar.setVisibility(View.GONE);
	    // The spinner's side is 25 scaled pixels: at a scaledDensity of 1.5 that is 37.5,
	    // truncated to 37 px.
	    RelativeLayout.LayoutParams progressBarLayoutParams =
	    		new RelativeLayout.LayoutParams((int) (25*metrics.scaledDensity), (int) (25*metrics.scaledDensity));
	    progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

		// jacket cookie -------------
		boolean cookieReady = true;
		// getInstance throws until createInstance has run once; if creating it also fails, no
		// JacketView is built or loaded.
		try {
			CookieSyncManager.getInstance();
		} catch (Exception e) {
			try {
				CookieSyncManager.createInstance(JacketActivity.this);
			} catch (Exception ee) {
				cookieReady = false;
			}
		}
		if (cookieReady) {
			try {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);

				Intent intent = getIntent();
				String appid = intent.getStringExtra("appid");
				String orientation = intent.getStringExtra("orientation");
				String cookieurl = intent.getStringExtra("cookie_url");

				String starturl = intent.getStringExtra("jacket_start_url");
				String addpost = intent.getStringExtra("jacket_add_post");

				jacketView = new JacketView(this);

				// set must run before any load, since it builds the base post data that
				// loadUrlAddData sends.
				jacketView.set(handler, appid, orientation, cookieurl, progressBar);

				// Extra post data is stored before the first load so that it is posted with it.
				if (addpost != null) {
					jacketView.setAddPostData(addpost);
				}
				if (starturl != null) {
					jacketView.loadUrlAddData(starturl);
				} else {
					jacketView.loadUrlAddData("https://social.example/jacket/1.0.0/view/jacket/redirectToSocial.html");
				}

				jacketView.visibleAnimation();
			} catch (Exception e) {
			}
		}

		contentLayout.addView(jacketView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		contentLayout.addView(progressBar, progressBarLayoutParams);

		setContentView(contentLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These item ids are the ones onOptionsItemSelected switches on: 0 clean, 1 help, 3 close,
		// 4 refresh, 5 setting.
		menu.add(0, 1, 0, R.string.jacket_webview_help).setIcon(
				R.drawable.menu_help);
		menu.add(0, 3, 0, R.string.jacket_webview_close).setIcon(
				R.drawable.menu_finish);
		menu.add(0, 4, 0, R.string.jacket_webview_refresh).setIcon(
				R.drawable.menu_refresh);

		menu.add(0, 5, 0, R.string.jacket_webview_setting).setIcon(
				R.drawable.menu_manage);

		menu.add(0, 0, 0, R.string.jacket_webview_clean).setIcon(
				R.drawable.menu_clear_cache);

		return true;
	}

	@Override
	public void onDestroy() {
		try {
			jacketView.destroy();
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The dialog is built for every item but shown only for clean, where No simply dismisses
		// it and Yes runs ExitDialogListener.
		AlertDialog.Builder dialog = new AlertDialog.Builder(JacketActivity.this);
		RuntimeUtils.installKeyListener(dialog);
		dialog.setNegativeButton(getString(R.string.Main_No), null);

		switch (item.getItemId()) {
		case 3: // close
			JacketActivity.this.finish();
			return false;

		case 4: // refresh
			jacketView.reload();
			return false;

		case 0: // clean
			// confirm before cleaning
			dialog.setMessage(getString(R.string.jacket_webview_clean_message));
			dialog.setPositiveButton(getString(R.string.Main_Yes), new ExitDialogListener(
					this));
			dialog.show();

			return true;

		case 1: // help
			// The target page code replaces any earlier extra post data and stays in place for
			// later loadUrlAddData calls.
			jacketView.setAddPostData("targetPageCode=HELP");
			jacketView.loadUrlAddData("https://social.example/jacket/1.0.0/view/jacket/redirectToSocial.html");
			return true;

		case 5: // setting
			jacketView.setAddPostData("targetPageCode=SETTING");
			jacketView.loadUrlAddData("https://social.example/jacket/1.0.0/view/jacket/redirectToSocial.html");
			return true;
		}

		return false;
	}
}
