/*
 * Shows a payment page in a WebView and returns its outcome to the caller as an activity result.
 * onCreate posts the access token, the payment id and the common query parameters from the
 * launching intent to the billing URL. The page reports back through the JsObj bridge, which fills
 * resultStatus and paymentId and sets paymentDone. Once payment is done, the back key finishes the
 * activity at once; before that, back opens a confirmation dialog whose Yes button is handled by
 * BillingDialogClickListener.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ggee.vividruntime.gg_1265.R;
import com.galsanix.vividruntime.support.RuntimeUtils;

public class BillingActivity extends Activity {
	final Handler handler = new Handler();
	private WebView webView;
	/**
	 * Set only by JsObj.result; until then, back opens the confirmation dialog instead of
	 * finishing.
	 */
	boolean paymentDone;
	/**
	 * Stays -1 until the page reports a status; it is returned as the "status" extra.
	 */
	int resultStatus;
	String paymentId;
	/**
	 * Set on a fresh back key-down (repeat count 0) and cleared on key-up, so a key-up without a
	 * matching key-down here opens no dialog.
	 */
	private boolean backPressed = false;
	/**
	 * Always reports RESULT_OK, so the outcome is carried only by the status and paymentid extras;
	 * status stays -1 unless the page called JsObj.result.
	 */
	final void finishWithResult() {
		Intent it = new Intent();
		it.putExtra("status",this.resultStatus);
		it.putExtra("paymentid",this.paymentId);
		setResult(RESULT_OK,it);
		finish();
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.paymentDone = false;
		this.resultStatus = -1;
		this.paymentId = "";
		
		this.setContentView(R.layout.billing);
		this.webView = (WebView) this.findViewById(R.id.webview);
		this.webView.clearCache(true);
		PaymentChromeClient wvcc = new PaymentChromeClient(this);
		this.webView.setWebChromeClient(wvcc);
		BillingWebViewClient cwvc = new BillingWebViewClient(this);
		this.webView.setWebViewClient(cwvc);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		this.setProgressBarVisibility(true);
		JsObj jo = new JsObj(this);
		// Exposes JsObj to page scripts under the name vividruntime; JavaScript is enabled above
		// so scripts can reach it.
		this.webView.addJavascriptInterface(jo, "vividruntime");
		
		CookieSyncManager.createInstance(this);
		
		String postString = "";
		String jsurl = "";
		// Any exception here, such as a missing extra, keeps whatever was appended before the
		// failure, and the post below still runs.
		try {
			Intent it = this.getIntent();
			jsurl = it.getStringExtra("billing_url");
			
			CookieManager cm = CookieManager.getInstance();
			cm.setAcceptCookie(true);
			cm.removeExpiredCookie();
			
			
			String aToken = it.getStringExtra("access_token");
			// Parts are joined with & only after non-empty text; for example, token abc and
			// payment id 42 give accessToken=abc&paymentId=42& followed by the common query
			// parameters.
			if(aToken.length()!=0 ){
				postString += "accessToken="+aToken;
			}
			String paymentid = it.getStringExtra("payment_id");
			if(paymentid.length()!=0) {
				if(postString.length()!=0) {
					postString += "&";
				}
				// Kept as the default result, so the caller gets this payment id even if the page
				// never reports one.
				this.paymentId =paymentid;
				postString += "paymentId="+paymentid;
			}
		
			if(postString.length()!=0) {
				postString += "&";
			}
			postString += RuntimeUtils.getQueryParams();
		} catch (Exception e) {
			// 処理なし
		}
		
		// Sends the form body as a POST, encoding the string in the platform default charset.
		this.webView.postUrl(jsurl, postString.getBytes());
	
	}
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
			this.backPressed = true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		{
			@SuppressWarnings("unused")
			String keyLog = "onKeyUp:"+keyCode + " " + event;
		}
		// Back is always consumed here, so default handling never finishes the activity; leaving
		// by back happens only through finishWithResult or the confirmation dialog.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (this.paymentDone) {
				this.finishWithResult();
			} else {
				if (this.backPressed) {
					this.backPressed = false;
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					RuntimeUtils.installKeyListener(dialog);
					dialog.setMessage(R.string.billing_finish_message);
					dialog.setPositiveButton(getString(R.string.Main_Yes), new BillingDialogClickListener(this));
					dialog.setNegativeButton(getString(R.string.Main_No), null);
					// Not cancelable, so the user must choose Yes or No.
					dialog.setCancelable(false);
					dialog.show();
				}
			}
			return true;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * A page failed to load: the progress bars stop. The result stays as it was.
	 */
	void stopProgress() {
		this.setProgressBarVisibility(false);
		this.setProgressBarIndeterminateVisibility(false);
	}
	@Override
	public void onPause() {
		
		super.onPause();
	}

}
