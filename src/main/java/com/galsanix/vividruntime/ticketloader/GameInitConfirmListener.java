/*
 * Handles Yes on the game-init confirmation that GameInitDialogRunnable shows.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

final class GameInitConfirmListener implements DialogInterface.OnClickListener {
    private GameInitDialogRunnable runnable;

    GameInitConfirmListener(final GameInitDialogRunnable runnable) {
        this.runnable = runnable;
    }

    public final void onClick(DialogInterface dialog, int which) {

        // Reaches the loader through the runnable's bridge and sends code 51, which LoaderHandler
        // turns into startUninstall.
        this.runnable.bridge.loader.uiHandler
                .sendMessage(this.runnable.bridge.loader.uiHandler.obtainMessage(51, null));

    }
}
