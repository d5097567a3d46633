/*
 * Relays message code 1000 to the drawer's animateHandler on this handler's thread; any other code
 * is ignored.
 */
package com.galsanix.vividruntime.launcher;

import android.os.Handler;
import android.os.Message;

final class DrawerHandler extends Handler {

	private ExtSlidingDrawer drawer;

	DrawerHandler(final ExtSlidingDrawer drawer) {
		this.drawer = drawer;
	}
	
    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 1000:
            	drawer.animateHandler();
                break;
        }
    }

}
