/*
 * Bound service that manages runtime app downloads and their ongoing status bar notification.
 * onBind prepares the state the other members use: the notification manager, the bootstrap, root
 * and APK paths, AppRegistry, runtime parameters and the MyExtension instance. When a cookie_url
 * extra and a stored local_lsik value exist, it also copies a cookie, and it then returns the
 * DownloadServiceBinder. initNotification, updateNotification and closeNotification share
 * mNotification, mPit and the manager, so onBind must run first and initNotification before
 * updateNotification. Several branches depend on whether the running package name prefixes a class
 * name from this package.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.galsanix.vividruntime.support.CookieHelper;
import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

import java.util.ArrayList;
import java.util.List;

/*
 * ダウンロード用のサービスです
 * ダウンロード関連のメソッド、パラメータを提供します
 */
public class DownloadService extends Service {

	// ダウンロードIDの定義
    private static final int DOWNLOAD_ID = R.string.install_StartMessage;
    
    // 通知の種類を定義する
    private static final int PROGRESS = 0x1000;
    
    // ダウンロードに必要なObejct
    private Notification mNotification;
    /**
     * Set in onBind, and in onCreate only when external storage is not mounted.
     */
    private NotificationManager mNotificationManager;
    PendingIntent mPit;
    List<StatusBase> mPackageBases = new ArrayList<StatusBase>();
    List<RoDownloadTask> mDownloads = new ArrayList<RoDownloadTask>();
    private MyExtension mExtension = null;
    
    // ダウンロードのパラメータ
    String mRootPath     = null;
    /**
     * Defaults in onBind to the runtime folder under this package's data directory; a value
     * already set is kept.
     */
    String mBootstrapPath= null;
    /**
     * Defaults in onBind to this package's own installed APK path (sourceDir).
     */
    String mAPKPath      = null;
    
    // ダウンロードのタイプ
    boolean mIsProcessKillType = false;
    boolean mIsDownloadPause = false;
    boolean mIsNetworkConnect = true;
    int mLastError = 0;
    
    // 通知用のメッセージ管理クラス
    protected Handler mHandler = new DownloadServiceHandler(this);
    
    // サービスのバインダー
    private final DSInterfaceStub mBinder = new DownloadServiceBinder(this);

    // 通知をクローズする
    final void closeNotification() {
    	// Cancels only the notification with DOWNLOAD_ID, leaving the app's other notifications.
    	this.mNotificationManager.cancel(DOWNLOAD_ID);
    }
    
    // 通知を表示する
    final void initNotification(String bodyMessage, String titleMessage, String id, String title, boolean isClick) {
    	// Notificationの設定
    	this.mNotification =
    			new Notification(android.R.drawable.stat_notify_sync_noanim, bodyMessage, System.currentTimeMillis());
    	// The constructor's icon is replaced at once by the download icon; FLAG_ONGOING_EVENT
    	// keeps the user from clearing the notification.
    	this.mNotification.icon = android.R.drawable.stat_sys_download;
    	this.mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
    	// True when the running package name prefixes RoDownloadTask's class name, for example
    	// com.galsanix.vividruntime against com.galsanix.vividruntime.launcher.RoDownloadTask;
    	// then a tap broadcasts servicecheck with the app id and title, otherwise it opens
    	// TicketLoader.
    	boolean isTicketloader = RoDownloadTask.class.getName().startsWith(this.getApplicationContext().getPackageName());
    	if(isTicketloader){
    		// チケットローダーで起動した場合の処理
	    	// PendingIntentの設定
	    	Intent notificationIntent = new Intent("android.intent.action.vividruntime.servicecheck");
	    	notificationIntent.putExtra("appid", id);
	    	notificationIntent.putExtra("title", title);
	    	notificationIntent.putExtra("install_notification_id", R.string.install_StartMessage);

	    	// Request code 0 with no flags reuses an existing matching PendingIntent, which keeps
	    	// that intent's original extras.
	    	this.mPit = PendingIntent.getBroadcast(this.getApplicationContext(), 0, notificationIntent, 0);
    	}else{
    		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
    		notificationIntent.setClassName(this.getApplicationContext().getPackageName(),"com.galsanix.vividruntime.ticketloader.TicketLoader");
	    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    	
	    	this.mPit =  PendingIntent.getActivity(this.getApplicationContext(), 0,notificationIntent, 0);
    	}
    	try {
	    	{
	    		this.mNotification.setLatestEventInfo(this.getApplicationContext(), title,titleMessage, this.mPit);
	    	}
			
	    	// 通知の表示を開始する
	    	this.mNotificationManager.notify(DOWNLOAD_ID, this.mNotification);
    	} catch(Exception e) {
    		// 通知が表示されないだけなので特に何もしない
    	}
    }

    // キー暗号化の関数
    final String makeEncryptkey(RoDownloadTask task) {
        // CookieSyncManager.getInstance throws when createInstance has not yet run in this
        // process, so the catch creates it before CookieManager is used.
        try {
			try {
				CookieSyncManager.getInstance();
			} catch(Exception e) {
				CookieSyncManager.createInstance(this.getApplicationContext());
			}
			// ServerからCookieを取得する
        	String cu = task.getUrl();
            CookieManager cm = CookieManager.getInstance();
            String cssk = cm.getCookie(cu);
            // With no cookie stored for the task URL, the literal "session" is passed on and
            // CookieHelper is asked to create a cookie for that URL.
            if(cssk == null) {
            	// Cookieが保存されていない場合には作成する
            	cssk = "session";
            	CookieHelper.createCookie(this.getApplicationContext(),task.getUrl(),true, true);
            }
            // The package's signatures go to Runtime.rorequest along with the two paths, the app
            // id, the build number and the cookie value.
            PackageInfo pi =  this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            return Runtime.rorequest(this.mBootstrapPath,this.mAPKPath,task.getAppId(),task.getBuildNum(),cssk,pi);
	    	
        } catch(Exception e) {
        	// エラーメッセージが署名エラーの場合の処理
        	if("signature error".equals(e.getMessage())) {
        		return "signature error";
        	}
        	return "";
        }
    }

    // 通知を更新する
    final void updateNotification(int id, String title, String body) {
    	try {
	    	// If initNotification has not run, mNotification is null and the resulting exception
	    	// is swallowed, so nothing changes.
	    	this.mNotification.icon = id;
	    	// body becomes the notification title and title its text, the reverse of the parameter
	    	// names.
	    	this.mNotification.setLatestEventInfo(this.getApplicationContext(), body,
	    			title, this.mPit);
	    	this.mNotificationManager.notify(DOWNLOAD_ID, this.mNotification);
    	}catch(Exception e) {
    		// 通知が変わらないだけなので例外は無視する
    	}
    }
    
    @Override
    public IBinder onBind(Intent it) {
    	
    	// 通知の管理クラスを生成する
       	this.mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
       	if(this.mBootstrapPath == null) {
       		this.mBootstrapPath = "/data/data/" + this.getPackageName() + "/runtime/";
       	}
       	
    	AppRegistry.init(this);
    	
    	// ダウンロードのルートディレクトリのパスを取得する
    	this.mRootPath = it.getStringExtra("rootdirectory");
    	// Falls back to RuntimeApps on external storage when the bind intent has no rootdirectory
    	// extra; unlike the other paths, this one is reset on every bind.
    	if(this.mRootPath == null) {
    		this.mRootPath = 
    			Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps";
    	}
    	
    	// APKのパスを設定する
    	if(this.mAPKPath == null) {
    		this.mAPKPath = this.getApplicationContext().getApplicationInfo().sourceDir;
    	}
    	
    	RuntimeUtils.initParams(this.getApplicationContext());

    	// 拡張クラスのインスタンスがない場合にはここでロードする
    	if(this.mExtension == null) {
    		// Created once and kept across later binds.
    		this.mExtension = new MyExtension(null,this.getApplicationContext(),null,false);
    	}
    	
    	// Cookie情報をコピーする
    	try {
    		// Copying is skipped when there is no cookie_url extra or the stored local_lsik is
    		// empty, and any failure is ignored so binding still returns the binder.
    		if(it.hasExtra("cookie_url")) {
    			String cu = it.getStringExtra("cookie_url");
    			// local_lsik からcookieを取得する
    			String lsik = RuntimeUtils.readSecurePref(this.getApplicationContext(),
    					"local_lsik", "nvme0oda4tyu3gjs");
    			if(lsik.length() > 0) {
    				try {
    					CookieSyncManager.getInstance();
    				} catch(Exception e) {
    					CookieSyncManager.createInstance(this.getApplicationContext());
    				}
    				// Cookieをコピーする
    				CookieHelper.copyCookie(cu, lsik);
    			}
    		}
    	} catch(Exception e) {
    	}
    	return this.mBinder;
    }
    
    @Override
    public void onCreate() {
    	try {
	    	// Acts only when external storage is not mounted: it cancels all of the app's
	    	// notifications and, when the package name prefixes this class name, sends an
	    	// installerror broadcast.
	    	if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    	{
	    		this.mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
	    		this.mNotificationManager.cancelAll();
	    		boolean isTicketloader = DownloadService.class.getName().startsWith(this.getApplicationContext().getPackageName());
	    		if(isTicketloader){
	    			this.sendBroadcast(new Intent("android.intent.action.vividruntime.installerror"));
	    		}
	    	}
    	} catch(Exception e) {
    		// 例外が発生しても起動自体に影響はないので無視する
    	}
    	
    }

    @Override
    public void onDestroy() {
    	// When the package name does not prefix this class name, destroying the service kills the
    	// whole process, taking down every other component running in it.
    	boolean isTicketloader = DownloadService.class.getName().startsWith(this.getApplicationContext().getPackageName());
    	if(!isTicketloader){
    		int pid =  android.os.Process.myPid();
    		android.os.Process.killProcess(pid);
    	}
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onRebind(Intent it) {
    }

    @Override
    public void onStart(Intent it,int id) {
    }

    @Override
    public boolean onUnbind(Intent it) {
    	// Returning false asks the system not to call onRebind.
    	return false;
    }
}
