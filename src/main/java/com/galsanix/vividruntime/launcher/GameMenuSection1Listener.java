/*
 * Handles selection of the drawer's first section: it moves focus to the game title, swaps the
 * section background image to section_01 and sets section1Active. The second section's listener
 * clears that flag again.
 */
package com.galsanix.vividruntime.launcher;

import android.widget.ImageView;
import android.widget.TextView;

import com.ggee.vividruntime.gg_1265.R;

final class GameMenuSection1Listener implements Section1Callback {
    private GameMenuBase menu;

    GameMenuSection1Listener(GameMenuBase menuBase) {
        this.menu = menuBase;
    }

    @Override
    public final void onSection1Selected() {
        this.menu.titleView.requestFocus();
        ImageView bgImage = (ImageView) this.menu.drawer.findViewById(R.id.bg_menu_section_image);
        bgImage.setImageResource(R.drawable.section_01);
        this.menu.section1Active = true;
        ((TextView) this.menu.drawer.findViewById(R.id.menu_main_game_title)).requestFocus();
    }
}
