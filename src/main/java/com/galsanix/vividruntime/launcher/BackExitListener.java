package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

/**
 * Quit answer of the back-key dialog: message 6 makes the menu quit (GameHandler to onImageClick).
 */
final class BackExitListener implements DialogInterface.OnClickListener {
    private GameMenuWebView view;

    BackExitListener(GameMenuWebView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The quit goes through the handler, so it runs on the handler's thread after onClick
        // returns. The button index is not read.
        this.view.handler.sendMessage(this.view.handler.obtainMessage(6));
    }
}
