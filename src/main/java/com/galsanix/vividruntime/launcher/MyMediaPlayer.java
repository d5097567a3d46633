/*
 * Wraps an Android MediaPlayer and keeps its own player and buffer state, so that each control or
 * query is skipped, or answered from cached values, when the platform player would reject it, and
 * platform exceptions are swallowed. openFile prepares a byte range of a file and caches its
 * duration; start, pause and stop then move the state between READY, PLAYING and PAUSE.
 * onCompletion marks the buffer EMPTY, which makes isCompleted true and getPosition report the end
 * until done() acknowledges it. closeFile resets the player for another clip; destory releases it,
 * after which every method does nothing or returns its default.
 */
package com.galsanix.vividruntime.launcher;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

class MyMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Buffer state: NONE means no clip, REMAIN means data is left to play, EMPTY means the
	 * completion callback has fired.
	 */
	static private final int BUFFERSTATE_NONE = 0;
	static private final int BUFFERSTATE_REMAIN = 1;
	static private final int BUFFERSTATE_EMPTY = 2;

	/**
	 * UNINITIALIZED is set both after destory and after a failed openFile; most methods return
	 * early on it.
	 */
	static private final int PLAYERSTATE_UNINITIALIZED = 1;
	static private final int PLAYERSTATE_INITIALIZED = 2;
	static private final int PLAYERSTATE_READY = 16;
	static private final int PLAYERSTATE_PLAYING = 17;
	static private final int PLAYERSTATE_PAUSE = 18;

	private MediaPlayer mPlayer = new MediaPlayer();
	private int mDuration = 0;
	/**
	 * Starting at INITIALIZED rather than UNINITIALIZED lets setLooping, setVolume and setPosition
	 * reach the platform player before any file is opened.
	 */
	private int mPlayerState = PLAYERSTATE_INITIALIZED;
	private int mBufferState = BUFFERSTATE_NONE;
	/**
	 * Holds the what code of the latest error; neither closeFile nor openFile clears it.
	 */
	private int mErrorState;

	public MyMediaPlayer() {
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
	}

	public void closeFile() {
		if (mPlayer != null) {
			// reset() is valid in every state and returns the player to idle, so a new clip can open.
			mPlayer.reset();
			mPlayerState = PLAYERSTATE_INITIALIZED;
			mBufferState = BUFFERSTATE_NONE;
			mDuration = 0;
		}
	}

	public void destory() {
		closeFile();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mDuration = 0;
		mPlayerState = PLAYERSTATE_UNINITIALIZED;
		mBufferState = BUFFERSTATE_NONE;
	}

	/**
	 * Acknowledges an end of clip: PLAYING with an EMPTY buffer becomes PAUSE, so isCompleted
	 * turns false and getPosition returns mDuration instead of mDuration-1, while the buffer stays
	 * EMPTY.
	 */
	public void done() {
		if ((mBufferState == BUFFERSTATE_EMPTY) && (mPlayerState == PLAYERSTATE_PLAYING)) {
			mPlayerState = PLAYERSTATE_PAUSE;
		}
	}

	public int getDuration() {
		if (mPlayer == null) {
			return 0;
		}
		if (mPlayerState == PLAYERSTATE_UNINITIALIZED) {
			return 0;
		}
		return mDuration;
	}

	public int getErrorState() {
		return mErrorState;
	}

	public int getPosition() {
		int pos = 0;
		if (mPlayer == null) {
			return pos;
		}
		if (mPlayerState == PLAYERSTATE_UNINITIALIZED) {
			return pos;
		}

		// 終端に達した状態では、再生中なら duration-1、それ以外は duration を返す。
		if (mBufferState == BUFFERSTATE_EMPTY) {
			if (mPlayerState == PLAYERSTATE_PLAYING) {
				return mDuration - 1;
			}
			else {
				return mDuration;
			}
		}

		try {
			// If the platform call throws, the position stays 0.
			pos = mPlayer.getCurrentPosition();
		}
		catch (Throwable t) {
		}
		return pos;
	}

	public boolean isCompleted() {
		if ((mBufferState == BUFFERSTATE_EMPTY) && (mPlayerState == PLAYERSTATE_PLAYING)) {
			return true;
		}
		return false;
	}

	public boolean isLooping() {
		boolean value = false;
		if (mPlayer == null) {
			return value;
		}
		if (mPlayerState == PLAYERSTATE_UNINITIALIZED) {
			return value;
		}
		try {
			value = mPlayer.isLooping();
		}
		catch (Throwable t) {
		}
		return value;
	}

	public boolean isPlaying() {
		boolean value = false;
		if (mPlayer == null) {
			return value;
		}
		if (mPlayerState == PLAYERSTATE_UNINITIALIZED) {
			return value;
		}
		// The cached PLAYING flag wins, so a clip that has reached its end still reports true
		// until done, pause or stop changes the state.
		if (mPlayerState == PLAYERSTATE_PLAYING) {
			return true;
		}
		try {
			value = mPlayer.isPlaying();
		}
		catch (Throwable t) {
		}
		return value;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mBufferState = BUFFERSTATE_EMPTY;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mErrorState = what;
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion for it.
		return true;
	}

	public void openFile(String path, long pos, long len) {
		if (mPlayer == null) {
			return;
		}

		FileInputStream input = null;
		try {
			File file = new File(path);
			input = new FileInputStream(file);
			// A len of 0 is replaced by the full file length.
			if (len == 0) {
				len = file.length();
			}
		}
		catch (Throwable t) {
		}
		if (input == null) {
			return;
		}

		try {
			// データ転送
			mPlayer.setDataSource(input.getFD(), pos, len);
			mPlayer.prepare();
			// Cached in milliseconds so getDuration and getPosition answer without querying the
			// player.
			mDuration = mPlayer.getDuration();
			mPlayerState = PLAYERSTATE_READY;
			mBufferState = BUFFERSTATE_REMAIN;
		}
		catch (Throwable t) {
		}
		// The player keeps its own copy of the descriptor, so the stream is closed in any case.
		try {
			input.close();
		}
		catch (Throwable t) {
		}

		// 再生準備完了判定
		if (mPlayerState != PLAYERSTATE_READY) {
			// Any failure above leaves the state short of READY, so the clip is treated as not
			// loaded and later calls are ignored.
			mPlayerState = PLAYERSTATE_UNINITIALIZED;
			mBufferState = BUFFERSTATE_NONE;
			mDuration = 0;
		}
	}

	public void pause() {
		if (mPlayer == null) {
			return;
		}
		// 非稼動状態時と未再生時は、処理を行わない。
		if ((mPlayerState == PLAYERSTATE_UNINITIALIZED) || (mPlayerState == PLAYERSTATE_INITIALIZED) || (mPlayerState == PLAYERSTATE_READY)) {
			return;
		}
		try {
			mPlayer.pause();
		}
		catch (Throwable t) {
		}
		// The state becomes PAUSE even if the platform pause threw.
		mPlayerState = PLAYERSTATE_PAUSE;
	}

	public void setLooping(boolean looping) {
		if (mPlayer == null) {
			return;
		}
		if (mPlayerState == PLAYERSTATE_UNINITIALIZED) {
			return;
		}
		try {
			mPlayer.setLooping(looping);
		}
		catch (Throwable t) {
		}
	}

	public void setPosition(int msec) {
		if (mPlayer == null) {
			return;
		}
		if (mPlayerState == PLAYERSTATE_UNINITIALIZED) {
			return;
		}
		try {
			mPlayer.seekTo(msec);
		}
		catch (Throwable t) {
		}
	}

	public void setVolume(float leftVolume, float rightVolume) {
		if (mPlayer == null) {
			return;
		}
		if (mPlayerState == PLAYERSTATE_UNINITIALIZED) {
			return;
		}
		try {
			mPlayer.setVolume(leftVolume, rightVolume);
		}
		catch (Throwable t) {
		}
	}

	public void start() {
		if (mPlayer == null) {
			return;
		}
		// 非稼動状態時は、処理を行わない。
		if (mPlayerState == PLAYERSTATE_UNINITIALIZED) {
			return;
		}
		// 再生中は、処理を行わない。
		if (mPlayerState == PLAYERSTATE_PLAYING) {
			return;
		}
		// 処理を行う場合は、現在の状態を一時保存しておく。エラー発生時に復帰処理を行う。
		int srcPlayerState = mPlayerState;
		int srcBufferState = mBufferState;
		try {
			// 状態を再生中に変更する。
			mPlayerState = PLAYERSTATE_PLAYING;
			mBufferState = BUFFERSTATE_REMAIN;
			mPlayer.start();
		}
		catch (Throwable t) {
			// 状態を元に戻す。
			mPlayerState = srcPlayerState;
			mBufferState = srcBufferState;
		}
	}

	public void stop() {
		if (mPlayer == null) {
			return;
		}
		// 非稼動状態時と未再生時は、処理を行わない。
		if ((mPlayerState == PLAYERSTATE_UNINITIALIZED) || (mPlayerState == PLAYERSTATE_INITIALIZED) || (mPlayerState == PLAYERSTATE_READY)) {
			return;
		}
		try {
			// Pausing and seeking to 0, rather than calling MediaPlayer.stop, keeps the player
			// prepared, so start can replay without another prepare.
			mPlayer.pause();
			mPlayer.seekTo(0);
		}
		catch (Throwable t) {
		}
		// 一時停止して先頭に戻したので、再生準備完了状態にする。
		mPlayerState = PLAYERSTATE_READY;
		mBufferState = BUFFERSTATE_REMAIN;
	}
}
