/*
 * A banner bar of height 60 that docks at the top or bottom of its Jacket and slides in and out.
 * setViewLayout records the requested side and posts a runnable to the jacket's handler to move
 * it. animateSlide builds the matching enter and exit animations, and getViewRect reports the
 * bar's rectangle for the current side.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class SlidingBarView extends BannerView implements LayoutListener {
    private Jacket	jacket;
    /**
     * Package-private so that LayoutUpdateRunnable can read the height when laying out.
     */
    int		barHeight = 0;
    private int		layoutMode;

    public SlidingBarView(Jacket jacket, Context context, String message) {
        super(jacket, context, message);
        this.jacket = jacket;
        this.barHeight = 60;
        this.layoutMode = 1;
        this.animateSlide(1,60);
    }
 
    @Override
    public final int setViewLayout(int mode) {
        // Bit 1 is checked before bit 8, so top wins unless the bar is already at top. For
        // example, mode 9 while at top switches to bottom. The call returns -2 when the bar is
        // already on the requested side or no known bit is set.
        if ((mode & 1) != 0 && layoutMode != 1) {
            layoutMode = 1;
            this.jacket.mHandler.post(new LayoutUpdateRunnable(this, this));
            return 0;
        } else if ((mode & 8) != 0 && layoutMode != 8) {
            layoutMode = 8;
            this.jacket.mHandler.post(new BottomAlignRunnable(this, this));
            return 0;
        }
        return -2;
    }
    
    @Override
    public final void reset() {
        super.reset();
    }

    public final void animateSlide(int mode, int geo) {
        Animation animation;
        Animation animation1;
        // Mode 8 slides in from below with a positive offset; every other mode slides in from
        // above. Both animations last 200 ms.
        if (mode == 8) {
        	animation = new TranslateAnimation(0.0f, 0.0f, geo, 0.0f);
            animation1 = new TranslateAnimation(0.0f, 0.0f, 0.0f, geo);
        } else {
        	animation = new TranslateAnimation(0.0f, 0.0f, -geo, 0.0f);
            animation1 = new TranslateAnimation(0.0f, 0.0f, 0.0f, -geo);
        }
        animation.setDuration(200L);
        animation1.setDuration(200L);
        setAnimations(animation, animation1);
    }

    @Override
    public final void getViewRect(int bounds[]) {
        // The bounds are x, y, width and height. At the bottom, y is the jacket height minus the
        // bar height, for example 800 - 60 = 740.
        if (this.layoutMode == 8) {
        	bounds[0] = 0;
        	bounds[1] = this.jacket.mH - this.barHeight;
        	bounds[2] = this.jacket.mW;
        	bounds[3] = this.barHeight;
        } else {
            bounds[0] = 0;
            bounds[1] = 0;
            bounds[2] = this.jacket.mW;
            bounds[3] = this.barHeight;
        }
    }
    
    @Override
    public final void release() {
        super.release();
    }
}
