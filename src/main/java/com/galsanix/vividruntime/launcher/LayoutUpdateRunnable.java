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
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, owner.barHeight);
        params.addRule(10);
        ((Jacket) owner.getParent()).updateViewLayout(this.view, params);
        this.owner.animateSlide(1, owner.barHeight);
    }
}
