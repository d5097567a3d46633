package com.galsanix.vividruntime.launcher;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the view once its fade-out animation ends.
 */
final class HideOnAnimationEnd implements Animation.AnimationListener
	{
	private EndSplashTask task;
	
	HideOnAnimationEnd(EndSplashTask task)
		{
		this.task = task;
		}
	
	@Override
	public final void onAnimationEnd(Animation animation)
		{
		// GONE rather than INVISIBLE, so the faded-out view no longer takes part in layout.
		this.task.owner.splash.setVisibility(View.GONE);
		}

	@Override
	public final void onAnimationRepeat(Animation animation)
		{
		// Do nothing.
		}

	@Override
	public final void onAnimationStart(Animation animation)
		{
		// Do nothing.
		}
	
	}
