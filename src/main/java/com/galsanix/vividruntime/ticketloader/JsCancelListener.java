package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Resolves a JavaScript confirm() as false, and ends an alert() or confirm() closed by the back key
 * or a touch outside.
 */
final class JsCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private LoaderChromeClient chromeClient;
    private JsResult result;

    JsCancelListener(final LoaderChromeClient chrome, final JsResult res) {
        this.chromeClient = chrome;
        this.result = res;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.result.cancel();
    }

    public final void onCancel(DialogInterface dialog) {
        this.result.cancel();
    }
}
