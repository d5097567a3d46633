package com.galsanix.vividruntime.launcher;

import android.app.ProgressDialog;
import android.content.Context;

final class LauncherLoadingDialog extends ProgressDialog {
	private LauncherDialogHelper host;
	
	LauncherLoadingDialog(LauncherDialogHelper host, Context context){
		super(context);
		this.host = host;
	}
	
	@Override
	public final boolean onSearchRequested() {
		return false;
	}
}
