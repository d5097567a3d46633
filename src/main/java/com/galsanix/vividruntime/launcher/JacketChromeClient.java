/*
 * WebChromeClient for the jacket view that shows JavaScript alert and confirm boxes as native
 * AlertDialogs and toggles the view's progress bar as a page loads. Each dialog button and each
 * cancellation hands the JsResult to one of the Js dialog listener classes.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class JacketChromeClient extends WebChromeClient {
    private JacketView view;

    JacketChromeClient(final JacketView jview) {
        super();
        this.view = jview;
    }

    @Override
    public final boolean onJsAlert(final WebView webView, final String url,
            final String message, final JsResult result) {
        // The view's context must be an Activity, since the cast throws otherwise.
        new AlertDialog.Builder((Activity) this.view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new JsPromptConfirmListener(this, result))
                .setOnCancelListener(new JsDialogCancelListener(this, result))
                .create().show();
        // Returning true tells WebView this client shows the dialog itself, so no default box
        // appears and the page waits on the JsResult.
        return true;
    }

    @Override
    public final boolean onJsConfirm(final WebView webView, final String url,
            final String message, final JsResult result) {
        // The cancel button and cancelling the dialog both go to a JsDialogCancelListener, so they
        // are handled the same way.
        new AlertDialog.Builder((Activity) this.view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new JsDialogConfirmListener(this, result))
                .setNegativeButton(android.R.string.cancel,
                        new JsDialogCancelListener(this, result))
                .setOnCancelListener(new JsDialogCancelListener(this, result)).create()
                .show();
        return true;
    }

    @Override
    public final void onProgressChanged(final WebView webView, final int amount) {
        // Any exception from the progress bar is ignored so progress callbacks never fail.
        try {
            if (this.view.mProgressBar != null) {
                // Progress above 36 hides the bar: at 36 it stays visible, at 37 it is hidden.
                if (amount > 36) {
                    this.view.mProgressBar.setVisibility(View.GONE);
                } else {
                    this.view.mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        } catch (final Exception e) {
        }
    }
}
