/*
 * Plays one video on this surface through an Android MediaPlayer and acts as the playback control
 * a MediaController drives. setVideoPath and surfaceCreated both call openVideo, which returns
 * until both the URI and the surface holder are set, so whichever comes second creates the player
 * and starts asynchronous preparation. All methods share two state fields: currentState records
 * what the player has reached and targetState what callers asked for. start, pause and seekTo act
 * at once only in a playback state and otherwise record the request for preparedListener or
 * surfaceChanged to carry out. surfaceDestroyed releases the player and clears the requested
 * state.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;

public class ExtVideoView extends SurfaceView implements MediaController.MediaPlayerControl {
    String logTag = "ExtVideoView";

    private Uri videoUri;
    MediaController mediaController;
    MediaPlayer.OnCompletionListener onCompletionListener;
    MediaPlayer.OnPreparedListener onPreparedListener;
    /**
     * Values this class sets: -1 on error, 0 with no player, 1 from prepareAsync until prepared, 2
     * when prepared, 3 after start, 4 after pause, 5 on completion; isInPlaybackState accepts 2 to
     * 5.
     */
    int currentState = 0;
    /**
     * Requested state on the same scale; start and pause set it even before preparation, so a
     * start asked for early is carried out once the player is prepared.
     */
    int targetState = 0;
    SurfaceHolder surfaceHolder = null;
    MediaPlayer mediaPlayer = null;
    /**
     * Duration in ms, or -1 when unknown; getDuration fills it lazily and openVideo resets it for
     * each new source.
     */
    private int cachedDuration;
    int bufferPercentage;
    /**
     * Position in ms asked for before the player could seek; 0 means no seek is pending, so an
     * early request to seek to 0 is not remembered.
     */
    int seekWhenPrepared;
    /**
     * When both this and fileLength are 0 the whole URI is played; otherwise openVideo plays
     * fileLength bytes starting at this offset in the file named by videoPath.
     */
    private long fileOffset = 0;
    private long fileLength = 0;
    /**
     * Last volume applied through setVolume; onKeyDown restores 1 from 0 after openVideo has muted
     * playback.
     */
    private float volume = 1.0f;

    boolean canPauseFlag;
    private boolean canSeekBackwardFlag;
    boolean canSeekForwardFlag;

    int videoWidth;
    int videoHeight;
    int videoSarNum;
    int videoSarDen;
    int surfaceWidth;
    int surfaceHeight;

    /**
     * Fixes the surface buffer to the reported video size; while either dimension is still 0 the
     * size is unknown and the holder is left alone.
     */
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
            }
        }
    };
    /**
     * Runs when prepareAsync finishes: marks the player prepared, notifies the client listener,
     * enables the controller and applies a pending seek. It then starts playback if start was
     * already asked for, or shows the controller for a paused video that has a position.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            try {
                currentState = 2;
                canPauseFlag = canSeekBackwardFlag = canSeekForwardFlag = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mediaPlayer);
                }
                if (mediaController != null) {
                    mediaController.setEnabled(true);
                }
                // A seek asked for before preparation is applied now, whatever the surface size.
                int seekToPosition = seekWhenPrepared;
                if (seekToPosition != 0) {
                    // State 2 is a playback state now, so this seek goes to the player and clears
                    // seekWhenPrepared.
                    seekTo(seekToPosition);
                }
                try {
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                    if (videoWidth != 0 && videoHeight != 0) {
                        getHolder().setFixedSize(videoWidth, videoHeight);
                        // targetState 3 means start was called before preparation finished.
                        if (targetState == 3) {
                            start();
                            if (mediaController != null) {
                                mediaController.show();
                            }
                            return;
                        }
                        if (isPlaying()) {
                            return;
                        }
                        // A paused video away from the beginning keeps the controller visible;
                        // show(0) leaves it up until hide is called.
                        if ((seekToPosition != 0) || getCurrentPosition() > 0) {
                            if (mediaController != null) {
                                mediaController.show(0);
                                return;
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            currentState = 5;
            // Setting targetState as well stops surfaceChanged from restarting a finished video.
            targetState = 5;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mediaPlayer);
            }
        }
    };
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            currentState = -1;
            targetState = -1;
            if ((mediaController != null) && (mediaController.isShowing())) {
                mediaController.hide();
            }
            // Reports the error as handled when the client listener consumes it or the view is not
            // attached to a window; returning false makes MediaPlayer also call the completion
            // listener.
            return ((onErrorListener != null) && (onErrorListener.onError(mediaPlayer, framework_err, impl_err))) || (getWindowToken() == null);
        }
    };
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };
    MediaPlayer.OnErrorListener onErrorListener;
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Starts only when a start is pending and the new surface size equals the video size
            // that videoSizeListener requested through setFixedSize.
            boolean isValidState = targetState == 3;
            boolean hasValidSize = (videoWidth == w) && (videoHeight == h);
            if ((mediaPlayer != null) && (isValidState) && (hasValidSize)) {
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                start();
            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            // openVideo needs this holder, so a path set before the surface existed is opened
            // here.
            openVideo();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceHolder = null;
            if (mediaController != null)
                mediaController.hide();
            // Clearing the target state means a surface created again reopens the video without
            // starting it.
            releaseMediaPlayer(true);
        }
    };
    private String videoPath;
    Context context;

    public ExtVideoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ExtVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initView();
    }

    public ExtVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        videoWidth = 0;
        videoHeight = 0;
        getHolder().addCallback(surfaceCallback);
        // Older platforms require push buffers for video playback.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = 0;
        targetState = 0;
    }

    private void setVolume(float vol) {
        volume = vol;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(vol, vol);
        }
    }

    /**
     * Resets and releases the player and returns currentState to 0; does nothing when there is no
     * player. With cleartargetstate false the requested state survives, which openVideo relies on
     * so that a start asked for before opening still happens after preparation.
     */
    void releaseMediaPlayer(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            if (cleartargetstate)
                targetState = 0;
        }
    }

    /**
     * Returns silently until both the URI and the surface holder exist; each call replaces any
     * earlier player.
     */
    final void openVideo() {
        if ((videoUri == null) || (surfaceHolder == null)) {
            return;
        }

        // Broadcasts a pause command to the music service so other music playback stops before
        // this video opens.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        context.sendBroadcast(intent);

        releaseMediaPlayer(false);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            cachedDuration = -1;
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            bufferPercentage = 0;
            if ((fileOffset==0)&&(fileLength==0)) {
                mediaPlayer.setDataSource(context, videoUri);
            } else {
                // java.net.URI accepts only an absolute file URI here. Any other form throws
                // IllegalArgumentException, and a file that cannot be opened an IOException; both
                // are handled below as an open failure.
                File f = new File(URI.create(videoPath));
                FileInputStream fileIS = null;
                try {
                    fileIS = new FileInputStream(f);
                } catch (Throwable t) {
                    // Any failure to open the stream is rethrown as IOException so that it reaches
                    // the open-failure handler below.
                    throw new IOException("exception:"+t);
                }
                FileDescriptor fd = fileIS.getFD();
                // The player keeps its own copy of the descriptor, so the stream is closed here.
                try {
                    mediaPlayer.setDataSource(fd, fileOffset, fileLength);
                } finally {
                    fileIS.close();
                }
            }
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            // State 1 keeps start, pause and seekTo in their deferred branches until
            // preparedListener runs.
            currentState = 1;
            attachMediaController();
        } catch (IOException e) {
            Log.w(logTag, "Unable to open content: " + videoUri, e);
            // Both failure paths set the error state and call errorListener directly, which hides
            // the controller and forwards the error to the client listener.
            currentState = -1;
            targetState = -1;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException e) {
            Log.w(logTag, "Unable to open content: " + videoUri, e);
            currentState = -1;
            targetState = -1;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }

        // Mute playback when the ringer is not in normal mode and no headset is plugged in
        try {
            AudioManager am=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            int rm = am.getRingerMode();
            boolean shouldMute = (rm!=AudioManager.RINGER_MODE_NORMAL);
            if (shouldMute) {
                // setVolume stores 0 in volume, which is how onKeyDown later knows to unmute on a
                // volume key.
                boolean pluged = MyDevice.getHeadsetPluged();
                if (!pluged)
                    setVolume(0.0f);
            }
        } catch (Exception e) { 
        }
    }

    /**
     * Only openVideo reads these, so they must be set before setVideoPath to apply. For example,
     * setFileRange(1024, 5000) followed by an absolute file URI plays the 5000 bytes that start at
     * byte 1024 of that file.
     */
    public final void setFileRange(long off, long len) {
        fileOffset = off;
        fileLength = len;
    }

    public final void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public final void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    /**
     * Does nothing until both the player and the controller exist. The controller is anchored to
     * the parent view when there is one, otherwise to this view, and is enabled only in a playback
     * state.
     */
    private void attachMediaController() {
        if ((mediaPlayer != null) && (mediaController != null)) {
            mediaController.setMediaPlayer(this);
            View anchorView = getParent() instanceof View ? (View)getParent() : this;
            mediaController.setAnchorView(anchorView);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    /**
     * The old controller is hidden before it is replaced so it does not stay on screen.
     */
    public final void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    /**
     * Clears any pending seek from an earlier video; the player is created now only if the surface
     * already exists, otherwise surfaceCreated opens it.
     */
    public final void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        videoUri = Uri.parse(videoPath);
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public boolean canPause() {
        return canPauseFlag;
    }

    public boolean canSeekBackward() {
        return canSeekBackwardFlag;
    }

    public boolean canSeekForward() {
        return canSeekForwardFlag;
    }

    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercentage;
        }
        return 0;
    }

    public int getAudioSessionId() {
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioSessionId();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Only a positive duration is cached, so a player that reports 0 or -1 is asked again on the
     * next call; outside a playback state the result is -1 and the cache is cleared.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            if (cachedDuration > 0) {
                return cachedDuration;
            }
            cachedDuration = mediaPlayer.getDuration();
            return cachedDuration;
        }
        cachedDuration = -1;
        return cachedDuration;
    }

    /**
     * True for states 2 to 5 with a player present; error, idle and preparing all give false.
     */
    private boolean isInPlaybackState() {
        return ((mediaPlayer != null) && (currentState != -1) && (currentState != 0)
                && (currentState != 1));
    }

    public boolean isPlaying() {
        return (isInPlaybackState()) && (mediaPlayer.isPlaying());
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // False for system keys, so they never toggle the controller and go straight to super.
        boolean handled = (keyCode != KeyEvent.KEYCODE_BACK)
                && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
                && (keyCode != KeyEvent.KEYCODE_VOLUME_UP)
                && (keyCode != KeyEvent.KEYCODE_MENU)
                && (keyCode != KeyEvent.KEYCODE_CALL)
                && (keyCode != KeyEvent.KEYCODE_ENDCALL);
        if ((isInPlaybackState()) && (handled) && (mediaController != null)) {
            // Headset and play/pause keys toggle playback and consume the event; pausing shows the
            // controller, starting hides it.
            if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
                    || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                } else {
                    start();
                    mediaController.hide();
                }
                return true;
            }
            // Stop pauses only while playing; every other key, including stop while paused,
            // toggles the controller and then still reaches super.
            if ((keyCode == KeyEvent.KEYCODE_MEDIA_STOP) && (mediaPlayer.isPlaying())) {
                pause();
                mediaController.show();
            } else {
                toggleMediaController();
            }
        }
        // A volume key undoes the mute that openVideo applies when the ringer is not normal and no
        // headset is plugged in.
        if (((keyCode == KeyEvent.KEYCODE_VOLUME_UP)||(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))) {
            if (volume==0) {
                setVolume(1);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toggleMediaController() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    /**
     * Letterboxes inside the measured space. With a 640x360 video in a 1080x1920 space, 640*1920
     * exceeds 360*1080, so height becomes 360*1080/640 = 607 and width stays 1080.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if ((videoWidth > 0) && (videoHeight > 0)) {
            if (videoWidth * height > videoHeight * width)
                height = videoHeight * width / videoWidth;
            else if (videoWidth * height < videoHeight * width) {
                width = videoWidth * height / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if ((isInPlaybackState()) && (mediaController != null)) {
            toggleMediaController();
        }
        // Returning false means the view does not receive the rest of the gesture after the down
        // event, so each touch toggles the controller once.
        return false;
    }

    public boolean onTrackballEvent(MotionEvent ev) {
        if ((isInPlaybackState()) && (mediaController != null)) {
            toggleMediaController();
        }
        return false;
    }

    public void pause() {
        if ((isInPlaybackState()) && (mediaPlayer.isPlaying())) {
            mediaPlayer.pause();
            currentState = 4;
        }
        // targetState becomes 4 even when nothing was playing, which cancels a start requested
        // before preparation.
        targetState = 4;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // Kept until preparedListener applies it once the player is prepared.
            seekWhenPrepared = msec;
        }
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = 3;
        }
        // When the player is not yet prepared only targetState changes, and preparedListener or
        // surfaceChanged starts the player later.
        targetState = 3;
    }
}
