/*
 * Reads the menu's title text when clicked, wraps it in a plain-text send intent and starts it
 * through the system chooser from the menu's context.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Intent;
import android.view.View;

/**
 * Share button: offers the game's title to the apps that share text.
 */
final class ShareButtonListener implements View.OnClickListener {
    private GameMenuBase menu;

    ShareButtonListener(GameMenuBase menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Read at click time, so a title changed after this listener was made is the one shared.
        intent.putExtra(Intent.EXTRA_TEXT, this.menu.titleView.getText().toString());
        this.menu.context.startActivity(Intent.createChooser(intent, null));
    }
}
