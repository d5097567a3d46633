package com.galsanix.vividruntime.launcher;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

/**
 * Wraps an android MediaPlayer with its own player and buffer state; the getters answer from these
 * fields, and every call after destory() returns a default because mPlayer is null.
 */
class MyMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	static private final int BUFFERSTATE_NONE = 0;
	static private final int BUFFERSTATE_REMAIN = 1;
	static private final int BUFFERSTATE_EMPTY = 2;

	static private final int PLAYERSTATE_UNINITIALIZED = 1;
	static private final int PLAYERSTATE_INITIALIZED = 2;
	static private final int PLAYERSTATE_READY = 16;
	static private final int PLAYERSTATE_PLAYING = 17;
	static private final int PLAYERSTATE_PAUSE = 18;

	private MediaPlayer mPlayer = new MediaPlayer();
	private int mDuration = 0;
	private int mPlayerState = PLAYERSTATE_INITIALIZED;
	private int mBufferState = BUFFERSTATE_NONE;
	private int mErrorState;

	public MyMediaPlayer() {
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
	}

	public void closeFile() {
		String trace = "<" + this.hashCode() + ">.closeFile";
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

	public void done() {
		String trace = "<" + this.hashCode() + ">.done";
		// Only a completed playback is moved to PAUSE, so isCompleted() turns false and a later
		// start() is allowed again.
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
			pos = mPlayer.getCurrentPosition();
		}
		catch (Throwable t) {
			// Any failure of the query yields position 0.
			String message = "<" + this.hashCode() + ">.getPosition failed: " + t;
		}
		return pos;
	}

	public boolean isCompleted() {
		// Completion is only reported while the state is still PLAYING; onCompletion sets the
		// buffer to EMPTY without changing the player state.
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
			String message = "<" + this.hashCode() + ">.isLooping failed: " + t;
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
		// The cached PLAYING state wins over the player, so a finished clip still counts as
		// playing until done() or pause() runs.
		if (mPlayerState == PLAYERSTATE_PLAYING) {
			return true;
		}
		try {
			value = mPlayer.isPlaying();
		}
		catch (Throwable t) {
			String message = "<" + this.hashCode() + ">.isPlaying failed: " + t;
		}
		return value;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		String trace = "<" + this.hashCode() + ">.onCompletion";
		mBufferState = BUFFERSTATE_EMPTY;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String trace = "<" + this.hashCode() + ">.onError(what["+what+"], extra["+extra+"])";
		// Only the last "what" code is kept and it is never cleared. Returning true marks the
		// error as handled, so onCompletion is not called for it.
		mErrorState = what;
		return true;
	}

	public void openFile(String path, long pos, long len) {
		String trace = "<" + this.hashCode() + ">.openFile(path["+path+"], offset[" + pos + "], size[" + len + "])";
		if (mPlayer == null) {
			return;
		}

		FileInputStream input = null;
		try {
			File file = new File(path);
			input = new FileInputStream(file);
			// A length of zero means "to the end of the file", measured from the file size and not
			// reduced by the offset.
			if (len == 0) {
				len = file.length();
			}
		}
		catch (Throwable t) {
			String message = "<" + this.hashCode() + ">.openFile failed: " + t;
		}
		if (input == null) {
			String message = "<" + this.hashCode() + ">.openFile failed, can't get FileInputStream: " + path;
			return;
		}

		try {
			// データ転送
			mPlayer.setDataSource(input.getFD(), pos, len);
			mPlayer.prepare();
			mDuration = mPlayer.getDuration();
			// READY is only reached when setDataSource, prepare and getDuration all succeed. The
			// check below relies on this to detect any failure in between.
			mPlayerState = PLAYERSTATE_READY;
			mBufferState = BUFFERSTATE_REMAIN;
		}
		catch (Throwable t) {
			String message = "<" + this.hashCode() + ">.openFile failed: " + t;
		}
		// The player keeps its own copy of the descriptor, so the stream is closed in any case.
		try {
			input.close();
		}
		catch (Throwable t) {
		}

		// 再生準備完了判定
		if (mPlayerState != PLAYERSTATE_READY) {
			String message = "<" + this.hashCode() + ">.openFile failed, unable to ready to start player.";
			// After a failed open the player is UNINITIALIZED, so every other call except
			// closeFile() is skipped until a later open succeeds.
			mPlayerState = PLAYERSTATE_UNINITIALIZED;
			mBufferState = BUFFERSTATE_NONE;
			mDuration = 0;
		}
	}

	public void pause() {
		String trace = "<" + this.hashCode() + ">.pause";
		if (mPlayer == null) {
			String message = "<" + this.hashCode() + ">.pause failed, mPlayer is NULL!";
			return;
		}
		// 非稼動状態時と未再生時は、処理を行わない。
		if ((mPlayerState == PLAYERSTATE_UNINITIALIZED) || (mPlayerState == PLAYERSTATE_INITIALIZED) || (mPlayerState == PLAYERSTATE_READY)) {
			String message = "<" + this.hashCode() + ">.pause failed, player is not in the playing|pause|done state.";
			return;
		}
		try {
			mPlayer.pause();
		}
		catch (Throwable t) {
			String message = "<" + this.hashCode() + ">.pause failed: " + t;
		}
		// The state becomes PAUSE even when the player's pause() throws.
		mPlayerState = PLAYERSTATE_PAUSE;
	}

	public void setLooping(boolean looping) {
		String trace = "<" + this.hashCode() + ">.setLooping(loop["+looping+"])";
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
			String message = "<" + this.hashCode() + ">.setLooping failed: " + t;
		}
	}

	public void setPosition(int msec) {
		String trace = "<" + this.hashCode() + ">.setPosition(msec["+msec+"])";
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
			String message = "<" + this.hashCode() + ">.setPosition failed: " + t;
		}
	}

	public void setVolume(float leftVolume, float rightVolume) {
		String trace = "<" + this.hashCode() + ">.setVolume(left["+leftVolume+"], right["+rightVolume+"])";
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
			String message = "<" + this.hashCode() + ">.setVolume failed: " + t;
		}
	}

	public void start() {
		String trace = "<" + this.hashCode() + ">.start";
		if (mPlayer == null) {
			String message = "<" + this.hashCode() + ">.start failed, mPlayer is NULL!";
			return;
		}
		// 非稼動状態時は、処理を行わない。
		if (mPlayerState == PLAYERSTATE_UNINITIALIZED) {
			String message = "<" + this.hashCode() + ">.start failed, uninitialized player.";
			return;
		}
		// 再生中は、処理を行わない。
		if (mPlayerState == PLAYERSTATE_PLAYING) {
			String message = "<" + this.hashCode() + ">.start failed, already playing.";
			return;
		}
		// 処理を行う場合は、現在の状態を一時保存しておく。エラー発生時に復帰処理を行う。
		int srcPlayerState = mPlayerState;
		int srcBufferState = mBufferState;
		try {
			// 状態を再生中に変更する。
			mPlayerState = PLAYERSTATE_PLAYING;
			// The buffer is set to REMAIN again so that a replay after completion stops reporting
			// the end position.
			mBufferState = BUFFERSTATE_REMAIN;
			mPlayer.start();
		}
		catch (Throwable t) {
			String message = "<" + this.hashCode() + ">.start failed: " + t;
			// 状態を元に戻す。
			mPlayerState = srcPlayerState;
			mBufferState = srcBufferState;
		}
	}

	public void stop() {
		String trace = "<" + this.hashCode() + ">.stop";
		if (mPlayer == null) {
			String message = "<" + this.hashCode() + ">.stop failed, mPlayer is NULL!";
			return;
		}
		// 非稼動状態時と未再生時は、処理を行わない。
		if ((mPlayerState == PLAYERSTATE_UNINITIALIZED) || (mPlayerState == PLAYERSTATE_INITIALIZED) || (mPlayerState == PLAYERSTATE_READY)) {
			String message = "<" + this.hashCode() + ">.stop failed, player is not in the playing|pause|done state.";
			return;
		}
		try {
			// Stop is done as pause plus seekTo(0), not MediaPlayer.stop(), so the player stays
			// prepared and start() can run again without a new prepare.
			mPlayer.pause();
			mPlayer.seekTo(0);
		}
		catch (Throwable t) {
			String message = "<" + this.hashCode() + ">.stop failed: " + t;
		}
		// 一時停止して先頭に戻したので、再生準備完了状態にする。
		mPlayerState = PLAYERSTATE_READY;
		mBufferState = BUFFERSTATE_REMAIN;
	}
}
