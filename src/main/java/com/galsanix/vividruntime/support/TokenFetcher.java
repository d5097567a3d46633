package com.galsanix.vividruntime.support;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Fetches the device token that the payment page asks for (PayPal). The token itself comes from
 * the outside payment service, through requestToken.
 */
public final class TokenFetcher {

	/**
	 * Shows the wait message on the handler's thread, asks for the token and returns it, or an
	 * empty string when there is none.
	 */
	public String fetchDeviceToken(Handler handler, final Context context, final String waitMessage) {
		// The toast is posted to the handler's thread. The post does not wait, so the token
		// request starts at once.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, waitMessage, Toast.LENGTH_SHORT).show();
			}
		});
		String token = requestToken(context);
		// A null from requestToken becomes empty, so callers never see null.
		return token == null ? "" : token;
	}

	/**
	 * The call to the outside payment service. This build links no payment library: this method
	 * stands in for it and has no token (null).
	 */
	String requestToken(Context context) {
		return null;
	}
}
