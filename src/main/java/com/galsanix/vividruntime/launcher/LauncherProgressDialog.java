package com.galsanix.vividruntime.launcher;

import android.app.ProgressDialog;
import android.content.Context;

final class LauncherProgressDialog extends ProgressDialog {	
	private LauncherDialogHelper host;
	
	LauncherProgressDialog(LauncherDialogHelper host, Context context){
		super(context);
		this.host = host;
	}
	
	@Override
	public final boolean onSearchRequested() {
		return false;
	}
}
