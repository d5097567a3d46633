/*
 * Runnable that measures the launcher window's visible display frame, stores its top offset as
 * mStatusBarSize and then calls onStatusBarSizeChanged.
 */
package com.galsanix.vividruntime.launcher;

import android.graphics.Rect;

final class StatusBarSizeUpdater implements Runnable
	{

	private Launcher launcher;
	
	StatusBarSizeUpdater(Launcher launcher)
		{
		this.launcher = launcher;
		}
	
	@Override
	public final void run()
		{
		Rect r = new Rect();
		
		this.launcher.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		// The top of the visible frame is taken as the status bar height; it is 0 when nothing
		// covers the top of the window.
		this.launcher.mStatusBarSize = r.top;
		this.launcher.onStatusBarSizeChanged();
		}

	}
