/*
 * Dialog click listener that, on any button, sets the jacket's mIsPopupDisplayed flag to false, so
 * it no longer reports a popup as displayed.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

final class PopupDismissListener implements DialogInterface.OnClickListener {

    private LoginErrorPopupTask owner;

    PopupDismissListener(final LoginErrorPopupTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.owner.jacket.mIsPopupDisplayed = false;
    }
}
