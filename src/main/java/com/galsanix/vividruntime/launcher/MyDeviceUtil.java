/*
 * Connects a runtime's device API calls to a bound DownloadService and to Android storage,
 * vibration, toasts, accounts and encrypted preferences. The constructors start and bind the
 * service, and mConnection later stores the resulting ILauncherService in dsInterface. Most
 * download and uninstall methods call through that field and treat any exception as an absent or
 * dead service. Requests that show UI or add work to the service are posted to mHandler as
 * messages for download, uninstall, toast or reconnect. Callers then poll dsInterface or the
 * download list every 100 ms, up to ten times. Vibration status and shared data are kept through
 * RuntimeUtils secure preferences under DEVICE_UTIL_KEY.
 */
package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.StatFs;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galsanix.vividruntime.support.CookieHelper;
import com.galsanix.vividruntime.support.Encryptor;
import com.galsanix.vividruntime.support.LogoutHelper;
import com.galsanix.vividruntime.support.RuntimeUtils;
import com.galsanix.vividruntime.support.ServerRequest;
import com.ggee.vividruntime.gg_1265.R;

import java.io.File;

/**
 * Java側APIの具体的な動作を担うクラス
 */
public class MyDeviceUtil {

    /** Download request */
	private final static int DEVICE_UTIL_DOWNLOAD				= 0x1001;
	/** Uninstall request */
	private final static int DEVICE_UTIL_UNINSTALL				= 0x1002;
	/** Rebind to the service */
	private final static int DEVICE_UTIL_RE_CONNECT_SERVICE		= 0x1003;
	/** Toast message display */
	private final static int DEVICE_UTIL_SHOW_TOAST				= 0x1000;
	
	/**
	 * infoType selectors for getDownloadApplicationTypeInfoFromIndex;
	 * getUninstallApplicationTypeInfoFromIndex accepts only the ID value and returns "" for the
	 * others.
	 */
	private static final int DOWNLOAD_APPLICATION_TYPE_ID			= 0x0000;
	private static final int DOWNLOAD_APPLICATION_TYPE_TITLE		= 0x0001;
	private static final int DOWNLOAD_APPLICATION_TYPE_DEVELOPER	= 0x0002;
	
	/** コンテキスト */
    Context mContext;
    /**
     * Key argument for the shared-data and vibration secure-preference calls; a value written
     * under one key is read back with the same key, so both sides must keep using this field.
     */
    private final String DEVICE_UTIL_KEY = "YOUR_16_CHAR_KEY";
    /**
     * Preference name under which setVibrateStatus stores "true" or "false" and the two-argument
     * constructor reads it back.
     */
    private final String DEVICE_UTIL_MARKET_VIBRATE_KEY = "market_vibrator_status";
    
    /**
     * Set only by the two-argument constructor.
     */
    private boolean mMarket = false;
    /** ProgressBar */
    public static ProgressBar mMarketProgressBar = null;
    /** Animation Object */
    public static AlphaAnimation mAnimation = null;
    /** Background Service Interface */
   	ILauncherService dsInterface = null;
   	/**
   	 * Intent used to start and bind DownloadService; unBindDLService treats non-null as bound and
   	 * clears it, and the reconnect handler replaces it.
   	 */
   	Intent mServiceIt = null;
   	/** Vibration setting value */
   	private boolean mMarketVibrateStatus = true;
   	/** Vibrate controler */
   	private Vibrator mVibrator;
   	
   	/**
   	 * Null until setCookieURL is called; the three-argument constructor passes its cookieUrl only
   	 * as an intent extra, not into this field.
   	 */
   	private String mCookieURL = null;
   	
   	/****************************************************************************************
   	 * コンストラクタ
   	 ****************************************************************************************/
	public MyDeviceUtil (Context context, String dataPath, String cookieUrl) {
		mContext = context;
   		try {
			// The service gets the data root and cookie URL as extras. startService keeps it
			// running apart from the binding, and BIND_AUTO_CREATE delivers the binder later
			// through mConnection, so dsInterface is still null when the constructor returns.
			mServiceIt = new Intent(mContext, DownloadService.class);
			mServiceIt.putExtra("rootdirectory", dataPath);
			mServiceIt.putExtra("cookie_url", cookieUrl);
	        mContext.startService(mServiceIt);
	        mContext.bindService(mServiceIt, mConnection, Context.BIND_AUTO_CREATE);
	        // mkdirs returns false without throwing when the directory already exists, so repeated
	        // construction is harmless.
	        File dir = new File(AppConfig.appDir);
			dir.mkdirs();
		} catch (Exception e) {
			// Any failure here leaves dsInterface null; later calls either go through
			// checkDLService or catch the resulting exception.
			e.getMessage();
		}
		// Fetched outside the try so the vibrator is set even when starting the service fails.
		mVibrator  = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/****************************************************************************************
     * コンストラクタ
     ****************************************************************************************/
    public MyDeviceUtil (Context context, boolean isMarket) {
		mContext = context;
		mMarket = isMarket;
   		try {
   			
   		    // パッケージ
   		    String pkg = "package:" + context.getPackageName(); 
   			
   			
   			// Only market instances start and bind the service here; otherwise dsInterface stays
   			// null until checkDLService posts a reconnect.
   			if (isMarket) {
				// Service処理を有効化
		        mServiceIt = new Intent(mContext, DownloadService.class);
		        mContext.startService(mServiceIt);
		        mContext.bindService(mServiceIt, mConnection, Context.BIND_AUTO_CREATE);
			}
	        File dir = new File(AppConfig.appDir);
			dir.mkdirs();
		} catch (Exception e) {
			e.getMessage();
		}
		mVibrator  = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		try {
			// Vibration defaults to on; only the exact string "false" turns it off, while any
			// other value or an exception from the read keeps it on.
			String ret = RuntimeUtils.readSecurePref(mContext, DEVICE_UTIL_MARKET_VIBRATE_KEY, DEVICE_UTIL_KEY);
			if (ret.equals("false")) {
				mMarketVibrateStatus = false;
			}
		} catch (Exception e) {}
	}
   	
   	/****************************************************************************************
	 * 処理の停止処理
	 ****************************************************************************************/
	public int stop () {
		try {
			// Unbinds only if a binder has arrived; the service keeps running and dsInterface is
			// not cleared. Returns 0 in every case.
			if(dsInterface != null) {
				mContext.unbindService(mConnection);
			}
		} catch (Exception e) {
		}
		return 0;
	}

   	/****************************************************************************************
	 * Sleep
	 ****************************************************************************************/
   	private void UtilSleep(int msec) {
   		// Blocks the calling thread; an interrupt is swallowed, so a caller's polling loop just
   		// moves to its next try.
   		try {
   			Thread.sleep(msec);
   		} catch (Exception e) {}
   	}
   	
   	/****************************************************************************************
	 * ServiceConnection
	 ****************************************************************************************/
	ServiceConnection mConnection = new ServiceConnection() {
		//This is called when the connection with the service has been
		//established, giving us the service object we can use
		//to interact with the service.
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			try {
				// This is the object that we will use to communicate
				// with the background service.
				IInterface localInterface = service == null ? null : service.queryLocalInterface("com.galsanix.vividruntime.launcher.DSInterface");
				// A same-process service is used directly as ILauncherService; a remote one is
				// wrapped in DSInterfaceProxy for IPC. A null binder leaves dsInterface null.
				dsInterface = service == null ? null : (localInterface != null && localInterface instanceof ILauncherService) ? (ILauncherService)localInterface : new DSInterfaceProxy(service);
			} catch (Exception e) {}
		}

		//This is called when the connection with the service has been
		//unexpectedly disconnected--that is, its process crashed.
		public void onServiceDisconnected(ComponentName className) {
			try {
				// Clearing dsInterface lets checkDLService and isServiceInterface see the service
				// as gone. If unbindService throws, this line is skipped and dsInterface keeps the
				// old binder.
				mContext.unbindService(mConnection);
				dsInterface = null;
			} catch (Exception e) {
			}
		}
	};
	
	/****************************************************************************************
	 * サービスが存在しなかったら起動する
	 ****************************************************************************************/
	private void checkDLService () {
		// Posts a reconnect, then polls every 100 ms for up to ten tries (about one second) for
		// onServiceConnected to set dsInterface. It returns even if the field is still null, so
		// callers rely on their catch blocks. The reconnect runs on mHandler's looper and
		// onServiceConnected on the main thread, so the wait can only succeed when called from a
		// different thread.
		if (dsInterface == null) {
			int nbTryCnt = 10;
			// できるまで面倒みる!!
			Message msg = mHandler.obtainMessage(DEVICE_UTIL_RE_CONNECT_SERVICE, null);
			mHandler.sendMessage(msg);
			
			// 0.1秒１０回まで < 1秒
			for (int i = 0; i < nbTryCnt; i++) {
				UtilSleep(100);
				if (dsInterface != null) {
					break;
				}
			}
		} else {
			// すでに接続されているので何もせず返る
			return;
		}
	}
	
	/*****************************************************************************************
	 * Download Data Class Interface
	 *****************************************************************************************/
	public class DeviceUtilApplicationData {
		/** DLキー */
		private String mUrl;
		/**
		 * Carries a request from the public methods to handleMessage; uninstall requests fill only
		 * id, title and arg1, with empty strings and size 0 elsewhere.
		 */
		private String mId;
		private String mBuildNo;
		private String mTitle;
		private String mDeveloper;
		/**
		 * startDownload compares this against free space in KB, so it is taken in KB; a value of 0
		 * or less skips the space check.
		 */
		private int mSize;
		private String mArg1;
		
		DeviceUtilApplicationData (String url, String id, String buildno, String title, String developer, int size, String ar) {
			mUrl = url;
			mId = id;
			mBuildNo = buildno;
			mTitle = title;
			mDeveloper = developer;
			mSize = size;
			mArg1 = ar;
		}
		public String getUrl () {
			return mUrl;
		}
		public String getId () {
			return mId;
		}
		public String getBuildNo () {
			return mBuildNo;
		}
		public String getTitle () {
			return mTitle;
		}
		public String getDeveloper () {
			return mDeveloper;
		}
		public int getSize () {
			return mSize;
		}
		public String getArg1 () {
			return mArg1;
		}
	}

	/****************************************************************************************
	 * Handler
	 ****************************************************************************************/
	final Handler mHandler = new Handler() {
		// ハンドラ
		public void handleMessage(Message msg) {
			// Runs on the looper of the thread that constructed this object, since Handler() binds
			// to the current thread.
			switch (msg.what) {
			case DEVICE_UTIL_SHOW_TOAST :
				Toast.makeText(mContext, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
				
			case DEVICE_UTIL_RE_CONNECT_SERVICE :
				// Unbinding and stopping first makes the next bind create a fresh service
				// instance; failures such as not being bound are ignored. dsInterface is set later
				// by onServiceConnected, not here.
				try {
		   			mContext.unbindService(mConnection);
					mContext.stopService(new Intent(mContext, DownloadService.class));
		   		} catch (Exception e) {
		   		}
		   		try {
		   			mServiceIt = new Intent(mContext, DownloadService.class);
					mContext.startService(mServiceIt);
					mContext.bindService(mServiceIt, mConnection, Context.BIND_AUTO_CREATE);
		   		} catch (Exception e) {
		   		}
				break;
				
			case DEVICE_UTIL_DOWNLOAD :
				// startDownload runs here on the handler thread because it may show AlertDialogs.
				DeviceUtilApplicationData data = (DeviceUtilApplicationData)msg.obj;
				startDownload(data.getUrl(), data.getId(), data.getBuildNo(), data.getTitle(), data.getDeveloper(), data.getSize(), data.getArg1());
				break;
			case DEVICE_UTIL_UNINSTALL :
				DeviceUtilApplicationData uninstalldata = (DeviceUtilApplicationData)msg.obj;
				try {
					// A null dsInterface or a failed remote call clears the field, so the next
					// checkDLService posts a reconnect.
					dsInterface.addUninstallAndStop(uninstalldata.getTitle(), uninstalldata.getId());
				} catch (Exception e) {
					dsInterface = null;
				}
				break;
			default :
			    break;
			}
		};
	};
	
	/****************************************************************************************
	 * ファイルダウンロード
	 ****************************************************************************************/
	final void startDownload (String url, String id, String buildno, String title, String developer, int size, String arg1) {
		// When storage is not mounted, MEDIA_SHARED (mounted over USB) gets the busy message and
		// every other state gets the no-card message. The installerror broadcast then tells
		// listeners the request failed.
		String state = Environment.getExternalStorageState();
		
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			String msg = null;
			if (state.equals(Environment.MEDIA_SHARED)) {
				msg = mContext.getString(R.string.download_sdcard_busy_dlg_msg);
			} else {
				msg = mContext.getString(R.string.download_no_sdcard_dlg_msg);
			}

			new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton(
					"OK",
					null).show();
			
			Intent broadcastIntent = new Intent("android.intent.action.vividruntime.installerror");
			mContext.sendBroadcast(broadcastIntent);
			
		} else {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			StatFs sfile = new StatFs(path);
			// Free space in KB, dividing the block size first: 4096-byte blocks with 1000 free
			// give 4 * 1000 = 4000 KB. Integer division makes a block size under 1024 count as 0.
			long sdsize = sfile.getBlockSize()/1024 * sfile.getAvailableBlocks();
			// Needs three times the download size free: size 1500 KB needs 4500 KB, which exceeds
			// 4000 and shows the error. A size of 0 or less skips the check.
			if (size > 0 && size*3 > sdsize) {
				new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.download_file_error)).setPositiveButton(
						"OK",
						null).show();
				Intent broadcastIntent = new Intent("android.intent.action.vividruntime.installerror");
				mContext.sendBroadcast(broadcastIntent);
			} else {
				try {
					// If dsInterface is null or the call throws, a background thread retries once
					// after a reconnect.
					dsInterface.addDownload(url, id, buildno, title, developer, arg1);
				} catch (Exception e) {
                    
					new Thread(new Runnable() {
						@Override
						public void run() {
							// First waits up to one second, breaking early once dsInterface
							// becomes null, so onServiceDisconnected can clear a dead binder
							// before the reconnect is posted.
							for (int i=0; i<10; i++) {
								try {
									Thread.sleep(100);
								} catch (Exception e) {}
								if (dsInterface == null) break;
							}
							// Posted from the worker thread, so the handler thread stays free to
							// run the reconnect while this thread waits.
							Message msg = mHandler.obtainMessage(DEVICE_UTIL_RE_CONNECT_SERVICE, null);
							mHandler.sendMessage(msg);
							
							// 0.1秒１０回まで < 1秒
							for (int i=0; i<10; i++) {
								try {
									Thread.sleep(100);
								} catch (Exception e) {}
								if (dsInterface != null) break;
							}
							
							try {
								// Uses whatever dsInterface holds after the second wait. A second
								// failure is reported only by a toast, without the installerror
								// broadcast.
								dsInterface.addDownload(url, id, buildno, title, developer, arg1);
							} catch (Exception e) {
								showToast(mContext.getString(R.string.download_error));
							}
						}}).start();
				}
			}
		}
	}
	
	/****************************************************************************************
	 * アプリケーションのダウンロード
	 ****************************************************************************************/
	public int applicationDownload(String url, String id, String buildno, String title, String developer, int size, String arg1) {
		// title and developer must be non-null, or the replace calls throw a NullPointerException
		// out of this method.
		checkDLService();
		// Commas arrive encoded as "&#44;" and are decoded here before being handed to the
		// service.
		title = title.replace("&#44;", ",");
		developer = developer.replace("&#44;", ",");
		// The request is queued to the handler. The loop then polls the service list for this id
		// every 100 ms, up to ten times, and returns 0 whether or not the id appeared.
		Message handlerMsg = mHandler.obtainMessage(DEVICE_UTIL_DOWNLOAD, new DeviceUtilApplicationData(url, id, buildno, title, developer, size, arg1));
		mHandler.sendMessage(handlerMsg);
		
		// 0.1秒１０回まで < 1秒
		for (int t = 0; t < 10; t++ ) {
			int info = getDownloadApplicationInfoFromId(id);
			if (info != -1) {
				break;
			}
			
			UtilSleep(100);
		}
		
		return 0;
	}
	
	/****************************************************************************************
	 * ダウンロードキャンセル
	 ****************************************************************************************/
	public int applicationDownloadCancel(String id) {
		// Failures, including a null dsInterface after checkDLService gives up, are ignored and 0
		// is still returned.
		checkDLService();
		try {
			dsInterface.cancelDownload(id);
		} catch (Exception e) {
		}
		return 0;
	}
	
	/****************************************************************************************
	 * 接続状態の取得
	 ****************************************************************************************/
	public int applicationDownloadGetNetowrkPauseStatus() {
		// Returns 0 when the service is unavailable, which callers cannot tell apart from a real
		// status of 0.
		int ret = 0;
		checkDLService();
		try {
			ret = dsInterface.getNetworkPauseStatus();
		} catch (Exception e) {
		}
		return ret;
	}
	
	/****************************************************************************************
	 * 一時停止/再開の取得
	 ****************************************************************************************/
	public int applicationDownloadGetPauseStatus() {
		int ret = 0;
		checkDLService();
		try {
			ret = dsInterface.getPauseStatus();
		} catch (Exception e) { 
		}
		return ret;
	}
	
	/****************************************************************************************
	 * 一時停止
	 ****************************************************************************************/
	public int applicationDownloadPause() {
		checkDLService();
		try {
			dsInterface.pauseDownload();
		} catch (Exception e) {
		}
		return 0;
	}
	
	/****************************************************************************************
	 * 再開
	 ****************************************************************************************/
	public int applicationDownloadResume() {
		checkDLService();
		try {
			dsInterface.resumeDownload();
		} catch (Exception e) {
		}
		return 0;
	}
	
	/****************************************************************************************
	 * アプリケーションのアンインストール
	 ****************************************************************************************/
	public int applicationUninstall(String id, String title, String arg1) {
		checkDLService();
		// Only the title is decoded. The uninstall is queued and this returns at once without
		// waiting for the service.
		title = title.replace("&#44;", ",");
		Message handlerMsg = mHandler.obtainMessage(DEVICE_UTIL_UNINSTALL, new DeviceUtilApplicationData("", id, "", title, "", 0, arg1));
		mHandler.sendMessage(handlerMsg);
		return 0;
	}
	
	/****************************************************************************************
	 * アプリケーションインストールのリスト数を返す
	 ****************************************************************************************/
	public int getDownloadApplicationCount() {
		// No checkDLService here; -1 means dsInterface is null or the call failed.
		int ret = 0;
		try {
			ret = dsInterface.getDownloadCount();
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}
	
	/****************************************************************************************
	 * ダウンロードの最後のエラーコードを返す
	 ****************************************************************************************/
	public int getDownloadApplicationGetLastErrorCode() {
		int ret = 0;
		try {
			ret = dsInterface.getLastErrorCode();
		} catch (Exception e) {
			// Any failure, including a null dsInterface, maps to the service-dead error code.
			ret = MyErrorCode.RPK_PACKAGE_ERROR_SERVICE_DEAD;
		}
		return ret;
	}
	
	/****************************************************************************************
	 * アプリケーションアンインストールのリスト数を返す
	 ****************************************************************************************/
	public int getUninstallApplicationCount() {
		int ret = 0;
		try {
			ret = dsInterface.getUninstallCount();
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}
	
	/****************************************************************************************
	 * Storeの空き容量を返す
	 ****************************************************************************************/
	public int getDownloadDirInfo() {
		String state = Environment.getExternalStorageState();
		int size = 0;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			
			File path = Environment.getExternalStorageDirectory(); 
			StatFs stat = new StatFs(path.getPath()); 
			long blockSize = stat.getBlockSize(); 
			long availableBlocks = stat.getAvailableBlocks(); 
			
			// Same KB calculation as startDownload, cast to int; 0 when external storage is not
			// mounted.
			size = (int)(blockSize / 1024 * availableBlocks);
		}
		
		return size;
	}
	
	/****************************************************************************************
	 * アプリケーションインストール済みの情報を返す
	 ****************************************************************************************/
	public String getDownloadApplicationTypeInfoFromIndex(int index, int infoType) {
		String ret = "";
		try {
			// An index at or past the count returns "". A negative index is passed to the service,
			// and any exception it raises also yields "".
			if (index >= dsInterface.getDownloadCount()) {
				return "";
			}
			
			switch (infoType) {
			case DOWNLOAD_APPLICATION_TYPE_ID :
				ret = dsInterface.getDownloadAppId(index);
				break;
			case DOWNLOAD_APPLICATION_TYPE_TITLE :
				ret = dsInterface.getDownloadTitle(index);
				break;
			case DOWNLOAD_APPLICATION_TYPE_DEVELOPER :
				ret = dsInterface.getDownloadDeveloper(index);
				break;
			default :
				ret = "";
				break;
			}
		} catch (Exception e) {
			ret = "";
		}
		return ret;
	}
	
	/****************************************************************************************
	 * アプリケーションインストールのステータス情報
	 ****************************************************************************************/
	public int getDownloadApplicationInfoFromIndex(int index) {
		int ret = 0;
		try {
			if ( index >= dsInterface.getDownloadCount()) {
				return -1;
			}
			// -1 covers an out-of-range index, a missing service and a failed call alike.
			ret = dsInterface.getDownloadProgress(index);
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}
	
	/****************************************************************************************
	 * アプリケーションインストールのステータス情報
	 ****************************************************************************************/
	public int getDownloadApplicationInfoFromId(String id) {
		// Linear search by app id where the first match wins. It returns -1 when the id is absent
		// or the service is unavailable, and a null id also yields -1 through the caught
		// exception.
		int ret = 0;
		try {
			int size = dsInterface.getDownloadCount();
			boolean isError = true;
			for (int i=0; i<size; i++) {
				String localId = dsInterface.getDownloadAppId(i);
				if (id.equals(localId)) {
					ret = dsInterface.getDownloadProgress(i);
					isError = false;
					break;
				}
			}
			if (isError) {
				return -1;
			}
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}
	
	/****************************************************************************************
	 * アプリケーションインストールのダウンロードサイズ情報
	 ****************************************************************************************/
	public int getDownloadedSizeApplicationInfoFromId(String id) {
		// Same search as getDownloadApplicationInfoFromId, but it returns the downloaded size of
		// the matching entry, or -1.
		int ret = 0;
		try {
			int size = dsInterface.getDownloadCount();
			boolean isError = true;
			for (int i=0; i<size; i++) {
				String localId = dsInterface.getDownloadAppId(i);
				if (id.equals(localId)) {
					ret = dsInterface.getDownloadedSize(i);
					isError = false;
					break;
				}
			}
			if (isError) {
				return -1;
			}
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}
	
	/****************************************************************************************
	 * アプリケーションアンインストールの情報を返す
	 ****************************************************************************************/
	public String getUninstallApplicationTypeInfoFromIndex(int index, int infoType) {
		String ret = "";
		try {
			if (index >= dsInterface.getUninstallCount()) {
				return "";
			}
			
			// The uninstall list exposes only app ids, so every other infoType returns "".
			switch (infoType) {
			case DOWNLOAD_APPLICATION_TYPE_ID :
				ret = dsInterface.getUninstallAppId(index);
				break;
			default :
				ret = "";
				break;
			}
		} catch (Exception e) {
			ret = "";
		}
		return ret;
	}
	
	/****************************************************************************************
	 * 画面からアプリケーションを起動する際のIDを保存
	 ****************************************************************************************/
	public int setAutoLoginID(String lsik) {
		try {
			// An empty lsik falls back to the cookie for mCookieURL split on "=". Only exactly two
			// parts are used, so "k=abc" gives "abc" and anything else leaves tmp empty. A null
			// lsik throws and returns GGEE_ERROR_UNKWON.
			String tmp = lsik;
			if(lsik.length() == 0){
				try {
					CookieHelper.initialize(mContext);
					String[] arr = CookieHelper.getCookie(mContext, mCookieURL, true, true).split("=");
					if (arr.length == 2) {
						tmp = arr[1];
					}
				} catch (Exception e) {
					tmp = lsik;
				}
			}

			ServerRequest sr = new ServerRequest(null);
			// The value, possibly empty, is always stored under lsik_gc, which getAutoLoginID
			// reads first.
			sr.write("lsik_gc", tmp, ServerRequest.getSecret());
			// 一度も起動していない場合lsikがないので両方保存しておく。
			String lsik2 = sr.read("lsik", ServerRequest.getSecret(), false);
			if(lsik2.length() == 0){
				sr.write("lsik", tmp, ServerRequest.getSecret());
			}
		} catch (Exception e) {
			return MyErrorCode.GGEE_ERROR_UNKWON;
		}
		return 0;
	}
	
	/****************************************************************************************
	 * 画面からアプリケーションを起動する際のIDを取得
	 ****************************************************************************************/
	public String getAutoLoginID() {
		// Reads lsik_gc and falls back to lsik when it is empty; returns "" if either read throws.
		String ret = "";
		try {
			ServerRequest sr = new ServerRequest(null);
			ret = sr.read("lsik_gc", ServerRequest.getSecret(), false);
			
			if (ret.length() == 0) {
				// 旧キーとの互換
				ret = sr.read("lsik", ServerRequest.getSecret(), false);
			}
		} catch (Exception e) {}
		return ret;
	}
	
	/****************************************************************************************
	 * 共有データを保存（暗号化）
	 ****************************************************************************************/
	public int setShareData(String key, String data) {
		// Returns RuntimeUtils' result code unchanged; the value is stored encrypted under
		// DEVICE_UTIL_KEY.
		return RuntimeUtils.writeSecurePref(mContext, key, data, DEVICE_UTIL_KEY);
	}

	/****************************************************************************************
	 * 共有データを取得（復号化）
	 ****************************************************************************************/
	public String getShareData(String key) {
		String ret = RuntimeUtils.readSecurePref(mContext, key, DEVICE_UTIL_KEY);
		return ret;
	}

	/****************************************************************************************
	 * トーストを表示する
	 ****************************************************************************************/
	public int showToast(String str) {
		// Goes through mHandler so worker threads, such as the download retry, can show a toast.
		Message handlerMsg = mHandler.obtainMessage(DEVICE_UTIL_SHOW_TOAST, str);
		mHandler.sendMessage(handlerMsg);
		return 0;
	}
	
	/****************************************************************************************
	 * 設定されているメールアドレスを取得する
	 ****************************************************************************************/
	public String getDefaultMailAddress(int index) {
		String ret = "";
		try {
			// The index is passed through unchanged; any failure returns "".
			ret = RuntimeUtils.getGoogleAccountName(mContext, index);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/****************************************************************************************
	 * 設定されているメールアドレスの数を取得する
	 ****************************************************************************************/
	public int getDefaultMailAddressCnt() {
		int cnt = 0;
		try {
			// Accounts are counted only if the manifest requests a permission whose name contains
			// GET_ACCOUNTS; otherwise, or on any exception, 0 is returned without querying.
			PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
			String []arr = pinfo.requestedPermissions;
			if (arr != null) {
				for (String permission : arr) {
					if (permission.contains("GET_ACCOUNTS")) {
						cnt = RuntimeUtils.getGoogleAccountCount(mContext);
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return cnt;
	}
	
	/****************************************************************************************
	 * Set C2DM
	 ****************************************************************************************/
	public int setC2DMStatus(int status) {
		if(mMarket){
		}
		return 0;
	}
	
	/****************************************************************************************
	 * Get C2DM status
	 ****************************************************************************************/
	public int getC2DMStatus() {
		return 0;
	}
	
	/****************************************************************************************
	 * プログレスバーのアニメーションON/OFF
	 ****************************************************************************************/
	public static final void setMarketProgress (ProgressBar bar) {
		// Static, so every instance shares the last bar set here. The animation fades in from
		// transparent to opaque over 500 ms.
		mMarketProgressBar = bar;
		
		mAnimation = new AlphaAnimation(0f, 1f);
		mAnimation.setDuration(500);
	}
	
	public int setProgress (boolean start) {
		// Returns -1 until setMarketProgress has supplied a bar. The visibility change is posted
		// to the handler thread, and the fade-in runs only when the bar is shown.
		if (mMarketProgressBar == null) {
			return -1;
		}
		final int visibility = start ? View.VISIBLE : View.GONE;
		mHandler.post(new Runnable() {
			public void run () {
				mMarketProgressBar.setVisibility(visibility);
				if (visibility == View.VISIBLE) {
					mMarketProgressBar.startAnimation(mAnimation);
				}
			}
		});
		return 0;
	}
	
	/****************************************************************************************
	 * 暗号化
	 ****************************************************************************************/
	public String encryptValue (String key, String value) {
		
		String ret = "";
		try {
			// value and key use the platform default charset. The AES output is passed through
			// Encryptor.encrypt, and any failure returns "".
			byte[] encData = RuntimeUtils.encryptAes(value.getBytes(), key.getBytes());
			ret = new Encryptor().encrypt(encData);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/******************************************************************************************
	 * ログアウトの処理を実行する
	 ******************************************************************************************/
	public int storeLogout() {
		try {
			try {
				// Shutdown errors, including a null dsInterface, are ignored so local cleanup
				// still runs.
				dsInterface.shutdown();
			} catch (Exception e) {
			}
			
			// Deletes the databases, cache and runtime folders under the app's data directory.
			ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0);
			// DB
			RuntimeUtils.deleteTree(new File(appInfo.dataDir.concat(File.separator).concat("databases").concat(File.separator)));
			// Cache
			RuntimeUtils.deleteTree(new File(appInfo.dataDir.concat(File.separator).concat("cache").concat(File.separator)));
			// FC領域
			RuntimeUtils.deleteTree(new File(appInfo.dataDir.concat(File.separator).concat("runtime").concat(File.separator)));
			
			// キーをクリア
			RuntimeUtils.writeSecurePref(mContext, "local_lsik", "", "nvme0oda4tyu3gjs");
			// ログアウトデータの削除
			LogoutHelper logouthelper = new LogoutHelper(mContext, Launcher.getInstance());
			// Any exception from here on, or from the deletions above, returns GGEE_ERROR_UNKWON,
			// possibly after some data is already gone.
			logouthelper.run();
			
			// 終了処理後マーケットを呼び出す
			Runtime.launchMarket(null);
		} catch (Exception e) {
			return MyErrorCode.GGEE_ERROR_UNKWON;
		}
		return 0;
	}
	
	/******************************************************************************************
	 * DLサービスが生きているか?
	 ******************************************************************************************/
	public boolean isServiceInterface () {
		// True once onServiceConnected has stored a binder; it does not check whether the service
		// process is still alive.
		return (dsInterface == null) ? false : true;
	}
	
	/******************************************************************************************
	 * ショートカットを作成する
	 ******************************************************************************************/
	public int makeShortcut (String pkg) {
		try {
			// Any exception, such as no AppInfo for pkg, is ignored and 0 is still returned.
			com.galsanix.vividruntime.launcher.AppInfo appInfo = AppRegistry.getAppInfo(mContext, pkg);
			
			RuntimeUtils.addShortcut(mContext, appInfo.id, appInfo.title, appInfo.iconPath);
		} catch (Exception e) {}
		
		return 0;
	}
	
	/******************************************************************************************
	 * タイマー振動を行う
	 ******************************************************************************************/
	public int playVibrateTimer (int timer) {
		// timer is the vibration length in milliseconds, passed straight to Vibrator.vibrate.
		if (mMarketVibrateStatus) {
			// 振動設定がONの場合のみ
			mVibrator.vibrate(timer);
		}
		return 0;
	}
	
	/******************************************************************************************
	 * 振動設定ステータス値を設定する
	 ******************************************************************************************/
	public int setVibrateStatus (int status) {
		// Any nonzero status enables vibration. It is saved as "true" or "false", which the
		// two-argument constructor reads back.
		mMarketVibrateStatus = (status == 0) ? false : true;
		try {
			String value = mMarketVibrateStatus ? "true" : "false";
			RuntimeUtils.writeSecurePref(mContext, DEVICE_UTIL_MARKET_VIBRATE_KEY, value, DEVICE_UTIL_KEY);
		} catch (Exception e) {}
		
		return 0;
	}
	
	/******************************************************************************************
	 * 振動設定ステータス値を取得する
	 ******************************************************************************************/
	public int getVibrateStatus () {
		return mMarketVibrateStatus ? 1 : 0;
	}

	public void stopDLService() {
		try {
			if (dsInterface != null) {
				// Asks the service to stop when idle; the binding and dsInterface are left
				// unchanged.
				dsInterface.stopIfIdle();
			}
		}catch (Exception e) {}
	}
	
	public void unBindDLService() {
		try {
			// A non-null mServiceIt marks a binding. Clearing it makes a second call do nothing.
			// dsInterface keeps its last value, because an explicit unbind does not trigger
			// onServiceDisconnected.
			if (mServiceIt != null) {
				mContext.unbindService(mConnection);
				mContext.stopService(mServiceIt);
				mServiceIt = null;
				
			}
		} catch (Exception e) {
		}
	}
	 /**
	  * Must be called before setAutoLoginID is given an empty ID, or the cookie lookup runs with a
	  * null URL.
	  */
	 public void setCookieURL(String url){
		 mCookieURL = url;
	 }
	 
}
