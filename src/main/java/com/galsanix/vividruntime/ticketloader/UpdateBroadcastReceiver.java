/*
 * Receives the update broadcast that ServiceUpdateRunnable sends and posts a content reload to the
 * loader's UI handler.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UpdateBroadcastReceiver extends BroadcastReceiver {
    final TicketLoader loader;

    UpdateBroadcastReceiver(final TicketLoader loader) {
        this.loader = loader;
    }

    public final void onReceive(final Context context, final Intent intent) {
        // Other actions are ignored; posting moves the reload onto the handler's thread.
        if (intent.getAction().equals(
                "android.intent.action.ggee.ticketloader.update.1265")) {
            this.loader.uiHandler.post(new ContentReloadRunnable(this));
        }
    }
}
