package com.galsanix.vividruntime.launcher;

import android.view.View;

final class HideViewRunnable2 implements Runnable {
	private Launcher launcher;
	
	HideViewRunnable2(Launcher launcher){
		this.launcher = launcher;
	}
	
	@Override
	public final void run() {
		launcher.coverView.setVisibility(View.GONE);
	}
}
