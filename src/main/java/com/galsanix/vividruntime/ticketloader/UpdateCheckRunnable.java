/*
 * Run on its own thread by LoaderHandler code 52. It shows the wait dialog and asks the loader
 * whether an update exists. It then either starts the update or sends code 0, which only hides the
 * wait dialog.
 */
package com.galsanix.vividruntime.ticketloader;

final class UpdateCheckRunnable implements Runnable {
    private TicketLoader loader;

    UpdateCheckRunnable(final TicketLoader loader) {
        this.loader = loader;
    }

    public final void run() {
        this.loader.uiHandler.sendMessage(this.loader.uiHandler.obtainMessage(1, null));
        if (this.loader.isUpdateAvailable()) {
            this.loader.action = "update";
            TicketLoader.startUpdate(this.loader);
        } else {
            this.loader.uiHandler.sendMessage(this.loader.uiHandler.obtainMessage(0, null));
        }
    }
}
