package com.galsanix.vividruntime.launcher;

final class DelayedRunnable implements Runnable
	{

	private Launcher l;
	
	DelayedRunnable(Launcher l)
		{
		this.l = l;
		}
	
	@Override
	public final void run()
		{
		// Reads pendingAction and pendingArgument when the runnable runs, not when it was created.
		this.l.pendingAction.execute(this.l.pendingArgument);
		}
	}
