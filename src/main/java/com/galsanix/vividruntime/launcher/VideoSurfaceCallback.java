/*
 * Ties the SurfaceHolder lifecycle to ExtVideoView. Creation stores the holder and opens the
 * video, and a size change records the surface size. When playback is wanted and the size matches,
 * it seeks to any pending position, starts and shows the controller. Destruction clears the
 * holder, hides the controller and releases the player.
 */
package com.galsanix.vividruntime.launcher;

import android.view.SurfaceHolder;

/**
 * 表示 SurfaceHolder.Callback 的实现.
 */
final class VideoSurfaceCallback implements SurfaceHolder.Callback {

    private ExtVideoView video;

    VideoSurfaceCallback(final ExtVideoView video) {
        this.video = video;
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        video.surfaceWidth = width;
        video.surfaceHeight = height;
        // 3: playback requested
        final boolean playing = (video.targetState == 3);
        // Playback starts only at the video's exact size: a 640x360 video waits for a 640x360
        // surface.
        final boolean sizeIsMatched = ((video.videoWidth == width) && (video.videoHeight == height));
        if ((video.mediaPlayer != null) && playing && sizeIsMatched) {
            // Zero means no pending seek position.
            if (video.seekWhenPrepared != 0) {
                video.seekTo(video.seekWhenPrepared);
            }
            video.start();
            if (video.mediaController != null) {
                video.mediaController.show();
            }
        }
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder holder) {
        video.surfaceHolder = holder;
        video.openVideo();
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder) {
        video.surfaceHolder = null;
        if (video.mediaController != null) {
            video.mediaController.hide();
        }
        video.releaseMediaPlayer(true);
    }
}
