/*
 * Background runnable that waits 3 seconds and then asks an update-count API about every
 * registered app. If the reply has stat "ok" and a nonzero updateTotal, it posts an
 * UpdateNotifyRunnable to the launcher's handler. Any exception, including interruption, a
 * non-numeric total or bad JSON, ends the check silently.
 */
package com.galsanix.vividruntime.launcher;

import org.json.JSONObject;

final class UpdateChecker implements Runnable
	{
	final Launcher launcher;
	
	UpdateChecker(Launcher launcher)
		{
		this.launcher = launcher;
		}
	
	@Override
	public final void run()
		{
		try
			{
			//Sleep first
			Thread.sleep(3000);

			//Check for update.(execute a request on api.getUpdateTotal)
			String url = "https://api.example/app/1.0.0/api/application.getUpdateTotal";

			int maxIndex = AppRegistry.getAppCount(this.launcher.getApplicationContext());
			int index = 0;
			// Builds the installed query from id_versionCode pairs joined by commas. For example,
			// two apps give ?installed=a_3,b_7, and with no apps the URL has no query at all.
			while(index < maxIndex)
				{
				if(index == 0)
					{
					url += "?installed=";
					}

				AppInfo info =  AppRegistry.getAppInfo(this.launcher.getApplicationContext(), index);
				url += info.id + "_" + info.versionCode;

				if(index+1 != maxIndex)
					{
					url += ",";
					}
				index++;
				}


			MyHttp http = new MyHttp(0);
			http.setUserPtr(-1);
			http.setContext(this.launcher.getApplicationContext());
			http.init(url, 0, 0, 0);
			http.connectRun();

			// Integer division accepts any 2xx status; for example, 204/100 is 2.
			if(http.getResponseCode()/100 == 2)
				{
				byte data[] = http.getBody();
				String jsondata = new String(data, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsondata);

				String stat = jsonObject.getString("stat");
				String updateTotal = jsonObject.getString("updateTotal");

				if(stat.equals("ok") == true && Integer.parseInt(updateTotal) != 0)
					{
					// The notification runs on the handler's thread rather than on the thread
					// running this check.
					this.launcher.handler.post(new UpdateNotifyRunnable(this));
					}
				}
			}
		catch(Exception e)
			{
			}
		}
	}
