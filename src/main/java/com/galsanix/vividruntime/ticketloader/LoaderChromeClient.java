/*
 * Web chrome client for the loader's WebView. It replaces the page's alert() and confirm() boxes
 * with native dialogs, and it mirrors load progress onto the loader's horizontal bar and spinner.
 * Each dialog listener resolves the same JsResult, so every way out of a dialog ends the blocked
 * script call.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class LoaderChromeClient extends WebChromeClient {
    private TicketLoader loader;

    LoaderChromeClient(final TicketLoader loader) {
        this.loader = loader;
    }

    // alter表示をオーバーライド
    public final boolean onJsAlert(WebView view, String url, String message,
            JsResult result) {
        // The cancel listener covers the back key, so the alert's result is resolved even when OK
        // is never pressed.
        new AlertDialog.Builder(this.loader.activity).setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new JsAlertListener(this, result))
                .setOnCancelListener(new JsCancelListener(this, result)).create().show();
        // Returning true tells the WebView that this client shows the dialog and will resolve the
        // result itself.
        return true;
    }

    // Confirm表示をオーバーライド
    public final boolean onJsConfirm(final WebView view, final String url,
            final String message, final JsResult result) {
        // The back key and a touch outside resolve the result as the cancel button does.
        new AlertDialog.Builder(this.loader.activity).setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new JsConfirmListener(this, result))
                .setNegativeButton(android.R.string.cancel,
                        new JsCancelListener(this, result))
                .setOnCancelListener(new JsCancelListener(this, result)).create().show();

        return true;
    }

    // プログレスバー表示をオーバーライド
    public final void onProgressChanged(final WebView view,
            final int progress) {
        // Exactly 100 means loading has finished and hides both indicators; any other value, such
        // as 40, shows them with the bar set to 40.
        if (progress == 100) {
            // プログレスを消す
            this.loader.horizontalProgress.setVisibility(View.GONE);
            this.loader.spinner.setVisibility(View.GONE);
        } else {
            // プログレスを表示
            this.loader.horizontalProgress.setVisibility(View.VISIBLE);
            this.loader.horizontalProgress.setProgress(progress);
            this.loader.spinner.setVisibility(View.VISIBLE);
        }
    }
}
