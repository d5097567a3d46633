package com.galsanix.vividruntime.launcher;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

/**
 * Reports roaming changes to Runtime.DeviceRoamingChange while the switch given through
 * setRoaming is nonzero. The last roaming state is kept even while reports are off, so only a
 * real change is reported.
 */
class ServiceStateListener extends PhoneStateListener {
	private int mRoamingEnable = 0;
	/**
	 * -1 matches neither 0 nor 1, so the first state seen is reported if reports are on.
	 */
	private int mRoaming = -1;

	public void setRoaming(int sw) {
		mRoamingEnable = sw;
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		int roaming = serviceState.getRoaming() ? 1 : 0;
		if (mRoamingEnable != 0 && roaming != mRoaming) {
			Runtime.DeviceRoamingChange(roaming);
		}
		// Updated even while reports are off, so turning them on reports only later changes.
		mRoaming = roaming;
	}
}
