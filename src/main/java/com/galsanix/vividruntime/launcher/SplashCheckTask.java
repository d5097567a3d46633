package com.galsanix.vividruntime.launcher;

import java.util.TimerTask;

/**
 * Runs on the timer thread and hops to the splash screen's handler by posting a SplashFadeTask
 * built from itself.
 */
final class SplashCheckTask extends TimerTask {
    final GameMenuSplash splash;

    SplashCheckTask(GameMenuSplash splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        this.splash.handler.post(new SplashFadeTask(this));
    }
}
