/*
 * SurfaceView that hosts the native Runtime. It builds launch flags and arguments at construction,
 * launches the Runtime each time the surface is created, and passes surface, focus and destruction
 * events on to it. The hosting context must be a Launcher, whose market mode chooses between the
 * plain and market launch paths. First-time setup in surfaceCreated runs once, guarded by
 * initialized. The BACK key is never passed on; at most it shows a hint toast.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.ggee.vividruntime.gg_1265.R;

import com.galsanix.vividruntime.support.RuntimeUtils;

import java.io.File;
import java.util.Date;

/**
 * SurfaceViewの実装を行っています。
 */
final class LauncherSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Goes from 0 to 1 on the first surfaceCreated, so tmp folder setup and the input query run
	 * only once for this view.
	 */
	private int initialized = 0; //!< Runtimeの初期化をしたフラグ
	private String appId, appDir;     //!< アプリケーションの名前（識別子に使用）
	private int surfaceWidth = 0; //!< 横サイズ
	private int surfaceHeight = 0; //!< 縦サイズ
	private int orientation = 0; //!< 画面方向
	/**
	 * Starts at the epoch, so the first BACK release always shows the toast.
	 */
	private Date lastBackKeyTime = new Date(0); //!< バックキーが押された時刻
	/**
	 * Cleared by disableBackKey and never set back to true in this class.
	 */
	private boolean backKeyEnabled = true; //!< バックキーが有効かどうか

	public void disableBackKey() {
		backKeyEnabled = false;
	}


	/**
	 * コンストラクタです。
	 * @param context コンテキスト
	 * @param appId アプリケーションを表す一意な文字列
	 * @param argv アプリケーションに渡す引数
	 */
	public LauncherSurfaceView(final Context context, final String appId, final String appDir, final String[] argv,
			Boolean debugEnabled, Boolean marketEnabled) {
		super(context);
		this.appId = appId;
		this.appDir = appDir;
		this.debugEnabled = debugEnabled;
		this.marketEnabled = marketEnabled;

		// mParams初期化
		this.mParams = 0;
		// Flag bits for mParams: 1 for debug and 2 for market, so both together give 3. A null
		// Boolean throws here on unboxing.
		if (this.debugEnabled) {
			this.mParams |= 1;
		}
		if (this.marketEnabled) {
			this.mParams |= 2;
		}

		this.getHolder().addCallback(this);
		this.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);

		// The context must be a Launcher; the cast throws otherwise.
		final Launcher app = (Launcher) getContext();
        // Outside market mode the screen is kept on while this view is shown.
        if (app.isMarketLaunch() == false) {
			this.setKeepScreenOn(true);
		}

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setClickable(true);

		// In market mode the arguments shift right by one so that slot 0 holds a fixed first
		// argument; for example {a, b} becomes {portal.service.example, a, b}, and a null argv
		// becomes that single element. Outside market mode argv is used as given, null included.
		if (app.isMarketLaunch() == false) {
		    this.arguments = argv;
		} else {
		    if (argv == null) {
		        this.arguments = new String[1];
		    } else {
		        this.arguments = new String[argv.length + 1];
		        for (int j = 0; j < argv.length; j++) {
		            this.arguments[j + 1] = argv[j];
		        }
		    }
		    this.arguments[0] = "portal.service.example";
		}

		requestFocus();
	}

	private String[] arguments; //!< アプリケーションに渡す引数
	public void setOrientation(final int type) {
		this.orientation = type;
	}

	/**
	 * サーフェスの座標設定
	 * @param w 横幅
	 * @param h 縦幅
     */
    public void setSurfaceSize(final int w, final int h) {
        this.surfaceWidth = w;
        this.surfaceHeight = h;
    }

	/**
	 * @brief キーイベント
	 * @param ev イベント
     */
    @Override
    public final boolean dispatchKeyEvent(final KeyEvent ev) {
        boolean returnValue = true;

        // BACK always returns true, so it is consumed and only ever shows the toast; every other
        // key goes to the default dispatch.
        switch(ev.getKeyCode()){
            case KeyEvent.KEYCODE_BACK:
                {
                    // マーケットモードの場合はキー入力を無効にする
                    if (((Launcher)getContext()).isMarketLaunch()) {
                        break;
                    }

                    // Only the release shows the toast, so one press and release counts once.
                    if(ev.getAction() == KeyEvent.ACTION_UP){
                        // Alt+Backの場合は対応しない
                        if(ev.isAltPressed() == true){
                            break;
                        }

                        // バックキーが無効の場合は何もしない
                        if(backKeyEnabled == false){
                            break;
                        }

                        try{
                            // getSourceはAPIレベル9以降のみ
                            if(Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT){
                                // ゲームパッドからの入力の場合はメッセージを出さない
                                if((ev.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD){
                                    break;
                                }
                            }
                        }catch(Exception e){
                            // 取得に失敗した場合は無視する
                        }

                        if(ev.isCanceled() == true){
                            break;
                        }

                        Date timenow = new Date();
                        // The toast shows at most once per 5 seconds: it appears when more than
                        // 5000 ms have passed since the last one, or when the stored time is more
                        // than 1000 ms in the future, as after the clock is set back. For example,
                        // last shown at 10000 ms, a release at 14000 ms shows nothing, while one
                        // at 15001 ms shows it and becomes the new time.
                        if(
                                (lastBackKeyTime.getTime() + 5000 < timenow.getTime())
                                ||(lastBackKeyTime.getTime() - 1000 > timenow.getTime()) ){
                            Toast.makeText(getContext(), getContext().getString(R.string.Main_backkey_message), Toast.LENGTH_SHORT).show();
                            lastBackKeyTime = timenow;
                        }
                    }
                }
                break;
            default:
                returnValue = super.dispatchKeyEvent(ev);
                break;
        }

		return returnValue;
	}

	/**
	 * @brief イベントが可能になったときに呼ばれます。
	 * @param hasWindowFocus フォーカスがあるかどうか
     */
	@Override
	public final void onWindowFocusChanged(final boolean hasWindowFocus) {
		// While the Launcher is finishing, focus changes go nowhere. Otherwise the Launcher's flag
		// is set, then the Runtime is told, then the Launcher is notified. Exceptions are ignored.
		try {
			final Launcher app = (Launcher) getContext();
			if (!app.isFinishing()) {
				app.setWindowFocus(hasWindowFocus);
				Runtime.focusChanged(hasWindowFocus);
				app.notifyWindowFocus(hasWindowFocus);
			}
		} catch (final Exception e) {
			// do nothing.
		}
	}

	/**
	 * Launch flag bits built in the constructor and passed to both launch calls.
	 */
	private int mParams;
	private Boolean debugEnabled, marketEnabled;

	/**
	 * Surface size changes reach the Runtime here only in market mode. A failing isFinishing check
	 * is ignored and handling goes on.
	 */
	@Override
	public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		final Launcher app = (Launcher) getContext();
		try {
			if (app.isFinishing()) {
				return;
			}
		} catch (final Exception e) {
		}
		if (app.isMarketLaunch()) {
		    Runtime.surfaceChanged(width, height);
		}
	}

    @Override
    public final void surfaceCreated(final SurfaceHolder holder) {
        final Launcher app = (Launcher) getContext();
        // The apps root on external storage, and a per-app tmp folder under it named by appDir.
        final String SD_APPS_DIR       = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps";
        final String SD_GG_ADK_TMP_DIR = SD_APPS_DIR + "/" + appDir + "/tmp";
        boolean sendFirst = false;

        if (0 == this.initialized) {
            // 初回
            this.initialized = 1;

            // On the first creation in market mode the tmp folder is created, or deleted and
            // created again, so the launch starts with it empty.
            if (app.isMarketLaunch()) {
                {
                    // ディレクトリが存在しなければ作成する。tmpフォルダ内は削除する
                    if (new java.io.File(SD_GG_ADK_TMP_DIR).isDirectory() == false) {
                        new java.io.File(SD_GG_ADK_TMP_DIR).mkdirs();
                    } else {
                        File file = new File(SD_GG_ADK_TMP_DIR);
                        RuntimeUtils.deleteRecursive(file);
                        file.mkdirs();
                    }
                }
            }

            // The Runtime is asked once which inputs it needs, and the answer goes to the
            // Launcher.
            app.setInputs(Runtime.needInputs());
            sendFirst = true;
        }

        // A launch call runs on every surfaceCreated, not only the first, each time with the
        // current surface.
        if (app.isMarketLaunch() == false) {
            Runtime.launch(getHolder().getSurface(),
                           app.getLaunchParams(), getContext().getApplicationInfo().sourceDir, appId, appDir, mParams, arguments);
        } else {
            // The market launch also passes the executable path /lib/ + appDir + /app.exe, the
            // apps root, a resource path made of appId, appDir and /res, and the tmp folder.
            Runtime.marketlaunch(getHolder().getSurface(),
                    app.getLaunchParams(), getContext().getApplicationInfo().sourceDir, appId, appDir,
                    "/lib/" + appDir + "/app.exe", SD_APPS_DIR, appId + appDir + "/res", SD_GG_ADK_TMP_DIR, mParams, arguments);
        }

        // The size is sent only when setSurfaceSize set both dimensions to non-zero values before
        // launch.
        if (sendFirst && this.surfaceWidth != 0 && this.surfaceHeight != 0) {
            Runtime.surfaceChanged(this.surfaceWidth, this.surfaceHeight);
        }
    }

	/**
	 * The Runtime hears of the destruction unless the Launcher is finishing; a failing isFinishing
	 * check is ignored.
	 */
	@Override
	public final void surfaceDestroyed(final SurfaceHolder holder) {
		final Launcher app = (Launcher) getContext();
		try {
			if (app.isFinishing()) {
				return;
			}
		} catch (final Exception e) {
		}
		Runtime.surfaceDestroyed();
	}
}
