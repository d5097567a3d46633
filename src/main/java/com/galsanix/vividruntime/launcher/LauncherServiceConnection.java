/*
 * The service connection the launcher binds with. Both callbacks ignore their arguments and do
 * nothing, so connecting or disconnecting changes no launcher state.
 */
package com.galsanix.vividruntime.launcher;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LauncherServiceConnection implements ServiceConnection {
	private Launcher launcher;
	
	LauncherServiceConnection(Launcher launcher){
		this.launcher = launcher;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
	}
}
