/*
 * Runs on the jacket's handler after a SlidingBarView switches to top layout. It pins the view to
 * the top of the bar's parent at full width and bar height, then rebuilds the slide animations for
 * top mode.
 */
package com.galsanix.vividruntime.launcher;

import android.view.View;
import android.widget.RelativeLayout;

final class LayoutUpdateRunnable implements Runnable {

    private SlidingBarView owner;
    private View view;

    LayoutUpdateRunnable(SlidingBarView owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, owner.barHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((Jacket) owner.getParent()).updateViewLayout(this.view, params);
        this.owner.animateSlide(1, owner.barHeight);
    }
}
