/*
 * Startup step: shows the wait dialog and fetches app info. On failure it hands the error page to
 * LoaderHandler; on success it starts AppBootstrap with the loader's UI handler.
 */
package com.galsanix.vividruntime.ticketloader;

import com.galsanix.vividruntime.bootstrap.AppBootstrap;

final class StartupCheckRunnable implements Runnable {
    private TicketLoader loader;

    StartupCheckRunnable(TicketLoader loader) {
        this.loader = loader;
    }

    public final void run() {
        this.loader.uiHandler.sendMessage(this.loader.uiHandler.obtainMessage(1, null));
        final boolean fetchResult = this.loader.fetchAppInfo();
        if (!fetchResult) {
            // pageUrl is set before code 20 is sent so the handler sees the error page, and that
            // message also hides the wait dialog.
            this.loader.pageUrl = "file:///android_asset/webview/%locale%/view/error.html";
            this.loader.uiHandler.sendMessage(this.loader.uiHandler.obtainMessage(20, null));
        } else {
            // アプリケーションのブート開始
            this.loader.bootstrap = new AppBootstrap(
                this.loader.getApplicationContext(), this.loader.uiHandler);
            this.loader.bootstrap.start();
        }
    }
}
