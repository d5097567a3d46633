package com.galsanix.vividruntime.launcher;

import android.view.View;

/**
 * Update button: the menu's owner starts the update (startUpdate).
 */
final class UpdateButtonListener implements View.OnClickListener {
    private GameMenuBase menu;

    UpdateButtonListener(GameMenuBase menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        // Every click calls startUpdate; repeated taps are not filtered here.
        this.menu.startUpdate();
    }
}
