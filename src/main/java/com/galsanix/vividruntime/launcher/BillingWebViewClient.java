/*
 * Handles load errors in the BillingActivity WebView. Before the payment is done it shows a
 * localized error page from the app assets, and after it a plain text message. In both cases it
 * then stops the activity's progress display. Form resubmissions are always sent again.
 */
package com.galsanix.vividruntime.launcher;

import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsanix.vividruntime.support.RuntimeUtils;

final class BillingWebViewClient extends WebViewClient {
    private BillingActivity activity;

    public BillingWebViewClient(BillingActivity parent) {
        this.activity = parent;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        if(!activity.paymentDone){
            view.loadUrl(RuntimeUtils.localizeUrl(view.getContext(), "file:///android_asset/billing/%locale%/view/error.html"));
        }else{
            view.loadData("ERROR: Please back key", "text/plain","utf8");
        }
        activity.stopProgress();
    }

    @Override
    public final void onFormResubmission (WebView view, Message dontResend, Message resend) {
        // Sending the resend message posts the form again without asking the user.
        resend.sendToTarget();
    }
}
