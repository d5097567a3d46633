/*
 * Runnable that ends the splash by starting the end-splash animation on the owner's splash view
 * and then making the splash's self view invisible. A HideOnAnimationEnd listener is attached so
 * the animation's end can be handled.
 */
package com.galsanix.vividruntime.launcher;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ggee.vividruntime.gg_1265.R;

final class EndSplashTask implements Runnable {

    final SplashTickTask owner;

    EndSplashTask(final SplashTickTask splash) {
        this.owner = splash;
    }

    @Override
    public final void run() {
        // Any exception from loading or starting the animation is swallowed, so the task ends
        // quietly instead of failing on the UI thread.
        try {
            // スプラッシュアニメーション終期処理
            final Animation aniEndSplash = AnimationUtils.loadAnimation(owner.splash.getContext(), R.anim.endsplash);
            aniEndSplash.setAnimationListener(new HideOnAnimationEnd(this));

            this.owner.splash.startAnimation(aniEndSplash);
            this.owner.splash.self.setVisibility(View.INVISIBLE);
        } catch (final Exception e) {
        }
    }
}
