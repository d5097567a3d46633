/*
 * Hides the launcher's cover view when run.
 */
package com.galsanix.vividruntime.launcher;

import android.view.View;

final class HideCoverViewRunnable implements Runnable {
	private Launcher launcher;
	
	HideCoverViewRunnable(Launcher launcher){
		this.launcher = launcher;
	}
	
	@Override
	public final void run() {
		// GONE rather than INVISIBLE, so the view also stops taking layout space.
		launcher.coverView.setVisibility(View.GONE);
	}
}
