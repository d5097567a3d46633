/*
 * Bridge that BillingActivity exposes to its payment page's JavaScript. The page can close the
 * activity with the current result, request a device token, and report the payment status and id.
 * result must be called before close or a back press for the reported outcome to reach the caller.
 */
package com.galsanix.vividruntime.launcher;

import com.ggee.vividruntime.gg_1265.R;
import com.galsanix.vividruntime.support.TokenFetcher;

class JsObj {
	final BillingActivity activity;
	public JsObj(BillingActivity activity) {
		this.activity = activity;
	}
	public void close() {
		this.activity.finishWithResult();
		
	}
	
	public String getDeviceTokenForPayPal(){
    	try{
    		TokenFetcher tf = new TokenFetcher();
    		// Passes the activity's handler and a waiting message to the fetcher; any failure
    		// reaches the page as an empty string.
    		String token = tf.fetchDeviceToken(this.activity.handler,this.activity.getApplicationContext(),this.activity.getString(R.string.main_wait_message));
    		return token;
    	}catch(Exception e){
    		return "";
    	}
    	
    }
	
	public void result(String status,String paymentId){
		try{
		// A status that is not an integer, such as "ok", throws before any field is set, so
		// paymentDone stays false and back still opens the confirmation dialog.
		this.activity.resultStatus = Integer.parseInt(status);
		this.activity.paymentId = paymentId;
		this.activity.paymentDone = true;
				
		}catch(Exception e ){
			
		}
	}
}
