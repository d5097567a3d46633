/*
 * Shows a Yes/No confirmation whose text comes from ticket_rpk_shortcut_confirm, passing itself to
 * both button listeners so they can reach the loader through its field. Showing a dialog needs a
 * thread with a Looper, such as the UI thread.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.AlertDialog;

import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

final class ShortcutConfirmRunnable implements Runnable {
    /**
     * Package-visible so the button listeners can reach the loader.
     */
    final TicketLoader loader;

    ShortcutConfirmRunnable(final TicketLoader loader) {
        this.loader = loader;
    }

    public final void run() {
        final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(
                this.loader.context);
        RuntimeUtils.installKeyListener(confirmDialog);
        confirmDialog
                .setMessage(this.loader
                        .getString(R.string.ticket_rpk_shortcut_confirm));
        confirmDialog.setPositiveButton(
                this.loader.getString(R.string.Main_Yes),
                new CreateShortcutClickListener(this));
        confirmDialog.setNegativeButton(
                this.loader.getString(R.string.Main_No),
                new NoopDialogClickListener(this));
        confirmDialog.show();
    }
}
