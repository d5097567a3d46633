/*
 * Java side of the native runtime. When the class is first initialized, it loads one native
 * library chosen by the Android SDK level, then exposes native entry points for lifecycle, input,
 * sensor, device-state, install and HTTP events. Its plain static methods forward calls to the
 * Launcher stored by set. Every forwarding method except appFinish dereferences mLauncher without
 * a null check, so set must run before any of them.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.Surface;

public final class Runtime {

	static {
		// SDK 4 (DONUT) loads the donut build, SDK 5 through 8 (ECLAIR through FROYO) load the
		// eclair build, and every other level loads the default library. If loading fails, the
		// error is raised from class initialization.
		switch (Build.VERSION.SDK_INT) {
		case Build.VERSION_CODES.DONUT:
			System.loadLibrary("galsanix_runtime_donut");
			break;
		case Build.VERSION_CODES.ECLAIR:
		case Build.VERSION_CODES.ECLAIR_0_1:
		case Build.VERSION_CODES.ECLAIR_MR1:
		case Build.VERSION_CODES.FROYO:
			System.loadLibrary("galsanix_runtime_eclair");
			break;
		default:
			System.loadLibrary("galsanix_runtime");
			break;
		}
	}

	/**
	 * Shared by every forwarding method; it is null until set runs.
	 */
	static Launcher mLauncher;


    static native void pause();
    static native void resume();

    static native void surfaceChanged(int width, int height);
    static native void surfaceDestroyed();

    /**
     * The only forwarding method that tolerates a missing launcher; it also swallows any exception
     * thrown by finishApp.
     */
    static void appFinish(){
    	try{
    		if(mLauncher!=null){
    			mLauncher.finishApp();
    		}
    	}catch(Exception e){}
    }
    static void launchFinish(){
    	mLauncher.closeLauncher();
    }



    static native int launch(Surface surface, String params, String apkPath, String appId, String appDir, int mode, String[] arguments);
    static native int marketlaunch(Surface surface, String params, String apkPath, String appId, String appDir, String exec, String appsDir, String resDir, String tmpDir, int mode, String[] arguments);
    static native int remove(String bootstrapPath, String apkPath, String rootDirectory, String appId);
    static native int roinstall(String appName, String type, String iconURL, String orientation);
    static native String install( String bootstrapPath, String apkPath, String rootDirectory, String path, String extraData);
    
    static native int needInputs();
    
    static native int AvatarJavaScript(int type, String functionName, String data, byte[] body);
    static native String AppManagerInstall( String arg1, String arg2, String arg3);
    static native void AppManagerRemove( String arg1, String arg2, String arg3);
    
    static native void configurationChanged(int width, int height);
    static native void focusChanged(boolean hasFocus);
    static native void DeviceKeyboardHiddenChange(int changednum);
    static native void DeviceNavigationHiddenChange(int changednum);
    static native void DeviceMutedChange(int arg1);
    static native void DeviceCellChange(int changednum);
    static native void DeviceWifiChange(int changeStatus);
    static native void DeviceRoamingChange(int changeStatus);
    static native void SensorChangeAccelerometer(float x, float y, float z);
    static native void SensorChangeMagnetic(float x, float y, float z);
    static native void SensorChangeGyro(float x, float y, float z);
    
    static native boolean waitFlip(int timeout);
    static native boolean waitScreenshot(int timeout, int[] arr, int num);
    
    static native String rorequest(String arg1, String arg2, String arg3, String arg4, String arg5, PackageInfo pi);
    
    static native void ExtensionInit(Object extension);

	static native void HttpResponse(int responseCode, int bodySize, int userPtr, int userHandle, int requestPtr);
	static native void LocationChange(int arg1, double arg2, double arg3, double arg4, double arg5, double arg6, double arg7, double arg8);
	
	static native void MediaManagerInit(Object manager);
	
	static native void quit();
	static native void installed();
	static native void uninstalled();
	static native void install_error();



 
    static native void touchDown(int id, int x, int y, boolean touchKeyboard);
    static native void touchMove(int id, int x, int y);
    static native void touchUp(int id, int x, int y, boolean touchKeyboard);
    
    static native void keyDown(int keyCode, int meta, int action);
    static native void keyUp(int keyCode, int meta, int action);
    
    static native String getVersion();

    
  
    static void invisibleRuntimeLogo(){
    	mLauncher.hideRuntimeLogo();
    }

    static void launchMarket(String appId) {
    	mLauncher.launchMarket(appId);
    }
    
    static void launchRuntime(String appId){
    	mLauncher.launchRuntime(appId);
    }
    
    static void stereoSetView(boolean on) {
    	mLauncher.setStereoView(on);
    }
    static int stereoIsAvailability() {
    	return mLauncher.getStereoAvailability();
    }
    
    static float stereoGetDepth() {
    	return mLauncher.getStereoDepth();
    }
    
    /**
     * Must be called before any forwarding method other than appFinish.
     */
    static void set(Launcher launcher) {
		mLauncher = launcher;
	}
    
    static void vibrate(boolean on) {
		mLauncher.vibrate(on);
	}
    
    static void trialSetTime(int timerSet) {
    	mLauncher.setTrialTime(timerSet);
    }
    
	static boolean isUseLocation() {
		return mLauncher.isUseLocation();
	}
	
	static boolean isUseRecord() {
		return mLauncher.isUseRecord();
	}
	
	static Context getContext(){
		return mLauncher.getApplicationContext();
	}
	
	static String getLocale(){
		return mLauncher.getLocale();
	}
	
	static void updateResourceCheck(String urlString, float[] loaded){
		mLauncher.updateResourceCheck(urlString, loaded);
	}
	
	
	static native void setSurfaceSize(boolean enableAlpha, int width, int height);
}
