/*
 * OK handler for the JavaScript confirm dialog that LoaderChromeClient shows.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmListener implements DialogInterface.OnClickListener {
    private LoaderChromeClient chromeClient;
    private JsResult result;

    JsConfirmListener(final LoaderChromeClient chrome, final JsResult res) {
        this.chromeClient = chrome;
        this.result = res;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Makes the page's confirm() call return true.
        this.result.confirm();
    }
}
