/*
 * Click handler for the Yes button of the uninstall confirmation that LoaderHandler shows for code
 * 54.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private TicketLoader loader;

    DeleteConfirmListener(final TicketLoader loader) {
        this.loader = loader;
    }

    public final void onClick(DialogInterface dialog, int which) {

        // Code 51 makes LoaderHandler start the uninstall on the handler's thread.
        this.loader.uiHandler.sendMessage(this.loader.uiHandler.obtainMessage(51, null));

    }
}
