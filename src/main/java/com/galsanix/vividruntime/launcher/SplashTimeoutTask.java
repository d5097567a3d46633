package com.galsanix.vividruntime.launcher;

import java.util.TimerTask;

/**
 * Runs on the timer thread and hops to the splash screen's handler by posting a ShowFocusRunnable
 * built from itself.
 */
final class SplashTimeoutTask extends TimerTask {
    final GameMenuSplash splash;

    SplashTimeoutTask(GameMenuSplash splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        this.splash.handler.post(new ShowFocusRunnable(this));
    }
}
