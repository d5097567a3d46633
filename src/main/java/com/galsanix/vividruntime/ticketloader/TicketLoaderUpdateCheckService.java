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
		if (i == null) {
			stopSelf(startId);
			return Service.START_NOT_STICKY;
		}
		RuntimeUtils.initParams(this.getApplicationContext());
		mContext = getApplicationContext();
		String apkId = i.getStringExtra("appid");
		String data_key = i.getStringExtra("data_key");
		String key_update_flg = i.getStringExtra("key_update_flg");
		String key_apk_update_url = i.getStringExtra("key_apk_update_url");
		String key_update_date = i.getStringExtra("key_update_date");

		Thread t = new Thread(new ServiceUpdateRunnable(this, apkId, key_apk_update_url, data_key,key_update_flg,key_update_date));
		t.start();
		return Service.START_STICKY;
	}

	final UpdateCheckResult checkForUpdate(String selectedGameId) {
		UpdateCheckResult r = new UpdateCheckResult(this);
		try{
			Context context = mContext;
			AppInfo ai = AppRegistry.getAppInfo(context,selectedGameId);

			MyHttp h1 = new MyHttp(0);
			h1.setUserPtr(-1);
			h1.setContext(context);
			h1.setExpiredCookie(false);
			String host = "https://service.example/app/gs/1.0.0/api/ticket/application.getUpdateInfo";
			h1.init(host, 0, 2, 0);
			h1.SetPostKey("applicationId");
			h1.SetPostValue(selectedGameId);
			h1.SetPostKey("versionCode");
			h1.SetPostValue(ai.versionCode);
			h1.SetPostKey("imei");
			h1.SetPostValue(RuntimeUtils.getDeviceId(context));
			h1.connectRun();
			if (h1.getResponseCode() / 100 == 2) {
				String jsondata = new String(h1.getBody(),"UTF-8");
				JSONObject json = new JSONObject(jsondata);

				String stat = json.getString("stat");
				if (stat.equals("ok")) {
					try {
						String apk_updated = json.getJSONObject("apk").getString("updated");
						String apk_url = json.getJSONObject("apk").getString("updateUrl");
						if ("true".equals(apk_updated)) {
							r.hasApkUrl = true;
							r.apkUrl = apk_url;
						}
					} catch (Exception e) {
					}

					try {
						String available = json.getJSONObject("application").getString("updated");
						if ("true".equals(available)) {
							r.updateFlag = true; //GG updateflg
						}
					} catch (Exception e) {
					}
				}
			}
		}catch(Exception e){
		}
		return r;
	}
}
