package com.galsanix.vividruntime.launcher;

import android.view.View;

/**
 * Shows the bar and gives it focus.
 */
final class ShowFocusRunnable implements Runnable
	{
	private SplashTimeoutTask holder;
	
	ShowFocusRunnable(SplashTimeoutTask holder)
		{
		this.holder = holder;
		}
	
	@Override
	public final void run()
		{
		try
			{
			// Exceptions are swallowed, so a missing splash or bar leaves the screen unchanged.
			this.holder.splash.targetView.setVisibility(View.VISIBLE);
			this.holder.splash.targetView.requestFocus();
			}
		catch(Exception e)
			{
			//If an exception occurs, there is nothing we can do.
			}
		

		}
	}
