/*
 * Builds and shows the Yes/No confirmation that TicketLoaderBridge.initGame posts to the loader's
 * UI handler. Yes goes through GameInitConfirmListener to code 51 and the uninstall; No closes the
 * dialog and nothing more.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.AlertDialog;

import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

final class GameInitDialogRunnable implements Runnable {
    /**
     * Package-visible so GameInitConfirmListener can reach the loader through it.
     */
    final TicketLoaderBridge bridge;

    GameInitDialogRunnable(final TicketLoaderBridge bridge) {
        this.bridge = bridge;
    }

    public final void run() {
        final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this.bridge.loader.context);
        RuntimeUtils.installKeyListener(confirmDialog);
        confirmDialog.setTitle(R.string.application_game_name);
        confirmDialog.setMessage(this.bridge.loader
                .getString(R.string.jacket_webview_game_init_message2));
        // A null listener means No only dismisses the dialog.
        confirmDialog.setNegativeButton(
                this.bridge.loader.getString(R.string.Main_No), null);
        confirmDialog.setPositiveButton(
                this.bridge.loader.getString(R.string.Main_Yes),
                new GameInitConfirmListener(this));
        confirmDialog.show();
    }
}
