/*
 * Trial-end callback that shows a long toast, then starts the TicketLoader activity in the same
 * package on its trialpage_timeout page. It asks for a result with request code 65540, and a
 * failure to start the activity is ignored.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Intent;
import android.widget.Toast;

import com.ggee.vividruntime.gg_1265.R;

final class TrialFinishListener implements TrialFinishCallback
	{
	private Launcher launcher;
	
	TrialFinishListener(Launcher launcher)
		{
		this.launcher = launcher;
		}
	
	@Override
	public final void onTrialFinish()
		{
		Toast.makeText(this.launcher.getApplicationContext(), this.launcher.getApplicationContext().getString(R.string.trial_finish_announce), Toast.LENGTH_LONG).show();
		try
			{
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.setClassName(this.launcher.getApplicationContext().getPackageName(), "com.galsanix.vividruntime.ticketloader.TicketLoader");
			intent.putExtra("startpage", "trialpage_timeout");
			this.launcher.startActivityForResult(intent, 65540);
			}
		catch (Exception e) { }
		}
	}
