/*
 * Progress dialog tied to the loader that refuses search requests.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.ProgressDialog;
import android.content.Context;

final class LoaderProgressDialog extends ProgressDialog {
    private TicketLoader loader;

    LoaderProgressDialog(final TicketLoader loader, final Context context) {
        super(context);
        this.loader = loader;
    }

    /* 無効化 */
    public boolean onSearchRequested() {
        // Returning false keeps the search key from starting a search while the dialog is up.
        return false;
    }
}
