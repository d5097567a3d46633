/*
 * Configures a WebView whose pages are requested by POST. init, run by every constructor, enables
 * JavaScript, installs the web and chrome clients, registers the JI bridge as vividruntime and
 * prepares a 300 ms scale-in animation. set stores the handler and app settings, fills the user
 * agent placeholders, applies cookies and builds the base post data. loadUrlAddData joins that
 * data with any extra data, URL-encodes it and posts it. The back key walks history unless an
 * error was received, otherwise it finishes the hosting activity. JI turns page calls into intents
 * or into messages on mHandler.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.net.URLEncoder;

import com.galsanix.vividruntime.support.CookieHelper;
import com.galsanix.vividruntime.support.RuntimeUtils;

public class JacketView extends WebView {
	protected static final String URL_LOCAL_ADDRESS = "file:///android_asset/jacket/%locale%/";
	static final String URL_ERROR = URL_LOCAL_ADDRESS + "view/error.html";
	
	private String mUserAgent;
	private String mAppID;
	private String mOrientation; // "portrait" or landscape
	private String mCookieurl;
	Handler mHandler;
	/**
	 * Set on the first back-key down, so an up event without a matching down is ignored.
	 */
	protected boolean mBackKeyTracking = false;
	private String mPostdata;
	/**
	 * Starts empty so that loadUrlAddData adds nothing until setAddPostData supplies a value.
	 */
	private String mAddPostdata = "";
	ProgressBar mProgressBar = null;

	/** 開始アニメーション. */
	private Animation mInAnimation = null;

	/** エラーを受信したかどうか */
	protected boolean mReceivedError = false;


	public JacketView(Context context) {
		super(context);
		init();
	}

	public JacketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public JacketView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Must run before loadUrlAddData, as it builds mPostdata, and it needs a non-null orientation.
	 */
	public void set(Handler handler, String appid, String orientation,
			String cookieurl, ProgressBar progressbar) {

		mHandler = handler;
		mAppID = appid;
		mOrientation = orientation;
		mCookieurl = cookieurl;
		mProgressBar = progressbar;

		TelephonyManager manager;

		manager = (TelephonyManager) getContext().getSystemService(
				Context.TELEPHONY_SERVICE);

		// useragent
		mUserAgent = AppConfig.userAgent;

		mUserAgent = mUserAgent
				.replaceAll("%HASH_IMEI%", RuntimeUtils.getImeiParam());
		mUserAgent = mUserAgent
				.replaceAll("%HASH_IMSI%", RuntimeUtils.getImsiParam());
		// 各種ユーザーエージェントの設定
		getSettings().setUserAgentString(mUserAgent);

		// jacket cookie
		setJacketCookie();

		// create post data
		String lang = "en";
		// Takes the first two characters of the locale string, e.g. ja_JP gives ja; any failure
		// leaves en.
		try{
			lang = getContext().getResources().getConfiguration().locale
					.toString().substring(0, 2);
		} catch (Exception e){
		}
		String vh;
		// Any orientation other than portrait, including landscape, posts vh=2.
		if (mOrientation.equals("portrait") == true) {
			vh = "1";
		} else {// landscape
			vh = "2";
		}
		// Values are stored raw; encoding happens per pair in loadUrlAddData.
		mPostdata = "applicationId=" + mAppID;
		mPostdata += "&vh=" + vh;
		mPostdata += "&packageName=" + getContext().getPackageName();
		mPostdata += "&lang=" + lang;
		mPostdata += "&imsi=" + RuntimeUtils.getImsi(manager);

		mPostdata += "&imei=" + RuntimeUtils.getDeviceId(getContext());

	}

	/**
	 * Returns early if no CookieSyncManager can be created. Otherwise it syncs and hands the
	 * social view URL and mCookieurl to CookieHelper.applyCookies, printing any failure.
	 */
	private void setJacketCookie() {
		try {
			CookieSyncManager.getInstance();
		} catch (Exception e) {
			try{
				CookieSyncManager.createInstance(getContext());
			}catch (Exception ee) {
				ee.printStackTrace();
				return;
			}
		}

		try{
			CookieSyncManager instance = CookieSyncManager.getInstance();
			instance.sync();

			String url = "https://social.example/jacket/1.0.0/view/";
			CookieHelper.applyCookies(url, mCookieurl);
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * 指定したURLを読み込む。
	 *
	 * @param url
	 *            URL文字列
	 */
	public void loadUrlAddData(String url) {
		// Splits the combined data on & and each pair on =, URL-encodes the key and value as
		// UTF-8, and encodes inner = signs. For example, applicationId=a b&x=1=2 becomes
		// applicationId=a+b&x=1%3D2. A pair that splits into one piece, such as k or k=, adds no
		// key or value. Any exception skips the load.
		try {
			String postdata = mPostdata;
			if (mAddPostdata.length() > 0) {
				postdata += "&" + mAddPostdata;
			}
			// ここで、文字列エンコードを行う
			String[] divide_s1 = postdata.split("&");
			String postdata2 = "";
			for (int i = 0, i_max = divide_s1.length; i < i_max; i++) {
				if (i != 0)
					postdata2 += "&";
				String divide_s_tmp = divide_s1[i];
				String[] divide_s2 = divide_s_tmp.split("=");
				// ２つの文字列に分割されたらエンコード
				if (divide_s2.length > 1) {
					postdata2 += URLEncoder.encode(divide_s2[0], "UTF-8");
					postdata2 += "=";
					for (int i2 = 0, i2_max = divide_s2.length - 1; i2 < i2_max; i2++) {
						if (i2 != 0)
							postdata2 += URLEncoder.encode("=", "UTF-8");
						postdata2 += URLEncoder.encode(divide_s2[i2 + 1], "UTF-8");

					}
				}
			}

			// The encoded text is ASCII, so the default charset of getBytes leaves it unchanged.
			postUrl(url, postdata2.getBytes());
		} catch (Exception e) {
		}

	}

	// hook for subclasses
	protected void openLocalMenu() {
	}

	/**
	 * キーボード操作の処理
	 *
	 * @param event
	 *            キーイベント
	 * @return キーイベント成功可否
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is always consumed. Even when canGoBack is true, a true mReceivedError makes back
		// finish the activity instead of returning to the failed page's history.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:

			// 押した瞬間
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				mBackKeyTracking = true;
			}
			// 離した瞬間に戻る処理を実行
			if (event.getAction() == KeyEvent.ACTION_UP && mBackKeyTracking) {
				mBackKeyTracking = false;
				if (canGoBack() && mReceivedError != true) {
					goBack();
				} else {
					try {
						Activity activity = (Activity) getContext();
						activity.finish();
					} catch (Exception e) {
					}
				}
			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	public void init() {
		// エラーフラグを初期化する
		mReceivedError = false;
		// 各種情報を設定
		setWebViewClient(new JacketWebViewClient(this, getContext()));
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		// 設定を行う
		WebSettings settings = getSettings();
		// JavaScript must be enabled for the pages to reach the vividruntime bridge.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NORMAL);

		// 必要なInterfaceを設定する
		addJavascriptInterface(new JI(), "vividruntime");

		// クライアントのメソッドを設定する
		setWebChromeClient(new JacketChromeClient(this));

		requestFocus();

		// 開始アニメーション
		mInAnimation = new ScaleAnimation(0, 1, 0, 1, 0, 0);
		mInAnimation.setDuration(300);

	}

	public void setAddPostData(String addpostdata) {
		mAddPostdata = addpostdata;
	}

	public void visibleAnimation() {
		setVisibility(VISIBLE);
		try {
			startAnimation(mInAnimation);
		} catch (Exception e) {

		}

	}

	/**
	 * When true, the back key finishes the activity instead of going back.
	 */
	public void setReceivedError(boolean b) {
		mReceivedError = b;
	}

	// page load started: show the spinner
	public void onStartProgress() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(VISIBLE);
		}
	}

	// page load finished: hide the spinner
	public void stopWaitingProgress() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(GONE);
		}
	}

	// JavaScript interface for the jacket web pages
	public class JI {
		/**
		 * The what codes sent to mHandler by the game-center, version-check, delete-confirmation
		 * and initialize-app calls.
		 */
		public static final int TYPE_LOAD_GAMECENTER_TOP = 22;
		public static final int TYPE_RPK_UPDATE = 52;
		public static final int TYPE_RPK_UNINSTALL_CONFIRM = 54;
		public static final int TYPE_RPK_ALL_UNINSTALL = 55;

		/**
		 * Bridge calls arrive on a WebView background thread. Creates the sync manager if
		 * getInstance throws, then syncs.
		 */
		public void jacket_syncCookie() {
			CookieSyncManager instance = null;
			try {
				instance = CookieSyncManager.getInstance();
			}catch (IllegalStateException e) {
				instance = CookieSyncManager.createInstance(JacketView.this.getContext());
			}
			instance.sync();
		}

		public int jacket_displayWidth() {
			return JacketView.this.getWidth();
		}

		public int jacket_displayHeight() {
			return JacketView.this.getHeight();
		}

		/**
		 * appid must have the form package/class. If splitting it or starting that component
		 * fails, url is opened with ACTION_VIEW as a new task instead.
		 */
		public void jacket_launchApp( String appid, String url){
			try{
				String[] array = appid.split("/");
				Intent menuIntent= new Intent();
				menuIntent.setClassName(array[0], array[1]);
				menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				menuIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				JacketView.this.getContext().startActivity(menuIntent);
			} catch(Exception e){
			    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try{
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 			JacketView.this.getContext().startActivity(launchIntent);
				} catch(Exception ee){
				}
			}
		}

		/**
		 * Starts from the view's context without FLAG_ACTIVITY_NEW_TASK; failures are ignored.
		 */
		public void jacket_browserLaunch( String uri ){
		    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			try{
				JacketView.this.getContext().startActivity(launchIntent);
			} catch(Exception e){
			}
		}

		public void jacket_initializeApp(){
			try {
				JacketView.this.mHandler.sendMessage(JacketView.this.mHandler
						.obtainMessage(TYPE_RPK_ALL_UNINSTALL, null));
			} catch (Exception e) {
			}
		}

		public void jacket_screenshotTake() {
		}

		public void jacket_screenshotUpload() {
		}

		/**
		 * Sends what 3 with the app id as obj; jacket_launchGameByID sends what 2 the same way.
		 */
		public void jacket_storeLaunch(String appid){
			Message msg = JacketView.this.mHandler.obtainMessage(
					3, appid);
			JacketView.this.mHandler.sendMessage(msg);
		}

		public void jacket_launchGameByID(String appid) {
			Message msg = JacketView.this.mHandler.obtainMessage(
					2, appid);
			JacketView.this.mHandler.sendMessage(msg);
		}

		/**
		 * Does nothing when status is false; otherwise runs the openLocalMenu hook, then messages
		 * the handler.
		 */
		public void ticket_openLocalMenu(boolean status){
			if (status == true) {
				JacketView.this.openLocalMenu();
				JacketView.this.mHandler.sendMessage(JacketView.this.mHandler
						.obtainMessage(327682, null));
			}
		}
		
		public void jacket_viewAdd(String key, int width, int height,
				int with, int Height, boolean b) {
		}

		public void jacket_viewLoadUrl(String key, String url) {
		}

		/**
		 * Sends what 6 with no object, so the key is not passed on.
		 */
		public void jacket_viewRemove(String key) {
			Message msg = JacketView.this.mHandler.obtainMessage(
					6, null);
			JacketView.this.mHandler.sendMessage(msg);

		}

		public void jacket_viewSetLayout(String key, int width, int height,
				int with, int Height) {
		}

		public void jacket_viewSetVisibility(String key, boolean b) {
		}

		/**
		 * ゲームセンターTOPページ表示
		 */
		public void ticket_showGamecenterWeb(){
			JacketView.this.mHandler.sendMessage(JacketView.this.mHandler.obtainMessage(TYPE_LOAD_GAMECENTER_TOP, null));
		}

		public void ticket_accountSetting(){

		}

		/**
		 * バージョンチェック
		 */
		public void ticket_versionCheck(){
			JacketView.this.mHandler.sendMessage(JacketView.this.mHandler
					.obtainMessage(TYPE_RPK_UPDATE, null));
		}

		public void ticket_deleteGame(){
			JacketView.this.mHandler.sendMessage(JacketView.this.mHandler
					.obtainMessage(TYPE_RPK_UNINSTALL_CONFIRM, null));
		}
	}
}
