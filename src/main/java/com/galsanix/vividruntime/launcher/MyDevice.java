/*
 * Watches and reports device state to the runtime: cellular and Wi-Fi connectivity, roaming,
 * ringer mute, headset, keyboard and navigation visibility. The constructor registers a
 * connectivity broadcast receiver and a telephony service-state listener, and stop() unregisters
 * them. Changes reach the static Runtime.Device*Change methods only while the matching set*Enable
 * flag is nonzero. The query getters read the system services on demand and return 0 or null on
 * failure. Mute state is static, so the static headset and volume-button hooks can update it
 * without an instance.
 */
package com.galsanix.vividruntime.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.galsanix.vividruntime.support.RuntimeUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MyDevice {
	Context mContext;
	private TelephonyManager mTmgr;
    private ConnectivityManager mConnect;
    private AudioManager mAudio;
    private Handler mHandler;
    /**
     * Nonzero enables cell reports from the receiver; package-private so the anonymous receiver
     * reads it directly.
     */
    int mCellEnable = 0;
    int mWifiEnable = 0;
    /**
     * Static, so setMutedEnable on any instance also gates the static headset and volume-button
     * paths.
     */
    private static int mMutedEnable = 0;
    private ServiceStateListener mSignalListener;
    /**
     * Last mute value known or reported; true when the ringer mode is silent or vibrate.
     */
    private static boolean mMuted;
    /**
     * Latches after the first silent-mode toast so getMutedState shows it at most once per
     * instance.
     */
    private boolean mMutedDrawFlg = false;
    private BroadcastReceiver mConnectivityReceiver;
    /**
     * Only ever set to true, so once latched it stays set and overrides mute handling in
     * getMutedState, resume and setHeadsetPluged.
     */
    private static boolean isVolumeButtonPushed = false;
    private static boolean isHeadsetPluged = false;
    
    /**
     * Nonzero enables keyboard-hidden reports; the status fields hold the last computed values, 1
     * meaning hidden.
     */
    private int mKeyboardHiddenEnable = 0;
    private int mKeyboardHiddenStatus = 0;
    
    private int mNavigationHiddenEnable = 0;
    private int mNavigationHiddenStatus = 0;
    
    public MyDevice(Context context) {
    	mContext = context;
    	mTmgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
    	mConnect = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	mAudio = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    	// Created on the constructing thread, so toasts posted from getMutedState run on that
    	// thread's looper.
    	mHandler = new Handler();
    	
    	try {
        	mConnectivityReceiver = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                NetworkInfo info = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
	                try {
		                if (info != null) {
		                	// WiMAX is reported through the cell channel, so both cell branches
		                	// share mCellEnable; other network types are ignored.
		                	if (info.getType() == ConnectivityManager.TYPE_MOBILE && mCellEnable != 0) {
		                		Runtime.DeviceCellChange(info.isConnected() ? 1 : 0);
		                	} else if (info.getType() == ConnectivityManager.TYPE_WIFI && mWifiEnable != 0) {
		                		Runtime.DeviceWifiChange(info.isConnected() ? 1 : 0);
		                	} else if (info.getType() == ConnectivityManager.TYPE_WIMAX && mCellEnable != 0) {
		                		Runtime.DeviceCellChange(info.isConnected() ? 1 : 0);
		                	}
	                	}
	                }
	                catch(Exception err) {
	                }
	            }
	        };
	        
	        mSignalListener = new ServiceStateListener();
	        mTmgr.listen(mSignalListener, PhoneStateListener.LISTEN_SERVICE_STATE);
	        
            IntentFilter filter = new IntentFilter();
	        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        mContext.registerReceiver(mConnectivityReceiver, filter);
	        
	        // Seeds the mute state so resume() only reports a later difference from the mode seen
	        // at startup.
	        mMuted = mAudio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    	} catch (Exception err) {
    		err.getMessage();
    		// Returning here skips reading the configuration, so both hidden statuses stay 0 and
    		// the first config event can report a change.
    		return;
    	}
    	
    	try {
	    	Configuration configuration = mContext.getResources().getConfiguration();
	    	
	    	mKeyboardHiddenStatus = isKeyboardHidden(configuration);
	    	mNavigationHiddenStatus = isNavigationHidden(configuration);	    	
    	} catch (Exception err) {
    		
    	}
    }
    
    // The keyboard is always reported as hidden.
    private int isKeyboardHidden(Configuration newConfig) {
    	return 1;
    }
    
    /**
     * Defaults to 1 (hidden) when the compat call throws.
     */
    private int isNavigationHidden(Configuration newConfig) {
    	int hidden = 1;
    	try {
        	hidden = Launcher.sConfigCompat.configure(newConfig);
    	} catch(Exception err) {
		
    	}
    	return hidden;
}
    
    /**
     * Reads /proc/cpuinfo line by line and keeps the text after the first colon of the last
     * "Features" line. A line "Features : neon vfp" gives " neon vfp", leading space included.
     * Returns an empty string when no such line exists or reading fails, and the finally block
     * always destroys the child process.
     */
    private String getCPUFeatures() {
    	String str = "";
    	Process process = null;
    	try {
            process = java.lang.Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStream is = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            while (true) {
            	String line = reader.readLine();
            	if (line == null) break;
                    
               	if (line.startsWith("Features")) {
               		str = line.substring(line.indexOf(':') + 1);
               	}
            }
            reader.close();
        } catch (Exception e) {
       	} finally {
       		if (process != null) process.destroy();
       	}
       	
       	return str;
    }
    
    /**
     * The plug state is always stored, but nothing is reported once the volume button has been
     * pushed. With muting enabled and the ringer not normal, plugging in reports unmuted (0) and
     * unplugging reports muted (1). A normal ringer reports nothing either way.
     */
    static public final void setHeadsetPluged(boolean val, Context context) {
    	isHeadsetPluged = val;
    	if (isVolumeButtonPushed == false) {
    		final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    		boolean b = audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    		
    		if (mMutedEnable != 0) {
    			if (isHeadsetPluged == true) {
    				if (b == true) {
    					Runtime.DeviceMutedChange(0);
    					mMuted = false;
    				}
    			} else {
    				if (b == true) {
    					Runtime.DeviceMutedChange(1);
    					mMuted = true;
    				}
    			}
    		}
    	}
    }
    
    static public final boolean getHeadsetPluged() {
    	return isHeadsetPluged;
    }
    
    /**
     * A false argument is ignored. A true one latches the flag and, if muting is enabled and
     * currently muted, reports unmuted once.
     */
    static public final void setVolumeButtonPushed(boolean val) {
    	if (val == true) {
    		isVolumeButtonPushed = val;

    		if (mMutedEnable != 0 && mMuted) {
    			Runtime.DeviceMutedChange(0);
    			
    			mMuted = false;
    		}
    	}
    }
    
    public void configurationChanged() {
    	Configuration configuration = mContext.getResources().getConfiguration();
    	
    	addEventConfigChanged(configuration);
    }
    
    public void focusChanged(boolean hasFocus) {
    	// Losing focus is ignored; regaining it rechecks the configuration in case it changed
    	// while unfocused.
    	if (hasFocus == true) {
        	Configuration configuration = mContext.getResources().getConfiguration();
        	
        	addEventConfigChanged(configuration);
    	}
    }
    
    /**
     * Reports a value only when it differs from the stored status and its flag is enabled. The
     * statuses are stored even while disabled, so enabling later never reports a stale change.
     * Because isKeyboardHidden always returns 1, a keyboard report fires only when the stored
     * status is 0, e.g. the first event after the constructor returned early.
     */
    private void addEventConfigChanged(Configuration configuration) {
    	int b = isKeyboardHidden(configuration);
    	int c = isNavigationHidden(configuration);
    	
    	if (mKeyboardHiddenEnable != 0) {
	    	if (mKeyboardHiddenStatus != b) {
	    		Runtime.DeviceKeyboardHiddenChange(b);
	    		
	    	}
    	}
    	if (mNavigationHiddenEnable != 0) {
	    	if (mNavigationHiddenStatus != c) {
	    		Runtime.DeviceNavigationHiddenChange(c);
	    	}
    	}
    	mKeyboardHiddenStatus = b;
    	mNavigationHiddenStatus = c;
    }
    
    public String getCarrierName() {
    	String name = null;
    	
		try {
			name = mTmgr.getNetworkOperatorName();
		}
		catch(Exception err) {
			name = null;
		}
		
		return name;
    }
    
    /**
     * WiMAX is checked first, then mobile. A null mobile NetworkInfo throws inside the try and
     * yields 0.
     */
    public int getCellState() {
    	int b = 0;
    	
    	try {
    		b = 0;
			NetworkInfo info = mConnect.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			if (info != null && info.isConnected()) {
				b = 1;
			} else {
				info = mConnect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (info.isConnected()) {
					b = 1;
				}
			}
    	}
		catch(Exception e) {
		}
    	
    	return b;
    }
    
    /**
     * Concatenates the prefix and the device id from RuntimeUtils with no separator.
     */
    public String getImei() {
		return RuntimeUtils.getDeviceIdPrefix(mContext) + RuntimeUtils.getDeviceId(mContext);
    }
    
    public String getImsi() {
		return RuntimeUtils.getImsi(mTmgr);
    }
    
    public int getKeyboardHiddenState() {
    	return mKeyboardHiddenStatus;
    }
    
    /**
     * Returns 0 whenever the volume button was pushed or a headset is plugged, without touching
     * the audio service. Otherwise returns 1 for silent or vibrate, and the first such call posts
     * a long top-right toast showing the silent-mode icon.
     */
    public int getMutedState() {
    	int result = 0;
    	
    	if (isVolumeButtonPushed == true) {
    		
    	} else if (isHeadsetPluged == true) {
    		
    	} else {
        	try {
    			int ringerMode = mAudio.getRingerMode();
    			
    			if (mMutedDrawFlg == false && ringerMode != AudioManager.RINGER_MODE_NORMAL) {
    				mMutedDrawFlg = true;
    				
    				mHandler.post( new Runnable(){
    					public void run() {
    						ImageView view = new ImageView(mContext);
    						view.setImageResource(android.R.drawable.ic_lock_silent_mode);
    						
    						Toast toast = new Toast(mContext);
    		                toast.setDuration(Toast.LENGTH_LONG);
    		                toast.setView(view);
    		                toast.setGravity(Gravity.RIGHT | Gravity.TOP, 0, 0);
    		                toast.show();
    					}
    				});
    			}
    			
    			result = (ringerMode == AudioManager.RINGER_MODE_NORMAL) ? 0 : 1;
    		}
    		catch(Exception e) {
    		}
    	}
    	
    	return result;
    }
    
    public int getNavigationHiddenState() {
    	return mNavigationHiddenStatus;
    }
		
    public String getPhoneNumber() {
    	String number = null;
    	
		try {
			number = mTmgr.getLine1Number();
		}
		catch(Exception e) {
			number = null;
		}
		
		return number;
    }

    /**
     * Builds "manufacturer;model;;Android;release;ARM;abi;features": eight fields, the third
     * empty, the features field possibly starting with a space. Any exception yields null.
     */
    public String getPlatformInfo() {
    	String str = null;
    	try {
	    	str = Build.MANUFACTURER + ";" + Build.MODEL + ";;" +
	    		  "Android;" + Build.VERSION.RELEASE + ";ARM;" + Build.CPU_ABI + ";" + getCPUFeatures();
    	} catch (Exception e) {
        	str = null;
    	}
    	
		return str;
    }

    public int getRoamingState() {
    	int result = 0;
    	
		try {
			result = mTmgr.isNetworkRoaming() ? 1 : 0;
		}
		catch(Exception e) {
		}
		
		return result;
    }

    /**
     * A null NetworkInfo throws inside the try and yields 0, the same as disconnected.
     */
    public int getWifiState() {
    	int b = 0;
    	
    	try {
    		NetworkInfo info = mConnect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    		if (info.isConnected()) {
    			b = 1;
    		}
    	}
		catch(Exception e) {
		}
    	
    	return b;
    }

    /**
     * Resyncs the stored mute state with the ringer when neither the volume button nor a headset
     * overrides it. A change is reported only while muting is enabled, but mMuted is updated
     * regardless.
     */
    public void resume() {
    	boolean b = mAudio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    	if (isVolumeButtonPushed == false && isHeadsetPluged == false &&
    		b != mMuted) {
    		
    		if (mMutedEnable != 0) {
    			Runtime.DeviceMutedChange(b ? 1 : 0);
    		}
    		
    		mMuted = b;
    	}
    }
    
    /**
     * Each enable setter stores its flag and always returns 0; any nonzero value enables.
     */
    public int setCellEnable(int sw) {
    	mCellEnable = sw;
    	return 0;
    }

    public int setKeyboardHiddenEnable(int sw) {
    	mKeyboardHiddenEnable = sw;
    	return 0;
    }

    public int setMutedEnable(int sw) {
    	mMutedEnable = sw;
    	return 0;
    }

    public int setNavigationHiddenEnable(int sw) {
    	mNavigationHiddenEnable = sw;
    	return 0;
    }

    /**
     * Roaming gating lives in the service-state listener rather than in a field here.
     */
    public int setRoamingEnable(int sw) {
    	mSignalListener.setRoaming(sw);
    	return 0;
    }

    public int setWifiEnable(int sw) {
    	mWifiEnable = sw;
    	return 0;
    }

    /**
     * Unregisters the connectivity receiver and the telephony listener. If the constructor failed
     * before registering, this call throws.
     */
    public void stop() {
    	mContext.unregisterReceiver(mConnectivityReceiver);
    	mTmgr.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
    }
    
}
