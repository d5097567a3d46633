package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * The long-press back menu of MovieActivity. Rows follow MovieMenuAdapter: 0 ends the game,
 * 1 closes the menu (the movie resumes when the window gets focus back), 2 ends the movie and
 * asks the launcher to open the market.
 */
final class MovieDialogListener implements DialogInterface.OnClickListener {
	private MovieActivity activity;

	MovieDialogListener(MovieActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Both are reset for every row, so a later long press of back can open the menu again.
		activity.dialog = null;
		activity.longPressHandled = false;
		switch (which) {
			case 0:
				activity.finishWithResult(true);
				break;
			// This sets its own result instead of calling finishWithResult; the launcher reads
			// movie_launch_market from it.
			case 2:
				Intent intent = new Intent();
				intent.putExtra("movie_launch_market", true);
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
				break;
			default:
				break;
		}
	}
}
