package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

/**
 * The user declined the new intent: the dialog closes and this menu stays.
 */
final class ResumeCancelListener implements DialogInterface.OnClickListener {
    private GameMenuActivity activity;

    ResumeCancelListener(GameMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the dialog closes; the menu activity stays as it was.
        dialog.dismiss();
    }
}
