/*
 * Reports device position to Runtime.LocationChange, either once or continuously, with an optional
 * timeout for the first fix. setEnable or start records the mode and posts LOCATION_START;
 * mHandler then asks the best enabled provider for updates and schedules LOCATION_INVALIDATE. Each
 * fix is reported with error code 0, and each error reports a code with zero values and stops
 * updates. stop() unregisters the listener and clears pending messages, and a new start is refused
 * with E_BUSY until stop has run.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class MyLocation implements LocationListener {
	
	private final int DEVICE_ANY = 0;					///< どのデバイスでも起動する

	private final int START_MODE_ONCE = 1;				///< １回のみ位置取得		
	private final int START_MODE_CONTINUOUS = 2;		///< 継続して位置取得

	private final int UPDATE_POSITION_TIME = 60000;		///< 位置情報の更新時間(ミリ単位)
	private final int UPDATE_POSITION_DISTANCE = 1;		///< 位置情報の更新距離(m)


    private final int LOCATION_START = 0;						///< 位置情報更新要求
    private final int LOCATION_INVALIDATE = 1;					///< Timeout

    public MyLocation(Context context) {
		this.mContext = context;
		this.mStart = false;
		this.mTimeout = 0;
		this.mTimeoutFlg = false;
	}

    
    private LocationManager lm = null;
    private Context mContext;
    
	private boolean mStart;
	private int mDevicemode;							///< デバイスモード
	private int mStartmode;			 					///< 開始モード
	int mTimeout;											///< タイムアウトまでの時間 
	
	boolean mTimeoutFlg;								///< 計測最大計測時間フラグ
	


    // Handlerの作成
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			  case LOCATION_START:
				  startLocation();
				  // A timeout of -1 disables the timeout. Otherwise the first fix must arrive
				  // within mTimeout ms, or -29 is reported. A start that failed is not timed.
				  if (mTimeout != -1 && mStart){
					  Message msgSendDel = mHandler.obtainMessage(LOCATION_INVALIDATE);
					  mHandler.sendMessageDelayed(msgSendDel,mTimeout);
					  mTimeoutFlg =true;
				  }
				  break;
			  case LOCATION_INVALIDATE:
				  // The flag is cleared by a fix, an error or stop, so a stale delayed message left
				  // in the queue does nothing.
				  if (mTimeoutFlg){
					  mTimeoutFlg =false;
					  stop();
					  setLocationErrorChange(MyErrorCode.E_NO_DATA);
				  }
			    break;
			default:
				break;
			}
		}
    };

	
	/**
	 * Clearing mTimeoutFlg first disarms any pending timeout before the error is reported.
	 */
	final void setLocationErrorChange(int error){
		mTimeoutFlg =false;
		Runtime.LocationChange(error, 0, 0, 0, 0, 0, 0, 0);
		
		this.stop();
	}
	
	final void startLocation(){
		try {
			switch (mDevicemode){
			 case DEVICE_ANY:
				  Criteria criteria = new Criteria();
				  // An empty Criteria with enabledOnly true picks any enabled provider; if none is
				  // enabled it returns null, the toString call throws, and E_IO is reported.
				  String best = lm.getBestProvider(criteria, true);
				  String str = "startLocation best:" + best.toString();
				  lm.requestLocationUpdates(best, UPDATE_POSITION_TIME, UPDATE_POSITION_DISTANCE, this);
				 break;
			 default:
				  setLocationErrorChange(MyErrorCode.E_IO);

			}
		} catch (Exception e) {
			  setLocationErrorChange(MyErrorCode.E_IO);
		} 
	}

	
	
    @Override
    public void onLocationChanged(Location location) {
    	mTimeoutFlg =false;
    	
    	Runtime.LocationChange(0, location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getAccuracy(), 0,location.getBearing(), location.getSpeed());
		// In once mode the first fix ends the session; in continuous mode updates keep coming and
		// no timeout applies after the first fix.
		if (mStartmode == START_MODE_ONCE) {
			this.stop();
		}
    }

    @Override
    public void onProviderDisabled(String provider) {
    	setLocationErrorChange(MyErrorCode.E_NO_DATA);
    }

    @Override
    public void onProviderEnabled(String provider) {
    	
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    	// TEMPORARILY_UNAVAILABLE and AVAILABLE are ignored; only OUT_OF_SERVICE ends the session.
    	if (status == LocationProvider.OUT_OF_SERVICE){
    		setLocationErrorChange(MyErrorCode.E_NO_DATA);
    	}
    }

    
    /**
     * flags 0 stops; otherwise continuous picks continuous or once mode, and maxage becomes the
     * first-fix timeout in ms. The LocationManager is fetched on the first call, so start returns
     * E_IO until this has run once.
     */
    public int setEnable(final int flags,final int continuous,final int maxage){

    	try {
        if (lm == null) {
            lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
	    	 }
    	} catch (Exception e) {
    		return MyErrorCode.E_IO;
    	}

    	int res;
    	if( flags ==  0) {
    		res = stop();
    	}
    	else if (continuous != 0) {
    		res = start(DEVICE_ANY, START_MODE_CONTINUOUS, maxage);
    	}
    	else {
        	res = start(DEVICE_ANY, START_MODE_ONCE, maxage);
    	}

    	return res;
    }
    
    public int start(int devmode,int startmode,int timeout) {
    	int res;
    	// The permission check comes first, so E_PERMISSION is returned even while already
    	// started.
    	if (!Runtime.isUseLocation() ) {
    		res = MyErrorCode.E_PERMISSION;    
    	} else if (!mStart){
    		int nTimeout = timeout;
    		/* 指定なしで100で設定 */
    		if (timeout == 0){
    			nTimeout = 100;
    		}
    		if (lm == null) {
    			res = MyErrorCode.E_IO;
    		} else {
    			mDevicemode = devmode;
    			mStartmode = startmode;
    			mTimeout = nTimeout;
    			
      			//startLocation 要求
    			mStart = true;
   				Message msg = mHandler.obtainMessage(LOCATION_START);
       				mHandler.sendMessage(msg);
        			res = 0;
    		}
    	}else{
    		res = MyErrorCode.E_BUSY;
    	}
    	
    	return res;
    }
    
    public int stop() {
    	if (lm != null){
    		lm.removeUpdates(this);
    	}
    	mTimeoutFlg = false;
    	// Removing the queued messages keeps a pending start from registering after stop, and a
    	// pending timeout from reporting an error.
    	mHandler.removeMessages(LOCATION_START);
    	mHandler.removeMessages(LOCATION_INVALIDATE);
    	mStart = false;
    	return 0;
    }
}
