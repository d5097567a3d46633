/*
 * A WebViewClient for the ticket pages. It sends links that are not http or file to outside apps.
 * It shows the banner only on menu.html and saves a cookie value when a page starts. It swaps in a
 * local error page on the first load error, and clears history whenever a file page finishes.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galsanix.vividruntime.launcher.Jacket;
import com.galsanix.vividruntime.support.CookieHelper;
import com.galsanix.vividruntime.support.RuntimeUtils;

final class TicketWebViewClient extends WebViewClient {    	
	public TicketWebViewClient(Context context, TextView banner, Jacket jacket){
		this.context = context;
		this.banner = banner;
		this.jacket = jacket;
		errorShown = false;
	}
	
	private Context context;
	private boolean errorShown;
	private TextView banner;
	private Jacket jacket;
	
	/**
	 * errorShown is set by the first load error and never reset by this class.
	 */
	public final boolean getErrorShown() { return errorShown; }
	
	@Override
	public final boolean shouldOverrideUrlLoading (WebView view, String url){
		// "https" also starts with "http", so it stays in the WebView. Any other scheme, for
		// example "market:", goes out in an ACTION_VIEW intent.
		if(!url.startsWith("http") && !url.startsWith("file")){
			try{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(i);
			}catch(Exception e){
			}
			// Returns true even when starting the activity fails, so the WebView never tries to
			// load that URL.
			return true;
		}else{
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		if(banner != null){
			// The banner is 60 px tall on menu.html and 0 elsewhere. drawBanner is called only
			// when the jacket's state must change.
			if(url.endsWith("/menu.html")){
				banner.setHeight(60);
				if(jacket != null && ! jacket.isDrawBanner())
					jacket.drawBanner(true);
			}else{
				banner.setHeight(0);
				if(jacket != null && jacket.isDrawBanner())
					jacket.drawBanner(false);
			}
		}
		
		// The cookie value is read only when the page URL has cookies. An empty value is not
		// saved, and a null value throws and is caught.
		String cookie = CookieManager.getInstance().getCookie(url);
		if(cookie != null){
			String ret = CookieHelper.getCookieValue("https://service.example/app/gs/1.0.0/", url);
			CookieSyncManager.getInstance().sync();
			try{
				if(ret.length() != 0){
					RuntimeUtils.writeSecurePref(this.context,"local_lsik" , ret , "nvme0oda4tyu3gjs");
				}
			}catch(Exception e){
			}
		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The first error loads the localized error page. Later errors show plain text, so a
		// failing error page cannot cause a loop of reloads.
		if(! errorShown){
			String url = "file:///android_asset/webview/%locale%/view/error.html";
			url = TicketLoaderUtils.replaceLocale(context,url);
			view.loadUrl(url);
		}else{
			view.loadData("ERROR: Please back key","text/plain", "utf8");
		}
		errorShown = true;
	}

	@Override
	public final void onFormResubmission(WebView view, Message dontResend, Message resend){
		// Form resubmission is always accepted without asking the user.
		resend.sendToTarget();
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		// Clearing history on each local page means the back key cannot return to pages opened
		// before it.
		if (url.startsWith("file")) {
			view.clearHistory();
		}
	}

}
