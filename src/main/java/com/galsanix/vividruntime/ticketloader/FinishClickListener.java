/*
 * Dialog button handler that closes the loader activity when clicked.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
    private TicketLoader loader;

    FinishClickListener(final TicketLoader loader) {
        this.loader = loader;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.loader.finish();
    }
}
