package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;

import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

/**
 * Shows the "not signed in" popup once; its button clears the Jacket's popup flag.
 */
final class LoginErrorPopupTask implements Runnable {
    Jacket jacket;

    LoginErrorPopupTask(final Jacket jacket) {
        this.jacket = jacket;
        // set at once, so a second request posted before this one runs shows nothing
        this.jacket.mIsPopupDisplayed = true;
    }

    @Override
    public final void run() {
        // If building or showing the dialog throws, the flag is cleared so a later request can
        // show the popup again.
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.jacket.getContext());
            RuntimeUtils.installKeyListener(dialog);
            dialog.setCancelable(false);
            dialog.setMessage(this.jacket.getContext().getString(R.string.jacket_login_error));
            // This is the only way out of the dialog; PopupDismissListener gets this task so the
            // flag can be cleared.
            dialog.setPositiveButton(this.jacket.getContext().getString(R.string.ok),
                    new PopupDismissListener(this));
            dialog.show();
        } catch (Exception e) {
            this.jacket.mIsPopupDisplayed = false;
        }
    }
}
