package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsanix.vividruntime.support.RuntimeUtils;

/**
 * Drives the jacket view's progress spinner and shows the local error page when a page fails.
 */
class JacketWebViewClient extends WebViewClient {
    private JacketView mJacketView;
    private Context mContext;

    public JacketWebViewClient(final JacketView jacketView, final Context context) {
        this.mJacketView = jacketView;
        this.mContext = context;
    }

    @Override
    public void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
        this.mJacketView.onStartProgress();
    }

    @Override
    public void onPageFinished(final WebView webView, final String url) {
        // Also called when the error page finishes, so the spinner stops after that page has
        // loaded.
        this.mJacketView.stopWaitingProgress();
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode,
            final String description, final String failingUrl) {
        // The flag is set before the local error page starts loading.
        this.mJacketView.setReceivedError(true);
        view.loadUrl(RuntimeUtils.localizeUrl(this.mContext, JacketView.URL_ERROR));
    }

    @Override
    public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
        // the jacket pages are posted: resend the form data without asking
        resend.sendToTarget();
    }
}
