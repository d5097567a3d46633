package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView that shows one jacket banner page (bar or icon) over the game. Subclasses place it
 * (setViewLayout, getViewRect); this class shows and hides it with the set animations.
 */
abstract class BannerView extends WebView implements LayoutListener {
	private String mName;
	private Animation mShowAnimation = null;
	private Animation mHideAnimation = null;
	private final Handler mHandler;

	BannerView(Jacket jacket, Context context, String name) {
		super(context);
		mName = name;
		// The banner shares the jacket's handler, so show and hide requests run on its thread in
		// the order they were posted.
		mHandler = jacket.mHandler;

		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		// the banner page calls vividruntime.jacket_goSocial()
		addJavascriptInterface(jacket.new JI(), "vividruntime");
	}

	/**
	 * Sets the animations played by onShow and onHide.
	 */
	void setAnimations(Animation show, Animation hide) {
		// Null for either argument means that change of visibility happens without animation.
		mShowAnimation = show;
		mHideAnimation = hide;
	}

	/**
	 * Shows the view on the jacket's handler thread, whatever thread calls.
	 */
	public void onShow() {
		// A show on an already visible view does nothing, so repeated or duplicate posts are
		// harmless.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getVisibility() == View.VISIBLE) {
					return;
				}
				setVisibility(View.VISIBLE);
				if (mShowAnimation != null) {
					startAnimation(mShowAnimation);
				}
			}
		});
	}

	/**
	 * Hides the view on the jacket's handler thread, whatever thread calls.
	 */
	public void onHide() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getVisibility() != View.VISIBLE) {
					return;
				}
				// the parent keeps drawing the animation of a child that is set gone
				if (mHideAnimation != null) {
					// The animation starts before the view is set gone.
					startAnimation(mHideAnimation);
				}
				setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Hides the view at once, without animation.
	 */
	public void reset() {
		// clearAnimation runs first so a running show or hide animation stops along with the view.
		clearAnimation();
		setVisibility(View.GONE);
	}

	/**
	 * After release, onShow and onHide still change visibility, but without animation.
	 */
	public void release() {
		clearAnimation();
		mShowAnimation = null;
		mHideAnimation = null;
	}
}
