/*
 * Wraps a supplied content view in a RelativeLayout and layers two lazily built web banners over
 * it, a full-width bar and a fixed-size icon. One banner at a time is current, through mBannerView
 * and mBannerInterface. drawBanner, setBannerView and setValues change that state, and each
 * visible change is posted to the Handler as a RefreshViewTask, so view updates run on the
 * handler's thread. goSocial checks for a stored login cookie. If one is found it starts
 * JacketActivity with the app id, orientation, cookie URL and optional start page and post data as
 * extras; otherwise it posts a LoginErrorPopupTask.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.galsanix.vividruntime.support.CookieHelper;
import com.galsanix.vividruntime.support.RuntimeUtils;

public class Jacket extends RelativeLayout {

	/**
	 * Banner type codes used by setBannerView, createBannerView and getBannerInterface; any other
	 * value yields no view.
	 */
	public final static int GGEE_JACKET_TYPE_BAR = 0x0000;
	public static final int GGEE_JACKET_TYPE_ICON = 0x0001;
	// layout param
	private static final int GGEE_JACKET_KEY_LAYOUT_PARAM = 0x2000;
	private static final int GGEE_JACKET_KEY_TYPE_JACKET = 0x2001;

	private static final String URL_LOCAL_ADDRESS = "file:///android_asset/jacket/%locale%/";
	String mAppid = null;
	private String mOrientation = null; // "portrait" or landscape
	private String mCookieurl = "";
	private String mStarturl = null;
	private String mAddPostData = null;

	private final static String URL_ICON_BASE = "file:///android_asset/jacket/%locale%/view/jacket_icon.html";
	private final static int JACKET_ICON_SIZE_HEIGHT = 96;
	private final static int JACKET_ICON_SIZE_WIDTH = 96;
	private final static String URL_BAR_BASE = "file:///android_asset/jacket/%locale%/view/jacket_bar.html";
	private final static int JACKET_BAR_SIZE_HEIGHT = 60;

	private static final String JACKET_ICON_NAME = "icon";
	private static final String JACKET_BAR_NAME = "bar";

	Handler mHandler = null;
	private SlidingBarView mJacketBarView = null;
	private ViewLayoutOverlay mJacketIconView = null;
	private View mBannerView;
	LayoutListener mBannerInterface;

	/**
	 * Display size in pixels, set only by the constructor that wraps a view.
	 */
	int mW;
	int mH;

	boolean mIsDrawFlg = false;
	/**
	 * Read by loginErrorPopup so that no popup is posted while this is true; nothing in this class
	 * sets it.
	 */
	boolean mIsPopupDisplayed = false;

	/**
	 * Stores settings only and adds no banners, so mBannerInterface stays null and getBannerRect
	 * or a layout setValues call ends in their catch blocks.
	 */
	public Jacket(Context context, Handler handler, String appid, String orientation, String cookieurl) {
		super(context);

		try {
			mHandler = handler;
			mAppid = appid;
			mOrientation = orientation;
			mCookieurl = cookieurl;
		} catch (Exception e) {
		}
	}

	public Jacket(Context context, Handler handler, View view, String appid,
			String orientation, String cookieurl) {
		super(context);

		try {
			mHandler = handler;
			mAppid = appid;
			mOrientation = orientation;
			mCookieurl = cookieurl;

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			mW = display.getWidth();
			mH = display.getHeight();

			addView(view, new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.FILL_PARENT));

			// Both banners are created hidden and the bar becomes current; nothing is shown until
			// drawBanner(true) posts a refresh.
			createBannerView(Jacket.GGEE_JACKET_TYPE_BAR);
			createBannerView(Jacket.GGEE_JACKET_TYPE_ICON);
			setBannerView(Jacket.GGEE_JACKET_TYPE_BAR);

		} catch (Exception e) {
		}
	}

	public void setJacketAddPostdata(String addpostdata) {
		mAddPostData = addpostdata;
	}

	public void setJacketStartpage(String url) {
		mStarturl = url;
	}

	public void goSocial(String appId) {

		if (isJacketCookie() == true){
			startSocialPage(appId);
		} else {
			loginErrorPopup();
		}
	}

	public void directSocial(String appId) {
		goSocial(appId);
	}

	/**
	 * Posts a refresh only when the flag actually changes, so calling drawBanner(true) twice
	 * queues one RefreshViewTask.
	 */
	public void drawBanner(boolean value) {
		boolean lastFlg = mIsDrawFlg;
		mIsDrawFlg = value;
		if(lastFlg != mIsDrawFlg) {
			refreshAllView();
		}
	}

	/**
	 * Returns the delegate's result for known keys, -2 for an unknown key, and -32768 when the
	 * delegate throws, for example when no banner interface is set.
	 */
	public int setValues(int key, int value) {
		try {
			switch (key) {
			case GGEE_JACKET_KEY_TYPE_JACKET:
				return setBannerView(value);
			case GGEE_JACKET_KEY_LAYOUT_PARAM:
				return mBannerInterface.setViewLayout(value);
			default:
				return -2;
			}
		} catch (Exception e) {
			return -32768;
		}
	}

	public void getBannerRect(int[] result) {
		try {
			mBannerInterface.getViewRect(result);
		} catch (Exception e) {
		}
	}

	//  状態取得

	public boolean isDrawBanner() {
		return mIsDrawFlg;
	}

	public void resume() {
	}

	public void pause() {
	}

	public boolean isSocialLogin() {
		return isJacketCookie();
	}

	/**
	 * Treats the user as logged in when CookieHelper returns a non-empty cookie string for
	 * mCookieurl; any exception reports not logged in.
	 */
	private boolean isJacketCookie(){
		boolean isLogin = false;

		try{
			CookieHelper.initialize(getContext());
			String cookies = CookieHelper.getCookie(getContext(), mCookieurl, true, true);

			if (cookies.length() > 0){
				isLogin = true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		return isLogin;
	}

	/**
	 * Nulls each banner after destroying it, so a second call does nothing and a later
	 * createBannerView would build a fresh one.
	 */
	public void destroy() {
		try {
			if (mJacketBarView != null) {
				mJacketBarView.destroy();
				mJacketBarView = null;
			}
			if (mJacketIconView != null) {
				mJacketIconView.destroy();
				mJacketIconView = null;
			}
		} catch (Exception e) {
		}
	}

	/////// private method

	private void refreshAllView() {
		// run on the handler's thread
		mHandler.post(new RefreshViewTask(this));
	}

	/**
	 * Builds each banner type at most once. The bar fills the width at 60 px high, the icon is 96
	 * by 96, and both load their localized asset page and start GONE. Returns null for an unknown
	 * type or when construction threw before the field was set.
	 */
	private View createBannerView(int type) {
		View view = null;
		switch (type) {
		case GGEE_JACKET_TYPE_BAR:
			if (mJacketBarView == null) {
				try {
					String bar_url = URL_BAR_BASE;
					bar_url = RuntimeUtils.localizeUrl(getContext(), bar_url);

					SlidingBarView v = new SlidingBarView(this, getContext(), JACKET_BAR_NAME);
					addView(v, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							JACKET_BAR_SIZE_HEIGHT));
					v.loadUrl(bar_url);
					mJacketBarView = v;
					mJacketBarView.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			}
			view = mJacketBarView;
			break;
		case GGEE_JACKET_TYPE_ICON:
			if (mJacketIconView == null) {
				try {
					String icon_url = URL_ICON_BASE;
					icon_url = RuntimeUtils.localizeUrl(getContext(), icon_url);

					ViewLayoutOverlay v = new ViewLayoutOverlay(this, getContext(), JACKET_ICON_NAME);
					addView(v, new RelativeLayout.LayoutParams(
							JACKET_ICON_SIZE_WIDTH,
							JACKET_ICON_SIZE_HEIGHT));
					v.loadUrl(icon_url);
					mJacketIconView = v;
					mJacketIconView.setVisibility(View.GONE);

				} catch (Exception e) {
				}
			}
			view = mJacketIconView;
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * Returns -5 when the type has no view or listener, otherwise 0. Selecting the view that is
	 * already current changes nothing. Switching while drawing first hides the old banner through
	 * its own interface, then posts a refresh for the new one.
	 */
	public int setBannerView(int type) {
		View view = createBannerView(type);
		if (view == null) {
			return -5;
		}
		LayoutListener interface_ = getBannerInterface(type);
		if (interface_ == null) {
			return -5;
		}
		if (mBannerView != view) {
			if (isDrawBanner()) {
				// すでに違うViewを表示済みで、変えようとしている
				mBannerInterface.onHide();
			}
			mBannerView = view;
			mBannerInterface = interface_;
			if (isDrawBanner()) {
				refreshAllView();
			}
		}
		return 0;
	}

	/**
	 * The banner views themselves serve as the LayoutListener for their type.
	 */
	private LayoutListener getBannerInterface(int type) {
		if (type == GGEE_JACKET_TYPE_BAR) {
			return mJacketBarView;
		} else if (type == GGEE_JACKET_TYPE_ICON) {
			return mJacketIconView;
		}
		return null;
	}

	private void loginErrorPopup(){

		if (mIsPopupDisplayed == false)
			mHandler.post(new LoginErrorPopupTask(Jacket.this));
	}

	/**
	 * Needs the view's context to be an Activity. Optional extras are added only when set, so
	 * JacketActivity reads null for them and falls back to its default start page with no extra
	 * post data.
	 */
	private void startSocialPage(String appId){
		Activity act = (Activity)getContext();
		Intent intent = new Intent(getContext(), JacketActivity.class);
		intent.putExtra("appid", appId);
		intent.putExtra("cookie_url", mCookieurl);

		intent.putExtra("orientation", mOrientation);
		if (mCookieurl != null){
			intent.putExtra("cookie_url", mCookieurl);
		}
		if (mStarturl != null){
			intent.putExtra("jacket_start_url", mStarturl);
		}
		if (mAddPostData != null){
			intent.putExtra("jacket_add_post", mAddPostData);
		}

		try{
			act.startActivityForResult(intent, 65539);
		} catch (Exception e){
		}
	}

	// JavaScript interface for the jacket web pages
	public class JI {

		/**
		 * Uses the app id given at construction, not one supplied by the page.
		 */
		public void jacket_goSocial() {
			Jacket.this.goSocial(Jacket.this.mAppid);
		}

	}

}
