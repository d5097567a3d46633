package com.galsanix.vividruntime.launcher;

import android.view.View;

/**
 * Start button: the menu's owner starts the game (startGame).
 */
final class StartButtonListener implements View.OnClickListener {
    private GameMenuBase menu;

    StartButtonListener(GameMenuBase menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        // Every click calls startGame; repeated taps are not filtered here.
        this.menu.startGame();
    }
}
