/*
 * Touch listener for a game menu that passes every touch event to a GestureDetector built on a
 * FlingGestureListener, which is given this listener as its owner.
 */
package com.galsanix.vividruntime.launcher;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {

    private GestureDetector gestureDetector; //!< 判定用
    final GameMenuBase owner;

    GestureTouchListener(final GameMenuBase gameMenuBase) {
        this.owner = gameMenuBase;
        this.gestureDetector = new GestureDetector(this.owner.context, new FlingGestureListener(this));
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        // Returning true consumes every touch, so the view keeps getting the rest of each gesture
        // even when the detector did not act on it.
        return true;
    }
}
