/*
 * Pins the sliding bar's target view to the bottom of its parent, at full width and the bar's
 * height, and then starts the bar's slide animation.
 */
package com.galsanix.vividruntime.launcher;

import android.view.View;
import android.widget.RelativeLayout;

final class BottomAlignRunnable implements Runnable {
    private SlidingBarView bar;
    private View view;

    BottomAlignRunnable(SlidingBarView sb, View v) {
        this.bar = sb;
        this.view = v;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, this.bar.barHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((Jacket) this.bar.getParent()).updateViewLayout(this.view, lp);
        this.bar.animateSlide(8, this.bar.barHeight);
    }
}
