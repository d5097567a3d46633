/*
 * Dialog button handler whose click does nothing, so the dialog closes on its own.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
    private TicketLoader loader;

    IgnoreClickListener(final TicketLoader loader) {
        this.loader = loader;
    }

    public final void onClick(DialogInterface dialog, int which) {

    }
}
