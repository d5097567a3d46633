/*
 * A progress dialog built for a launcher handler that blocks the search key while it is open.
 */
package com.galsanix.vividruntime.launcher;

import android.app.ProgressDialog;
import android.content.Context;

final class LauncherProgressDialog extends ProgressDialog {	
	private LauncherHandler host;
	
	LauncherProgressDialog(LauncherHandler host, Context context){
		super(context);
		this.host = host;
	}
	
	@Override
	public final boolean onSearchRequested() {
		return false;
	}
}
