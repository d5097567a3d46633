/*
 * Moves the process into and out of the foreground with a status-bar notification in response to
 * start intents. onCreate looks up startForeground and stopForeground by reflection and falls back
 * to setForeground when they are missing. startForegroundCompat and stopForegroundCompat then call
 * whichever was found. Every entry point, including onBind, routes its intent to handleCommand,
 * and onStartCommand asks to be restarted sticky.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ggee.vividruntime.gg_1265.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ForegroundService extends Service {
	static final String ACTION_BACKGROUND = "com.ggee.BACKGROUND";
	static final String ACTION_FOREGROUND = "com.ggee.FOREGROUND";

	private NotificationManager mNM;
	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	/**
	 * Argument arrays that every reflective call reuses.
	 */
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];

	private static final Class[] mStartForegroundSignature = new Class[]{
		Integer.TYPE, Notification.class};
	private static final Class[] mStopForegroundSignature = new Class[]{
		Boolean.TYPE};
	private static final Class[] mSetForegroundSignature = new Class[]{
		Boolean.TYPE};

	void handleCommand(Intent paramIntent) {
		// A sticky restart after the process was killed delivers no intent: there is nothing to do.
		if (paramIntent == null) {
			return;
		}
		if (ACTION_FOREGROUND.equals(paramIntent.getAction())) {
			String title = paramIntent.getStringExtra("title");
			// An absent or empty title falls back to the appid extra.
			if ((title == null) || (title.length() == 0)) {
				title = paramIntent.getStringExtra("appid");
			}
			Notification localNotification = new Notification(
				R.drawable.statusbar_icon,
				title,
				System.currentTimeMillis());
			Intent i = new Intent(Intent.ACTION_MAIN);
			// When this class lives under the application's own package, the notification opens
			// IntentReceiverActivity for the same app id; otherwise it opens the loader activity
			// by class name.
			if (ForegroundService.class.getName().startsWith(getApplicationContext().getPackageName())) {
				String cl = IntentReceiverActivity.class.getName();
				i.setClassName(this, cl);
				i.putExtra("appid", paramIntent.getStringExtra("appid"));
			} else {
				String cl = "com.galsanix.vividruntime.ticketloader.TicketLoader";
				i.setClassName(this, cl);
			}
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the latest appid extra
			// is the one delivered.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				i, PendingIntent.FLAG_CANCEL_CURRENT);
			localNotification.setLatestEventInfo(this,
				getText(R.string.application_name), title, contentIntent);
			// The string resource id doubles as the notification id, and stopForegroundCompat and
			// onDestroy pass the same id back.
			startForegroundCompat(R.string.application_name, localNotification);
		} else if (ACTION_BACKGROUND.equals(paramIntent.getAction())) {
			stopForegroundCompat(R.string.application_name);
		}
	}

	/**
	 * Failures of the reflective call are ignored.
	 */
	void invokeMethod(Method paramMethod, Object[] paramArrayOfObject) {
		try {
			paramMethod.invoke(this, paramArrayOfObject);
			return;
		} catch (InvocationTargetException localInvocationTargetException) {
			return;
		} catch (IllegalAccessException localIllegalAccessException) {
		}
	}

	/**
	 * Returns null, so binding yields no interface, but the intent is still handled.
	 */
	public IBinder onBind(Intent paramIntent) {
		handleCommand(paramIntent);
		return null;
	}

	public void onCreate() {
		mNM = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		try {
			// getMethod also finds public inherited methods, so these lookups succeed whenever the
			// platform Service declares them.
			mStartForeground = getClass().getMethod(
				"startForeground",
				mStartForegroundSignature);
			mStopForeground = getClass().getMethod(
				"stopForeground",
				mStopForegroundSignature);
			return;
		} catch (NoSuchMethodException e) {
			mStopForeground = (this.mStartForeground = null);
			try {
				mSetForeground = getClass().getMethod("setForeground",
					mSetForegroundSignature);
				return;
			} catch (NoSuchMethodException localNoSuchMethodException) {
				// Without either method the service cannot be created.
				throw new IllegalStateException(
					"OS doesn't have Service.startForeground OR Service.setForeground!");
			}
		}
	}

	public void onDestroy() {
		stopForegroundCompat(R.string.application_name);
	}

	public void onStart(Intent intent, int startId) {
		handleCommand(intent);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		return START_STICKY;
	}

	void startForegroundCompat(int paramInt, Notification paramNotification) {
		if (mStartForeground != null) {
			mStartForegroundArgs[0] = Integer.valueOf(paramInt);
			mStartForegroundArgs[1] = paramNotification;
			invokeMethod(mStartForeground, mStartForegroundArgs);
			return;
		}

		// setForeground posts no notification itself, so this branch shows it through the
		// NotificationManager.
		mSetForegroundArgs[0] = Boolean.TRUE;
		invokeMethod(mSetForeground, mSetForegroundArgs);
		mNM.notify(paramInt, paramNotification);
	}

	void stopForegroundCompat(int paramInt) {
		if (mStopForeground != null) {
			// Passing true also removes the notification.
			mStopForegroundArgs[0] = Boolean.TRUE;
			try {
				mStopForeground.invoke(this, mStopForegroundArgs);
				return;
			} catch (InvocationTargetException localInvocationTargetException) {
				return;
			} catch (IllegalAccessException localIllegalAccessException) {
				return;
			}
		}
		// Mirrors startForegroundCompat in reverse: remove the notification, then leave the
		// foreground.
		mNM.cancel(paramInt);
		mSetForegroundArgs[0] = Boolean.FALSE;
		invokeMethod(mSetForeground, mSetForegroundArgs);
	}
}
