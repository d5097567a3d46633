/*
 * Runnable that, each time it runs, hands its stored ResourceCheckView to the static
 * ResourceCheckView.updateDisplay method.
 */
package com.galsanix.vividruntime.launcher;

/**
 * Calls updateDisplay on the target view.
 */
final class ActionRunnable implements Runnable
	{
		
	private ResourceCheckView target;
	
	ActionRunnable(ResourceCheckView target)
		{
		this.target = target;
		}
	
	@Override
	public final void run()
		{
		ResourceCheckView.updateDisplay(this.target);
		}

	}
