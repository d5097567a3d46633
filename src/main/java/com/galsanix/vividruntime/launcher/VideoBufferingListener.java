/*
 * Copies each buffering percentage MediaPlayer reports into the bufferPercentage field of the
 * ExtVideoView it was built for.
 */
package com.galsanix.vividruntime.launcher;

import android.media.MediaPlayer;

/**
 * 表示 MediaPlayer.OnBufferingUpdateListener 的实现.
 */
final class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {

    private ExtVideoView video;

    VideoBufferingListener(final ExtVideoView video) {
        this.video = video;
    }

    @Override
    public final void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        // MediaPlayer reports percent as 0 to 100 of the stream.
        video.bufferPercentage = percent;
    }
}
