/*
 * Runs when the trial period ends. It shows a toast with the trial-finished text, then starts the
 * TicketLoader activity of this package for a result, with the start page "trialpage_timeout".
 */
package com.galsanix.vividruntime.launcher;

import android.content.Intent;
import android.widget.Toast;

import com.ggee.vividruntime.gg_1265.R;

//トライアル終了時の処理
final class TrialTimeoutHandler implements TrialFinishCallback {
	private Launcher launcher;
	
	TrialTimeoutHandler(Launcher launcher){
		this.launcher = launcher;
	}
	
	@Override
	public final void onTrialFinish() {
		try {
			// This is in its own try block, so if the toast fails the ticket loader is still
			// started below.
			Toast.makeText(launcher.getApplicationContext(),launcher.getApplicationContext().getString(R.string.trial_finish_announce), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
		try{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// The class is named by its string, so the intent targets TicketLoader inside this
			// package.
			intent.setClassName(launcher.getApplicationContext().getPackageName(), "com.galsanix.vividruntime.ticketloader.TicketLoader");
			intent.putExtra("startpage", "trialpage_timeout");
			launcher.startActivityForResult(intent, 65540);
		}catch(Exception e){
		}
	}
}
