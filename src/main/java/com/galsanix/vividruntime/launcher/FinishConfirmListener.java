package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

/**
 * Quits through the menu's owner (onImageClick) once the user confirms.
 */
final class FinishConfirmListener implements DialogInterface.OnClickListener {
    private GameMenuBase menu;

    FinishConfirmListener(GameMenuBase menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is not read. Quitting goes through the menu's onImageClick, as the quit
        // image does.
        this.menu.onImageClick();
    }
}
