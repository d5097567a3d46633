/*
 * Dialog button handler that starts an update when clicked.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    private TicketLoader loader;

    UpdateConfirmListener(final TicketLoader loader) {
        this.loader = loader;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // action is set to update before startUpdate, matching the other update entry points.
        this.loader.action = "update";
        TicketLoader.startUpdate(this.loader);

    }
}
