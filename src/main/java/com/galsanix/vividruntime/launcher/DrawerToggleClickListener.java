/*
 * Click listener that toggles an ExtSlidingDrawer: it does nothing while the drawer is locked, and
 * otherwise animates closed if expanded or open if not.
 */
package com.galsanix.vividruntime.launcher;

import android.view.View;

final class DrawerToggleClickListener implements View.OnClickListener {

	private ExtSlidingDrawer drawer;

	DrawerToggleClickListener(final ExtSlidingDrawer drawer) {
		this.drawer = drawer;
	}
	
    @Override
    public final void onClick(final View v) {
		if (drawer.locked) {
			return;
		}

		if (drawer.expanded) { // 現在開いている
			drawer.animateClose();
		} else {
			drawer.animateOpen();
		}
    }

}
