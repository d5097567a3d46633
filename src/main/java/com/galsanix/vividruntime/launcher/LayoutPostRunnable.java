package com.galsanix.vividruntime.launcher;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Places the view in its Jacket by one vertical and one horizontal RelativeLayout rule, at the
 * size the listener reports.
 */
final class LayoutPostRunnable implements Runnable {
    private View view;
    private int verticalRule;
    private int horizontalRule;
    private LayoutListener listener;

    LayoutPostRunnable(View v, int vertical, int horizontal, LayoutListener l) {
        this.view = v;
        this.verticalRule = vertical;
        this.horizontalRule = horizontal;
        this.listener = l;
    }

    @Override
    public final void run() {
        int[] rect = new int[4];
        // Only entries 2 and 3 are read, as the width and height of the new params. Placement
        // comes from the two rules alone, and the view must already sit in a Jacket for the cast
        // below.
        this.listener.getViewRect(rect);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rect[2], rect[3]);
        lp.addRule(this.verticalRule);
        lp.addRule(this.horizontalRule);
        ((Jacket) this.view.getParent()).updateViewLayout(this.view, lp);
    }
}
