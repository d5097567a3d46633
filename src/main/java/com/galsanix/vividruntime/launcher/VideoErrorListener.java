package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * The OnErrorListener for the Video View.
 */
final class VideoErrorListener implements MediaPlayer.OnErrorListener {
	
	/**
	 * Hold a VideoView instance.
	 */
	final ExtVideoView videoView;

	/**
	 * Initializes an instance of the VideoErrorListener class.
	 * @param videoView
	 * 		The VideoView instance.
	 */
	VideoErrorListener(final ExtVideoView videoView) {
		this.videoView = videoView;
	}

	
	/**
	 * Return true always, so MediaPlayer will not go on to call its OnCompletionListener for this
	 * error.
	 */
	@Override
	public final boolean onError(final MediaPlayer mp, final int frameworkErr, final int implErr) {
		Log.d(this.videoView.logTag, "Error: " + frameworkErr + "," + implErr);
		// Both states are set before the client callback runs, so the client already sees the
		// error state.
		this.videoView.currentState = -1;
		this.videoView.targetState = -1;
		if (this.videoView.mediaController != null) {
			this.videoView.mediaController.hide();
		}

		/* Get the callback on the error. */
		if (videoView.onErrorListener != null) {
			// If the client listener handles the error, no dialog is shown.
			if (videoView.onErrorListener.onError(videoView.mediaPlayer, frameworkErr, implErr)) {
				return true;
			}
		}

		// A dialog needs a window token; with no token the error is handled silently.
		if (videoView.getWindowToken() != null) {
			int messageId;
			if (frameworkErr == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
				messageId = android.R.string.VideoView_error_text_invalid_progressive_playback;
			} else {
				messageId = android.R.string.VideoView_error_text_unknown;
			}
			
			// Show the error to the user.
			new AlertDialog.Builder(videoView.context)
					.setTitle(android.R.string.VideoView_error_title)
					.setMessage(messageId)
					.setPositiveButton(android.R.string.VideoView_error_button, new VideoRetryListener(this))
					.setCancelable(false)
					.show();
		}
		
		return true;
	}

}
