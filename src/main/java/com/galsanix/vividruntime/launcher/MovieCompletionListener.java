package com.galsanix.vividruntime.launcher;

import android.media.MediaPlayer;

/**
 * Ends MovieActivity when the movie has played to its end.
 */
final class MovieCompletionListener implements MediaPlayer.OnCompletionListener {
	private MovieActivity activity;

	MovieCompletionListener(MovieActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		// Passes false, unlike the menu's end-game row, which passes true.
		activity.finishWithResult(false);
	}
}
