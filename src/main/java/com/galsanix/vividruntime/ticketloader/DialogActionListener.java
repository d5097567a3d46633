/*
 * Button handler used by TicketLoaderUtils.showMessageDialog; it opens the given intent when there
 * is one, then finishes the activity when finishOnClose is set.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class DialogActionListener implements DialogInterface.OnClickListener {
    private Intent intent;
    private Activity activity;
    private boolean finishOnClose;

    DialogActionListener(final Intent intent, final Activity activity,
            final boolean finishOnClose) {
        this.intent = intent;
        this.activity = activity;
        this.finishOnClose = finishOnClose;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (this.intent != null) {
            // Any start failure, such as no app able to handle the intent, is swallowed so the
            // finish below still runs.
            try {
                this.activity.startActivity(this.intent);
            } catch (Exception e) {
                
            }
        }
        if (this.finishOnClose) {
            this.activity.finish();
        }
    }
}
