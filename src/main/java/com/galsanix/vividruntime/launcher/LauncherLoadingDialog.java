/*
 * A progress dialog for the launcher handler that turns down search requests while it is shown.
 */
package com.galsanix.vividruntime.launcher;

import android.app.ProgressDialog;
import android.content.Context;

final class LauncherLoadingDialog extends ProgressDialog {
	private LauncherHandler host;
	
	LauncherLoadingDialog(LauncherHandler host, Context context){
		super(context);
		this.host = host;
	}
	
	@Override
	public final boolean onSearchRequested() {
		return false;
	}
}
