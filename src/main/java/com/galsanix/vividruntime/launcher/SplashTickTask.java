package com.galsanix.vividruntime.launcher;

import java.util.TimerTask;

/**
 * Runs on the timer thread and posts an EndSplashTask, built from itself, to the splash screen's
 * handler.
 */
final class SplashTickTask extends TimerTask {
    final GameMenuSplash splash;

    SplashTickTask(GameMenuSplash splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        splash.handler.post(new EndSplashTask(this));
    }
}
