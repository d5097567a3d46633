/*
 * Click handler for the No button of the uninstall confirmation that LoaderHandler builds for code
 * 54; the click does nothing, so the dialog just closes.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
    private TicketLoader loader;

    DeleteCancelListener(final TicketLoader loader) {
        this.loader = loader;
    }

    public final void onClick(DialogInterface dialog, int which) {

    }
}
