/*
 * Shows a logo animation and schedules timer tasks around it. startSplash starts the animation and
 * schedules a check task after 800 ms; onAnimationEnd takes focus and schedules a tick task at 700
 * ms and a timeout task at 900 ms.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ggee.vividruntime.gg_1265.R;

import java.util.Timer;

public class GameMenuSplash extends RelativeLayout implements
	Animation.AnimationListener {
	/**
	 * Created during construction, so it is bound to the thread that builds the view, while the
	 * timer tasks run on daemon timer threads.
	 */
	final Handler handler = new Handler();
	GameMenuSplash self;
	View targetView;

	public GameMenuSplash(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameMenuSplash(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onAnimationEnd(Animation a) {
		requestFocus();
		new Timer(true).schedule(new SplashTickTask(this), 700L);
		new Timer(true).schedule(new SplashTimeoutTask(this), 900L);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	public final void setTargetView(View v) {
		targetView = v;
	}

	public final void startSplash() {
		self = this;

		// The logo must be a child of this layout, otherwise the lookup returns null.
		ImageView logo1 = (ImageView) findViewById(R.id.game_menu_image_splash_logo1);

		logo1.setVisibility(View.VISIBLE);

		logo1.startAnimation(AnimationUtils.loadAnimation(getContext(),
			R.anim.splash));
		try {
			new Timer(true).schedule(new SplashCheckTask(self), 800L);
		} catch (Exception e) {
			return;
		}
	}
}
