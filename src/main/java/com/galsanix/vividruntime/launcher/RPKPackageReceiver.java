/*
 * Handles broadcasts in two independent steps, each with its own exception guard. For the
 * service-check action, if peekService shows that DownloadService is not running, it cancels that
 * install's notification and shows an install-error toast with the app title. Then, for every
 * broadcast, it starts Launcher in a new task with the arguments "" and "my_apps", but only when
 * Launcher's class name begins with the receiving context's package name.
 */
package com.galsanix.vividruntime.launcher;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ggee.vividruntime.gg_1265.R;

public class RPKPackageReceiver extends BroadcastReceiver {
	
	private NotificationManager notificationManager;
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		try {
			// The manager is fetched once and cached for later broadcasts to this receiver
			// instance.
			if (notificationManager == null) {
				notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE );
			}
			final Intent downloadIntent = new Intent(context, DownloadService.class);
			if (intent.getAction().equals("android.intent.action.vividruntime.servicecheck")) {
				// download service no longer running: report the install as failed
				if (peekService(context, downloadIntent) == null) {
					final String title = intent.getStringExtra("title");
					// A missing notification id defaults to 0.
					final int notificationId = intent.getIntExtra("install_notification_id", 0);
					notificationManager.cancel(notificationId);
					Toast.makeText(context, context.getString(R.string.install_error, title), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
		
		try {
			if (Launcher.class.getName().startsWith(context.getPackageName())) {
				Intent intentd = new Intent(Intent.ACTION_MAIN);
				ComponentName cn = new ComponentName(context.getPackageName(), Launcher.class.getName());
				intentd.setComponent(cn);
				intentd.putExtra("arguments", new String[]{ "", "my_apps" });
				intentd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentd.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(intentd);
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

}
