/*
 * OK handler for the JavaScript alert dialog that LoaderChromeClient shows.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertListener implements DialogInterface.OnClickListener {
    private LoaderChromeClient chromeClient;
    private JsResult result;

    JsAlertListener(final LoaderChromeClient chrome, final JsResult res) {
        this.chromeClient = chrome;
        this.result = res;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Resolving the result lets the page's blocked alert() call return.
        this.result.confirm();
    }
}
