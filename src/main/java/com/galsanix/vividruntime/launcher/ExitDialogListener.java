/*
 * Dialog click listener that, whichever button is pressed, calls clearCache(true) on the owning
 * activity's jacket view.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {

    private JacketActivity activity;

    ExitDialogListener(final JacketActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.activity.jacketView.clearCache(true);
    }
}
