/*
 * Progress dialog that LoaderHandler shows for code 1; it refuses search requests.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.ProgressDialog;
import android.content.Context;

final class WaitProgressDialog extends ProgressDialog {
    private LoaderHandler handler;

    WaitProgressDialog(final LoaderHandler handler, final Context context) {
        super(context);
        this.handler = handler;
    }

    /* 無効化 */
    public boolean onSearchRequested() {
        // Returning false stops the search key from starting a search while the wait dialog is up.
        return false;
    }
}
