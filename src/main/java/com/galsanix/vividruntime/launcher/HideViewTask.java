/*
 * Runnable that takes the launcher's blank view out of the layout by setting it GONE, then asks
 * for a redraw with invalidate.
 */
package com.galsanix.vividruntime.launcher;

import android.view.View;

final class HideViewTask implements Runnable {

    private BlankToastRunnable owner;

    HideViewTask(final BlankToastRunnable launcher) {
        this.owner = launcher;
    }

    @Override
    public final void run() {
        this.owner.launcher.blankView.setVisibility(View.GONE);
        this.owner.launcher.blankView.invalidate();
    }
}
