/*
 * Forwards clicks on the menu's image button to GameMenuBase.onImageClick, which each subclass
 * implements.
 */
package com.galsanix.vividruntime.launcher;

import android.view.View;

final class GameMenuImageClickListener implements View.OnClickListener {
    private GameMenuBase menu;

    GameMenuImageClickListener(GameMenuBase menuBase) {
        this.menu = menuBase;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.menu.onImageClick();
    }
}
