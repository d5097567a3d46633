package com.galsanix.vividruntime.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's REGISTRATION and RECEIVE intents and hands them to the push
 * service (C2DMReceiverService) under a wake lock.
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Both intent types take the same path, and the receiver itself does no other work.
        C2DMBaseReceiver.startServiceWithWakeLock(context, intent);
    }
}
