/*
 * Runnable that makes the second splash logo visible and starts the splash animation on it. The
 * owner's splash view is set as the animation listener, so it receives the animation's start and
 * end.
 */
package com.galsanix.vividruntime.launcher;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ggee.vividruntime.gg_1265.R;

final class SplashFadeTask implements Runnable {

    private SplashCheckTask owner;

    SplashFadeTask(final SplashCheckTask task) {
        this.owner = task;
    }

    @Override
    public final void run() {
        // The splash layout must contain this view, since findViewById returns null otherwise.
        final ImageView iv = (ImageView) owner.splash .findViewById(R.id.game_menu_image_splash_logo2);

        // スプラッシュアニメーション機の準備をする
        iv.setVisibility(View.VISIBLE);
        final Animation aniSplash = AnimationUtils.loadAnimation(owner.splash .getContext(), R.anim.splash);
        aniSplash.setAnimationListener(owner.splash);

        // スプラッシュアニメーションを起動
        iv.startAnimation(aniSplash);
    }
}
