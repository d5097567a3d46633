package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

/**
 * Clears the web view's cache once the user confirms.
 */
final class CleanConfirmListener implements DialogInterface.OnClickListener {
    private GameMenuBase menu;

    CleanConfirmListener(GameMenuBase menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is not read: any button this listener is set on clears the cache.
        this.menu.clearWebCache();
    }
}
