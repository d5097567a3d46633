/*
 * Extends SlidingDrawer so that a click on the handle toggles the drawer. It also keeps the lock
 * state and the open state in the package-visible locked and expanded fields. animateOpen and
 * animateClose only record a direction and post message 1000, and animateHandler later performs
 * the superclass move in that direction. When the drawer finishes opening or closing, the matching
 * section callback runs if one has been set.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The game menu's drawer: the header is the handle and the local menu the content, over the web view.
 * SlidingDrawer does the moving; opening selects section 1, closing section 2 (GameHandler's rule).
 */
public class ExtSlidingDrawer extends SlidingDrawer implements
	SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener {
	boolean locked = false;
	boolean expanded = false;
	/**
	 * Direction of the pending move. If both animate calls arrive before message 1000 is handled,
	 * every queued message reads the latest direction.
	 */
	private boolean animateToOpen;
	private final DrawerHandler handler = new DrawerHandler(this);
	private Section1Callback section1Callback;
	private Section2Callback section2Callback;

	public ExtSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnDrawerOpenListener(this);
		setOnDrawerCloseListener(this);
	}

	public ExtSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnDrawerOpenListener(this);
		setOnDrawerCloseListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// super.onFinishInflate must run first, because it looks up the handle view that this line
		// uses.
		getHandle().setOnClickListener(new DrawerToggleClickListener(this));
	}

	@Override
	public void lock() {
		super.lock();
		locked = true;
	}

	@Override
	public void unlock() {
		super.unlock();
		locked = false;
	}

	public final void openDrawer() {
		open();
	}

	public final void closeDrawer() {
		close();
	}

	// Animated moves run from DrawerHandler's message 1000 on the UI thread.
	@Override
	public void animateOpen() {
		animateToOpen = true;
		handler.sendEmptyMessage(1000);
	}

	@Override
	public void animateClose() {
		animateToOpen = false;
		handler.sendEmptyMessage(1000);
	}

	final void animateHandler() {
		if (animateToOpen) {
			super.animateOpen();
		} else {
			super.animateClose();
		}
	}

	public final void setSection1Callback(Section1Callback callback) {
		section1Callback = callback;
	}

	public final void setSection2Callback(Section2Callback callback) {
		section2Callback = callback;
	}

	public void onDrawerOpened() {
		// The flag flips before the callback runs, so the callback already sees the new state.
		expanded = true;
		if (section1Callback != null) {
			section1Callback.onSection1Selected();
		}
	}

	public void onDrawerClosed() {
		// Either callback may be null; in that case the drawer only updates expanded.
		expanded = false;
		if (section2Callback != null) {
			section2Callback.onSection2Selected();
		}
	}
}
