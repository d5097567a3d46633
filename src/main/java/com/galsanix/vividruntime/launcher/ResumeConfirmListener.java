package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The user agreed to leave this menu for the new intent: it is started and this process ends.
 */
final class ResumeConfirmListener implements DialogInterface.OnClickListener {
    private GameMenuActivity activity;
    private Intent intent;

    ResumeConfirmListener(GameMenuActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Finished before the new start so the menu is not kept. A failed start is ignored.
        this.activity.finish();
        try {
            this.activity.startActivity(this.intent);
        } catch (Exception ex) {
        }
        // The whole process ends even when startActivity failed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
