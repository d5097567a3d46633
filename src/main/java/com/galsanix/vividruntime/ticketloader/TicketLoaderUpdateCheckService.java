/*
 * A started service that runs update checks in the background. onStartCommand reads the app ID and
 * the preference keys from the intent, then starts a ServiceUpdateRunnable on a new thread.
 * checkForUpdate posts the app ID, installed version code and device ID to the update endpoint. It
 * then turns the JSON reply into an UpdateCheckResult.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.galsanix.vividruntime.launcher.AppInfo;
import com.galsanix.vividruntime.launcher.AppRegistry;
import com.galsanix.vividruntime.launcher.MyHttp;
import com.galsanix.vividruntime.support.RuntimeUtils;

import org.json.JSONObject;

public class TicketLoaderUpdateCheckService extends Service {
	Context mContext;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public int onStartCommand(Intent i, int flags, int startId) {
		// A null intent stops this start request and returns NOT_STICKY. A null intent can arrive
		// when the system restarts a sticky service.
		if (i == null) {
			stopSelf(startId);
			return Service.START_NOT_STICKY;
		}
		RuntimeUtils.initParams(this.getApplicationContext());
		// This field is set before the worker starts, because checkForUpdate reads it from that
		// thread.
		mContext = getApplicationContext();
		String appId = i.getStringExtra("appid");
		String data_key = i.getStringExtra("data_key");
		String key_update_flg = i.getStringExtra("key_update_flg");
		String key_apk_update_url = i.getStringExtra("key_apk_update_url");
		String key_update_date = i.getStringExtra("key_update_date");

		Thread t = new Thread(new ServiceUpdateRunnable(this, appId, key_apk_update_url, data_key,key_update_flg,key_update_date));
		t.start();
		// STICKY lets the system recreate the service after it is killed. Such a restart may bring
		// the null intent handled above.
		return Service.START_STICKY;
	}

	/**
	 * Returns a new result whose fields are set only as far as the request and parsing get. Any
	 * exception, such as a null AppInfo for an unknown ID, returns the result unchanged from that
	 * point.
	 */
	final UpdateCheckResult checkForUpdate(String selectedGameId) {
		UpdateCheckResult result = new UpdateCheckResult(this);
		try{
			Context context = mContext;
			AppInfo appInfo = AppRegistry.getAppInfo(context,selectedGameId);

			MyHttp http = new MyHttp(0);
			http.setUserPtr(-1);
			http.setContext(context);
			http.setExpiredCookie(false);
			String host = "https://service.example/app/gs/1.0.0/api/ticket/application.getUpdateInfo";
			http.init(host, 0, 2, 0);
			http.SetPostKey("applicationId");
			http.SetPostValue(selectedGameId);
			http.SetPostKey("versionCode");
			http.SetPostValue(appInfo.versionCode);
			http.SetPostKey("imei");
			http.SetPostValue(RuntimeUtils.getDeviceId(context));
			http.connectRun();
			// Dividing by 100 accepts every 2xx code. For example, 204 / 100 = 2, while 302 / 100
			// = 3 is skipped.
			if (http.getResponseCode() / 100 == 2) {
				String jsondata = new String(http.getBody(),"UTF-8");
				JSONObject json = new JSONObject(jsondata);

				String stat = json.getString("stat");
				if (stat.equals("ok")) {
					// The apk block and the application block are parsed in separate try blocks.
					// If one is missing, the other still sets its field.
					try {
						String apk_updated = json.getJSONObject("apk").getString("updated");
						String apk_url = json.getJSONObject("apk").getString("updateUrl");
						if ("true".equals(apk_updated)) {
							result.hasApkUrl = true;
							result.apkUrl = apk_url;
						}
					} catch (Exception e) {
					}

					try {
						String available = json.getJSONObject("application").getString("updated");
						if ("true".equals(available)) {
							result.updateFlag = true; //GG updateflg
						}
					} catch (Exception e) {
					}
				}
			}
		}catch(Exception e){
		}
		return result;
	}
}
