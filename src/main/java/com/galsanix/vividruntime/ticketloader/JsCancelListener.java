package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Resolves a JavaScript confirm() as false.
 */
final class JsCancelListener implements DialogInterface.OnClickListener {
    private LoaderChromeClient chromeClient;
    private JsResult result;

    JsCancelListener(final LoaderChromeClient chrome, final JsResult res) {
        this.chromeClient = chrome;
        this.result = res;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.result.cancel();
    }
}
