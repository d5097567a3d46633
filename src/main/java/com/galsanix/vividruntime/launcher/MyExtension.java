/*
 * Owns one instance of each launcher helper (device, sensor, text input, media, billing and so on)
 * and fans activity lifecycle events out to them. The constructor builds every helper in init()
 * before passing itself to Runtime.ExtensionInit, so the runtime never sees a partly built
 * extension. Pause, resume, focus and configuration events each go only to the helpers that handle
 * them. stop() runs once and shuts down every helper.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class MyExtension {
	private Context mContext;
	private Activity mActivity;
	private View mView;
	private MyFont mMyFont;
	private MySensor mMySensor;
	private MyDevice mMyDevice;
	private MyLaunch	mMyLaunch;
	private MyTextInput mMyTextInput;
	private MyLocation mMyLocation;
	private MyMovie mMyMovie;
	private MyImagePicker mMyImagePicker;
	private MyPopup mMyPopup;
	private MyDeviceUtil mMyDeviceUtil;
	private MyBilling mMyBilling;
	private MyGgee mMyGgee;
	private MyAvatar mMyAvatar;
	private MyMediaManager mMyMediaManager;

	private boolean mIsStop = false;
	private String mAppID = "";
	private String mRootDir = "";
	/**
	 * Decides whether runtime_stop stops the download service, and is passed to the device utility
	 * helper.
	 */
	private boolean mMarketMode;
	

	public MyExtension(Activity activity, Context context, View view, boolean marketMode) {
		mActivity = activity;
		mContext = context;
		mView = view;
		mMarketMode = marketMode;
		init();
		Runtime.ExtensionInit(this);
	}
	
	private void init() {
		mMyFont = new MyFont();
		// Constructing MyDevice registers its receiver and listener, which stop() later releases
		// through mMyDevice.stop().
		mMyDevice = new MyDevice(mContext);
		mMySensor = new MySensor(mContext);
		mMyLaunch = new MyLaunch(mContext);
		mMyTextInput = new MyTextInput(mContext,mView);
		mMyLocation = new MyLocation(mContext);
		mMyMovie = new MyMovie(mActivity, mContext, mView);
		mMyImagePicker = new MyImagePicker(mActivity, mContext, mView);
		mMyPopup = new MyPopup(mContext, mView);
		mMyDeviceUtil = new MyDeviceUtil(mContext, mMarketMode);
		mMyBilling = new MyBilling(mActivity, mContext, mView);
		mMyGgee = new MyGgee(mContext);
		mMyAvatar = new MyAvatar(mContext);
		mMyMediaManager = new MyMediaManager(mContext, mView);
		
	}
	
	public void configurationChanged() {
		mMySensor.configurationChanged();
		mMyDevice.configurationChanged();
	}
	
	/**
	 * Request codes not listed here are ignored, so a new activity request needs a matching case
	 * to get its result.
	 */
	public void extActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode) {
		case 65536: // camera
			mMyImagePicker.resultCamera(resultCode, intent);
			break;
			
		case 65537: // gallery
			mMyImagePicker.resultGallery(resultCode, intent);
			break;
		
		case 65538: // billing
			mMyBilling.result(resultCode, intent);
			break;
		
		case 65541: // movie
			mMyMovie.result(resultCode, intent);
			break;

		}
	}
	
	/**
	 * Ignores hasFocus and only resyncs the device mute state, unlike focusChanged below.
	 */
	public void focusChange(boolean hasFocus) {
		mMyDevice.resume();
	}

	public void focusChanged(boolean hasFocus) {
		mMyDevice.focusChanged(hasFocus) ;
		mMyImagePicker.focusChanged(hasFocus);
		mMyBilling.focusChanged(hasFocus);
		mMyMovie.focusChanged(hasFocus);
	}
	
	public void pause() {
		mMyPopup.pause();
		mMySensor.pause();
		mMyTextInput.pause();
		mMyMediaManager.pause();
	}
	
	public void resume() {
		mMyDevice.resume();
		mMySensor.resume();
		mMyTextInput.resume();
		mMyMediaManager.resume();
	}

	/**
	 * Outside market mode this does nothing.
	 */
	public void runtime_stop() {
		if(mMarketMode) {
			mMyDeviceUtil.stopDLService();
		}
	}
	
	public void setCookieURL(String cookieUrl) {
		mMyBilling.setCookieURL(cookieUrl);
		mMyGgee.setCookieURL(cookieUrl);
		mMyDeviceUtil.setCookieURL(cookieUrl);
	}
	
	/**
	 * The values are stored here and forwarded only to the three helpers that use an app id and
	 * root directory.
	 */
	public void setExtData(String appID, String rootDir) {
		mAppID = appID;
		mRootDir = rootDir;
		mMyGgee.setExtData(mAppID, mRootDir);
		mMyAvatar.setExtData(mAppID, mRootDir);
		mMyLaunch.setExtData(mAppID, mRootDir);
	}
	
	public void setJacketView ( Jacket jacketView){
		mMyGgee.setJacketView(jacketView);
	}
	
	public void setAvatarView(WebViewContainer avatarView) {
		mMyAvatar.setAvatarView(avatarView);
	}
	
	/**
	 * The mIsStop guard makes repeat calls no-ops, so helpers are never stopped twice.
	 */
	public void stop() {
		if (mIsStop == false) {
			mIsStop = true;
		
			mMyFont.stop();
			mMySensor.stop();
			mMyLaunch.stop();
			mMyDevice.stop();
			mMyLocation.stop();
			mMyDeviceUtil.stop();
			mMyMovie.stop();
			mMyImagePicker.stop();
			mMyBilling.stop();
			mMyGgee.stop();
			mMyAvatar.stop();
			mMyTextInput.stop();
			mMyMediaManager.stop();
		}	
	}
}
