package com.galsanix.vividruntime.bootstrap;

import android.content.Context;
import android.os.Handler;

/**
 * Boot step of the ticket loader, started once the app info has been fetched. It hands the loader
 * on to its next step: message 50, the download size check.
 */
public final class AppBootstrap {
    private Context context;
    private Handler handler;

    public AppBootstrap(final Context context, final Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Posts message 50 rather than running the size check here, so the handler's thread runs it
     * after start() returns.
     */
    public final void start() {
        this.handler.sendMessage(this.handler.obtainMessage(50, null));
    }
}
