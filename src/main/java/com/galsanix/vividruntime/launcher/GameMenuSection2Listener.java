/*
 * Handles selection of the drawer's second section: it focuses the web view, shows the section_02
 * background and clears section1Active, mirroring the first section's listener.
 */
package com.galsanix.vividruntime.launcher;

import android.widget.ImageView;

import com.ggee.vividruntime.gg_1265.R;

final class GameMenuSection2Listener implements Section2Callback {
    private GameMenuBase menu;

    GameMenuSection2Listener(GameMenuBase menuBase) {
        this.menu = menuBase;
    }

    @Override
    public final void onSection2Selected() {
        this.menu.webView.requestFocus();
        ImageView bgImage = (ImageView) this.menu.drawer.findViewById(R.id.bg_menu_section_image);
        bgImage.setImageResource(R.drawable.section_02);
        this.menu.section1Active = false;
    }
}
