package com.galsanix.vividruntime.launcher;

import android.media.MediaPlayer;

/**
 * Ends MovieActivity when the movie cannot be played. Returns true: the error is handled.
 */
final class MovieErrorListener implements MediaPlayer.OnErrorListener {
	private MovieActivity activity;

	MovieErrorListener(MovieActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		activity.finishWithResult(false);
		// Returning true keeps MediaPlayer from also calling the completion listener, so the
		// activity is finished once.
		return true;
	}
}
