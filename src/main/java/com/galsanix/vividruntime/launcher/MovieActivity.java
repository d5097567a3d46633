/*
 * Plays a section of a file full-screen: the intent gives the path, a byte offset and size, a
 * touch mode and an app id. finishWithResult reports back, putting the "movie_game_finish" flag in
 * the extra and choosing RESULT_CANCELED when backPressed is set, RESULT_OK otherwise. wasPaused
 * and savedPosition link onPause, the long-press menu and onWindowFocusChanged, so playback
 * resumes at the saved position when focus returns. A short Back press only shows a rate-limited
 * toast, and a long press opens an exit menu.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MovieActivity extends Activity {
	ExtVideoView videoView = null; 				// ビデオ
	private MediaController mediaController = null;	// コントローラ
	private String moviePath = "";				// ムービーのパス
	private long movieOffset = 0;				// ムービーファイルのオフセット
	private long movieSize = 0;					// ムービーファイルのサイズ
	private String appId = "";					// ゲームのID
	private int savedPosition = 0;				// ビデオのポジション
	/**
	 * Starts at epoch 0 so the first Back release always shows the toast.
	 */
	private Date lastBackPress = new Date(0);	// 最後にバックキーを押した時刻を保存する変数(ハードキーのバックのみ)
	private String title = "";					// タイトル
	/**
	 * 0 shows the media controller on tap, 1 ends playback on tap, and any other value ignores
	 * taps.
	 */
	private int movieType = 0;					// ムービー再生時の画面タッチで再生終了するのかしないの
	private boolean wasPaused = false;			// ビデオが一時停止の状態か
	/**
	 * Cleared in onCreate and read by finishWithResult to pick the result code.
	 */
	boolean backPressed;						// バックキーを押したかどうか

	/**
	 * finish()

	 * @param isFinish trueの場合ゲームを終了、falseは再生終了のみ
	 */
	final void finishWithResult(boolean isFinish) {
		// ビデオの参照を破棄
		videoView = null;

		// The flag reaches the caller even on RESULT_CANCELED, since the intent goes with both
		// codes.
		Intent intent = new Intent();
		intent.putExtra("movie_game_finish", isFinish);
		if (backPressed) {
			setResult(RESULT_CANCELED, intent);

		} else {
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * Back is always consumed (r stays true), so the default Back handling that would finish the
	 * activity never runs. A Back from a gamepad is ignored on API 9+ by breaking out of the
	 * switch, and the version check guards getSource, which needs that level.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean r = true;
		switch (event.getKeyCode()) {
			case(KeyEvent.KEYCODE_BACK):

				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (!event.isAltPressed()) {
						try {
							if (Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT) {
								// 9以上の場合
								// ゲームパッドからのBACKキーは無効
								if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
									break;
								}
							}
						} catch (Exception e) {
							// とくに何もしない
						}
						if (!event.isCanceled()) {
							Date nowDate = new Date();
							// Toast only if more than 5000 ms passed or the clock moved back over
							// 1000 ms. E.g. last at 10,000, now 14,000: 15,000<14,000 and
							// 9,000>14,000 are both false, so no toast; at 15,001 it shows.
							if (( (lastBackPress.getTime() + 5000) < nowDate.getTime() // 一定時間過ぎていたら表示
							|| (lastBackPress.getTime() - 1000) > nowDate.getTime())) { // 時刻が戻っていたら表示
								// バックキーを押下した時に、アプリ内ダイアログを表示する
								Toast.makeText(this, getString(R.string.Main_backkey_message),
										Toast.LENGTH_SHORT).show();
								// 最後にキーを押した時間を保存しておく
								lastBackPress = nowDate;
							}
						}
					}
				} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// longPressHandled keeps repeated long-press events from opening more dialogs;
					// onPause clears it when it dismisses the dialog.
					if (event.getAction() ==  KeyEvent.ACTION_DOWN && event.isLongPress() && !longPressHandled && !event.isAltPressed()) {
						try {
							if (Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT) {
								// 9以上の場合
								// ゲームパッドからのBACKキーは無効
								if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
									break;
								}
							}
						} catch (Exception e) {
							// とくに何もしない
						}
						longPressHandled = true;
						// ダイアログを表示
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						RuntimeUtils.installKeyListener(builder);
						builder.setCancelable(false);

						// ダイアログを作成
						String goMarketStr = getString(R.string.MainFinish_GoMarket, getString(R.string.service_name));
						String buttonStr = getString(R.string.MainFinish_OKButton);
						String cancelStr = getString(R.string.MainFinish_OKCancel);
						if (title.length()>0){
							builder.setTitle(title);

						} else {
							builder.setTitle( getString(R.string.MainFinish_Title));
						}

						// ダイアログ実行用リスナー
						MovieDialogListener dialogListener = new MovieDialogListener(this);
						// The dialog passes the clicked list position to MovieDialogListener, so
						// this order (OK, cancel, market) decides which index means what.
						List<String> menuList = new ArrayList<String>();
						MovieMenuAdapter adapter = null;
						menuList.add(buttonStr);
						menuList.add(cancelStr);
						menuList.add(goMarketStr);
						adapter = new MovieMenuAdapter(this, this, menuList);

						builder.setAdapter(adapter, dialogListener);
						dialog = builder.show();

						// Pauses under the dialog and saves the position for onWindowFocusChanged.
						// This is skipped when already paused so an earlier saved position is
						// kept.
						try {
							if (!wasPaused && videoView != null) {
								savedPosition = videoView.getCurrentPosition();
								videoView.pause();
								wasPaused = true;
							}
						} catch (Exception e) {
						}
					}
				}
				break;
			default:
				r = super.dispatchKeyEvent(event);
		}
		return r;
	}

	/**
	 * Kept so onPause can dismiss it.
	 */
	AlertDialog dialog = null;
	boolean longPressHandled = false;
	/**
	 * Consumes every touch and acts only on ACTION_UP. In mode 0 the controller is created on the
	 * first tap and reused after that.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			switch (movieType) {
				case 0: // コンローラーを表示するタイプ
					if (mediaController == null) {
						mediaController = new MediaController(this);
						videoView.setMediaController(mediaController);
					}
					mediaController.show();
					break;
				case 1: // 画面をタッチしたらムービーを終了するタイプ
					finishWithResult(false);
					break;
			}
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 音量調整はメディア
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		backPressed = false;
		wasPaused = false;

		// 変数の初期化
		videoView = null;
		mediaController = null;

		Intent startIntent = getIntent();
		moviePath = startIntent.getStringExtra("movie_path");				// ムービーのパス
		movieOffset = startIntent.getLongExtra("movie_offset", 0);	// ムービーファイルのオフセット
		movieSize = startIntent.getLongExtra("movie_size", 0);		// ムービーファイルのサイズ
		movieType = startIntent.getIntExtra("movie_type", 0);

		appId = startIntent.getStringExtra("appid");
		
		// The app title, if found, becomes the long-press dialog title; otherwise the default
		// title string is used.
		AppInfo appInfo=AppRegistry.getAppInfo(this, appId);
		if (appInfo!=null) {
			title = appInfo.title;
		}

		try {
			videoView = new ExtVideoView(this);
			videoView.requestFocus(); //ビデオにフォーカスをセット
			videoView.setOnCompletionListener(new MovieCompletionListener(this));
			videoView.setOnErrorListener(new MovieErrorListener(this));
			videoView.setVideoPath(moviePath);
			videoView.setFileRange(movieOffset, movieSize);

			videoView.start();

			// Activityのレイアウトを変更する
			RelativeLayout relativeLayout = new RelativeLayout(this);
			relativeLayout.setBackgroundColor(Color.BLACK);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
			relativeLayout.addView(videoView, layoutParams);

			setContentView(relativeLayout);
		} catch (Exception e) {
			finishWithResult(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Set even with no video, so the next focus gain tries to restart playback.
		wasPaused = true;
		try {
			if (videoView != null) {
				savedPosition = videoView.getCurrentPosition();
				videoView.pause();
			}
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
				// Lets a later long press open the dialog again.
				longPressHandled = false;		
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			try {
				// If videoView is null here, the exception is caught and the activity finishes
				// with finishWithResult(false).
				if (wasPaused) {
					wasPaused = false;
					videoView.start();
					
					videoView.seekTo(savedPosition);
				}
			} catch (Exception e) {
				finishWithResult(false);
			}
		}
	}
}
