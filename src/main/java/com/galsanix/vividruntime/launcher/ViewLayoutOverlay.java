/*
 * Banner view of fixed 96x96 size with a transparent background and 200 ms fade-in and fade-out
 * animations. setViewLayout reads position flags, picks two RelativeLayout rules and a stored
 * mPosition bitmask, and posts the layout change to the jacket's handler. getViewRect later
 * combines the same mPosition with the jacket's mW and mH to report where the view sits. Eight
 * edge or corner placements are supported, with top-left as the fallback.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/*
 * Transparent 96x96 banner view placed by setViewLayout.
 */
public final class ViewLayoutOverlay extends BannerView implements LayoutListener {


	public ViewLayoutOverlay(Jacket jacket, Context context, String imageUrl)
		{
		super(jacket,context,imageUrl);
		mJacket = jacket;
		// #00000000 has zero alpha, so only the banner's own content is visible.
		setBackgroundColor(Color.parseColor("#00000000"));
		// These fixed sizes are what getViewRect reports as the width and height and uses to
		// offset right, bottom and centered placements.
		mWidth = 96;
		mHeight = 96;
	
		setFadeAnimations();
		}


	/**
	 * Prepares animations.
	 */
	final void setFadeAnimations() {
		AlphaAnimation fadein = new AlphaAnimation(0,1);
		AlphaAnimation fadeout = new AlphaAnimation(1,0);

		fadein.setDuration(200);
		fadeout.setDuration(200);

		super.setAnimations( fadein, fadeout );
	}
	

	/*
	 * Position bits: 1 top, 2 left, 4 right, 8 bottom,
	 * 0x10 vertical center, 0x20 horizontal center.
	 */
	@Override
	public final int setViewLayout(int value) {
		int type1;
		int type2;

		// Checks run in order and the first matching pair wins. For example, value 0x0D (top,
		// right and bottom) matches top plus right before any bottom test and gives mPosition 5.
		// mPosition repeats the matched flags, so top plus left gives 1|2 = 3.
		if ((value & 1) != 0 && (value & 2) != 0) {
			type1 = RelativeLayout.ALIGN_PARENT_LEFT;
			type2 = RelativeLayout.ALIGN_PARENT_TOP;
			mPosition = 3;
		} else if ((value & 1) != 0 && (value & 4) != 0) {
			type1 = RelativeLayout.ALIGN_PARENT_RIGHT;
			type2 = RelativeLayout.ALIGN_PARENT_TOP;
			mPosition = 5;
		} else if ((value & 1) != 0 && (value & 0x20) != 0) {
			type1 = RelativeLayout.CENTER_HORIZONTAL;
			type2 = RelativeLayout.ALIGN_PARENT_TOP;
			mPosition = 33;
		} else if ((value & 8) != 0 && (value & 2) != 0) {
			type1 = RelativeLayout.ALIGN_PARENT_LEFT;
			type2 = RelativeLayout.ALIGN_PARENT_BOTTOM;
			mPosition = 10;
		} else if ((value & 8) != 0 && (value & 4) != 0) {
			type1 = RelativeLayout.ALIGN_PARENT_RIGHT;
			type2 = RelativeLayout.ALIGN_PARENT_BOTTOM;
			mPosition = 12;
		} else if ((value & 8) != 0 && (value & 0x20) != 0) {
			type1 = RelativeLayout.CENTER_HORIZONTAL;
			type2 = RelativeLayout.ALIGN_PARENT_BOTTOM;
			mPosition = 40;
		} else if ((value & 0x10) != 0 && (value & 2) != 0) {
			type1 = RelativeLayout.ALIGN_PARENT_LEFT;
			type2 = RelativeLayout.CENTER_VERTICAL;
			mPosition = 18;
		} else if ((value & 0x10) != 0 && (value & 4) != 0) {
			type1 = RelativeLayout.ALIGN_PARENT_RIGHT;
			type2 = RelativeLayout.CENTER_VERTICAL;
			mPosition = 20;
		} else {
			type1 = RelativeLayout.ALIGN_PARENT_LEFT;
			type2 = RelativeLayout.ALIGN_PARENT_TOP;
			mPosition = 3;
		}

		// The layout change is posted to the jacket's handler rather than applied here; the
		// vertical rule is passed before the horizontal one.
		mJacket.mHandler.post(new LayoutPostRunnable(this, type2, type1, this));

		// Always returns 0, whichever position was chosen.
		return 0;
	}

	@Override
	public final void onShow() {
		super.onShow();
	}

	/**
	 * Fills rect with the view's position and size.
	 */
	@Override
	public final void getViewRect(int rect[]) {
		int left, top;

		// Left and top edges give 0. A right placement uses mW - mWidth, and a horizontally
		// centered one uses half of that; for example, mW 480 gives 384 and 192. Top works the
		// same way with mH, so mH 800 gives 704 at the bottom and 352 when centered.
		left = (mPosition & 2) != 0 ? 0 : 0;
		left = (mPosition & 4) != 0 ? mJacket.mW - mWidth : left;
		left = (mPosition & 0x20) != 0 ? (mJacket.mW - mWidth) / 2 : left;
		top = (mPosition & 1) != 0 ? 0 : 0;
		top = (mPosition & 8) != 0 ? mJacket.mH - mHeight : top;
		top = (mPosition & 0x10) != 0 ? (mJacket.mH - mHeight) / 2 : top;

		// rect must hold at least four ints, filled as x, y, width and height.
		rect[0] = left;
		rect[1] = top;
		rect[2] = mWidth;
		rect[3] = mHeight;
	}

	@Override
	public final void onHide() {
		super.onHide();
	}	
	/**
	 * Jacket whose handler receives the layout posts and whose mW and mH give the container size
	 * used by getViewRect.
	 */
	private Jacket mJacket;


	/**
	 * Flag bits of the chosen placement, laid out like setViewLayout's value. It stays 0 until
	 * setViewLayout runs, and getViewRect then reports the top-left corner.
	 */
	private int mPosition;
	int mWidth = 0;
	int mHeight = 0;
}
