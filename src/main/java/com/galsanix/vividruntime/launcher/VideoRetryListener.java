package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

/**
 * The button of VideoErrorListener's error dialog: opens the video again and asks it to play.
 */
final class VideoRetryListener implements DialogInterface.OnClickListener {

	private VideoErrorListener owner;

	VideoRetryListener(final VideoErrorListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// openVideo comes first, so start acts on the newly opened video.
		owner.videoView.openVideo();
		owner.videoView.start();
	}
}
