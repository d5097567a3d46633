package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

/**
 * Hands the confirmed game init to the menu's owner (initGame), which asks once more and resets the game.
 */
final class GameInitConfirmListener implements DialogInterface.OnClickListener {
    private GameMenuBase menu;

    GameInitConfirmListener(GameMenuBase menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is not read: any button this listener is set on starts the init.
        this.menu.initGame();
    }
}
