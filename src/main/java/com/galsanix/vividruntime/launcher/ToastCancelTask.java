/*
 * Runnable that cancels the toast given at construction, hiding it if it is showing or stopping it
 * from showing if it is still queued.
 */
package com.galsanix.vividruntime.launcher;

import android.widget.Toast;

final class ToastCancelTask implements Runnable {

    private BlankToastRunnable owner;
    private Toast toast;

    ToastCancelTask(final BlankToastRunnable owner, final Toast toast) {
        this.owner = owner;
        this.toast = toast;
    }

    @Override
    public final void run() {
        this.toast.cancel();
    }
}
