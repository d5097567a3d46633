package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.Surface;

public final class Runtime {

	static {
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

	static Launcher mLauncher;


    static native void pause();
    static native void resume();

    static native void surfaceChanged(int width, int height);
    static native void surfaceDestroyed();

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



    static native int launch(Surface surface, String appId, String title, String icon, String image, int mode, String[] arguments);
    static native int marketlaunch(Surface surface, String appId, String appName, String iconURL, String imageURL, String exec, String orientation, String pos, String background, int mode, String[] arguments);
    static native int remove(String appName, String type, String packageName, String activity);
    static native int roinstall(String appName, String type, String iconURL, String orientation);
    static native String install( String appName, String type, String iconURL, String packageName, String activity);
    
    static native int needInputs();
    
    static native int AvatarJavaScript(int type, String RourceName, String data, byte[] body);
    static native String AppManagerInstall( String arg1, String arg2, String arg3);
    static native void AppManagerRemove( String arg1, String arg2, String arg3);
    
    static native void configurationChanged(int arg1, int arg2);
    static native void focusChanged(boolean arg1);
    static native void DeviceKeyboardHiddenChange(int changednum);
    static native void DeviceNavigationHiddenChange(int changednum);
    static native void DeviceMutedChange(int arg1);
    static native void DeviceCellChange(int changednum);
    static native void DeviceWifiChange(int changeStatus);
    static native void DeviceRoamingChange(int changeStatus);
    static native void SensorChangeAccelerometer(float arg1, float arg2, float arg3);
    static native void SensorChangeMagnetic(float arg1, float arg2, float arg3);
    static native void SensorChangeGyro(float arg1, float arg2, float arg3);
    
    static native boolean waitFlip(int timeout);
    static native boolean waitScreenshot(int timeout, int[] arr, int num);
    
    static native String rorequest(String arg1, String arg2, String arg3, String arg4, String arg5, PackageInfo pi);
    
    static native void ExtensionInit(Object arg1);

	static native void HttpResponse(int arg1, int arg2, int arg3, int arg4, int arg5);
	static native void LocationChange(int arg1, double arg2, double arg3, double arg4, double arg5, double arg6, double arg7, double arg8);
	
	static native void MediaManagerInit(Object arg1);
	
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

    static void launchMarket(String str) {
    	mLauncher.launchMarket(str);
    }
    
    static void launchRuntime(String str){
    	mLauncher.launchRuntime(str);
    }
    
    static void stereoSetView(boolean bln) {
    	mLauncher.setStereoView(bln);
    }
    static int stereoIsAvailability() {
    	return mLauncher.getStereoAvailability();
    }
    
    static float stereoGetDepth() {
    	return mLauncher.getStereoDepth();
    }
    
    static void set(Launcher launcher) {
		mLauncher = launcher;
	}
    
    static void vibrate(boolean bln) {
		mLauncher.vibrate(bln);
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
