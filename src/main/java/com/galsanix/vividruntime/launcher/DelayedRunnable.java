/*
 * Runnable that runs the launcher's pendingAction with pendingArgument, reading both fields only
 * when it runs, not when it is built.
 */
package com.galsanix.vividruntime.launcher;

final class DelayedRunnable implements Runnable
	{

	private Launcher launcher;
	
	DelayedRunnable(Launcher launcher)
		{
		this.launcher = launcher;
		}
	
	@Override
	public final void run()
		{
		this.launcher.pendingAction.execute(this.launcher.pendingArgument);
		}
	}
