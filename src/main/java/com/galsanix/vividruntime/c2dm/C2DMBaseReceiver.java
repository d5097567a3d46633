/*
 * Handles C2DM intents for an IntentService. startServiceWithWakeLock takes a shared partial wake
 * lock and sends the intent to C2DMReceiverService, and onHandleIntent then dispatches it by
 * action and releases that lock. A registration result is stored in, or cleared from, a secure
 * preference and reported through onRegistered or onError. A received message goes to the
 * subclass's onMessage, and a retry sends a new registration request with the sender id. The
 * release in the finally block expects the lock to have been created and acquired before the
 * service sees the intent.
 */
package com.galsanix.vividruntime.c2dm;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.galsanix.vividruntime.launcher.C2DMReceiverService;
import com.galsanix.vividruntime.support.RuntimeUtils;

public abstract class C2DMBaseReceiver extends IntentService {
    /**
     * Static, so the lock created on the first call is reused by later calls and by the service
     * instance that releases it.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Used both as the IntentService worker name and as the "sender" extra when registration is
     * retried.
     */
    private final String senderId;

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
        this.senderId = senderId;
    }

    /**
     * Acquires the lock before starting the service so the device stays awake until onHandleIntent
     * runs. The intent's target component is overwritten, so whatever class it named, it is
     * delivered to C2DMReceiverService.
     */
    static void startServiceWithWakeLock(Context context, Intent intent) {
        if(wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "C2DM_LIB");
        }

        wakeLock.acquire();

        intent.setClassName(context, C2DMReceiverService.class.getName());
        context.startService(intent);
    }

    protected abstract void onMessage(Context context, Intent intent);

    public abstract void onError(String errorId);

    public void onRegistered(String registrationId) {
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        try {
            Context context = getApplicationContext();
            // Each branch compares the action exactly; an intent with any other action does
            // nothing but still releases the lock in finally.
            if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
                String registrationId = intent.getStringExtra("registration_id");
                String error = intent.getStringExtra("error");
                String removed = intent.getStringExtra("unregistered");

                // Order matters: an unregistered extra wins over error, and registration_id is
                // used only when both are absent.
                if (removed != null) {
                    // Clear the stored registration id
                    RegistrationCleaner.clearRegistration(context);
                } else if (error != null) {
                    // Registration failed
                    RegistrationCleaner.clearRegistration(context);
                    onError(error);
                } else {
                    // Got a registration_id
                    if(registrationId.length() != 0) {
                        // RegistrationCleaner writes an empty string to this same preference, with
                        // the same last argument, to clear it.
                        RuntimeUtils.writeSecurePref(context, "registration_dm", registrationId, "uowi3ujlsadf43fj");
                        onRegistered(registrationId);
                    }
                }
            } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
                onMessage(context, intent);
            } else if (intent.getAction().equals("com.google.android.c2dm.intent.RETRY")) {
                Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
                // The app extra is a broadcast PendingIntent, which identifies this package to the
                // registration service.
                registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
                registrationIntent.putExtra("sender", senderId);
                context.startService(registrationIntent);
            }
        } finally {
            // Release the power lock, so phone can get back to sleep.
            // The lock is reference counted by default, so multiple 
            // messages are ok.
            wakeLock.release();
        }
    }
}
