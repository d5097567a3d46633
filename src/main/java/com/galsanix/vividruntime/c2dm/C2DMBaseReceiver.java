package com.galsanix.vividruntime.c2dm;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.galsanix.vividruntime.launcher.C2DMReceiverService;
import com.galsanix.vividruntime.support.RuntimeUtils;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
    private static PowerManager.WakeLock wakeLock;

    private final String senderId;

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
        this.senderId = senderId;
    }

    static void startServiceWithWakeLock(Context context, Intent i) {
        if(wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "C2DM_LIB");
        }

        wakeLock.acquire();

        i.setClassName(context, C2DMReceiverService.class.getName());
        context.startService(i);
    }

    protected abstract void onMessage(Context context, Intent intent);

    public abstract void onError(String errorId);

    public void onRegistered(String registrationId) {
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        try {
            Context context = getApplicationContext();
            if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
                String registrationId = intent.getStringExtra("registration_id");
                String error = intent.getStringExtra("error");
                String removed = intent.getStringExtra("unregistered");
                {
                	@SuppressWarnings("unused")
                	String registrationLog = "dmControl: registrationId = " + registrationId + ", error = " + error + ", removed = " + removed;
                }

                if (removed != null) {
                    // Clear the stored registration id
                    RegistrationCleaner.clearRegistration(context);
                } else if (error != null) {
                    // Registration failed
                    RegistrationCleaner.clearRegistration(context);
                    {
                    	@SuppressWarnings("unused")
                    	String errorLog = "Registration error " + error;
                    }
                    onError(error);
                    if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                    } else {
                    }
                } else {
                    // Got a registration_id
                	try {
                        if (false) {
                            throw new IOException();
                        }
                        if(registrationId.length() != 0) {
                            RuntimeUtils.writeSecurePref(context, "registration_dm", registrationId, "uowi3ujlsadf43fj");
                            onRegistered(registrationId);
                        }
                    } catch (IOException ex) {
                    	{
                        	@SuppressWarnings("unused")
                        	String errorLog = "Registration error " + ex.getMessage();
                        }
                    }
                }
            } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
                onMessage(context, intent);
            } else if (intent.getAction().equals("com.google.android.c2dm.intent.RETRY")) {
                String sender = senderId;
                Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
                registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
                registrationIntent.putExtra("sender", sender);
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
