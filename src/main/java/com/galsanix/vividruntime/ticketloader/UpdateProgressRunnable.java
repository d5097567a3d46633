package com.galsanix.vividruntime.ticketloader;

final class UpdateProgressRunnable implements Runnable {
	private DownloadMonitorRunnable monitor;
	private int progress;
	
	UpdateProgressRunnable(DownloadMonitorRunnable monitor, int progress){
		this.monitor = monitor;
		this.progress = progress;
	}
	
	@Override
	public final void run() {
		// Runs on the UI thread; progress is in KB, matching the clamped value.
		monitor.loader.progressDialog.setProgress(progress);
	}
}
