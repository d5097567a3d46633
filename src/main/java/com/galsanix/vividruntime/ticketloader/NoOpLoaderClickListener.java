/*
 * Dialog button handler whose click does nothing beyond the dialog closing itself.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

final class NoOpLoaderClickListener implements DialogInterface.OnClickListener {
    private TicketLoader loader;

    NoOpLoaderClickListener(final TicketLoader loader) {
        this.loader = loader;
    }

    public final void onClick(DialogInterface dialog, int which) {

    }
}
