/*
 * The methods are called from the page's script, and most of them just send a fixed message code
 * to the handler. Only the handler decides what each code does. Two methods return values instead:
 * the loader's state and a device token.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.Context;
import android.os.Handler;

import com.galsanix.vividruntime.support.TokenFetcher;
import com.ggee.vividruntime.gg_1265.R;

// WebView の JavaScript から呼ばれ、メッセージコードを mHandler に送る
class VIVIDRuntimeJsObj {
    private Handler mHandler;
    private Context mContext;


    public VIVIDRuntimeJsObj(Handler appHandler, Context context) {
        mHandler = appHandler;
        mContext = context;
    }

    /**
     * action is parsed as an integer, and 1, 2 and 3 send 60, 61 and 62 with data as the message
     * object. For example, "2" sends 61. Non-numeric or other values send nothing.
     */
    public void ticket_updateUserInfo(String action, String data) {
        int req = 0;
        try {
            req = Integer.parseInt(action);
        } catch (Exception e) {
        }
        switch (req) {
            case 1:
                mHandler.sendMessage(mHandler.obtainMessage(60, data));
                return;
            case 2:
                mHandler.sendMessage(mHandler.obtainMessage(61, data));
                return;
            case 3:
                mHandler.sendMessage(mHandler.obtainMessage(62, data));
                return;
        }
    }

    public int ticket_getDownloadApplicationGetLastErrorCode() {
        // mContext must be a TicketLoader, or the cast throws.
        return ((TicketLoader)mContext).getState();
    }

    public void ticket_downloadRpk() {
        mHandler.sendMessage(mHandler.obtainMessage(30, null));
    }

    public void ticket_launchGame() {
        mHandler.sendMessage(mHandler.obtainMessage(10, null));
    }

    public void ticket_launchBrowser(String url) {
        mHandler.sendMessage(mHandler.obtainMessage(24, url));
    }

    public void ticket_showGameMenu() {
        mHandler.sendMessage(mHandler.obtainMessage(23, null));
    }

    public void ticket_showGamecenterWeb() {
        mHandler.sendMessage(mHandler.obtainMessage(22, null));
    }

    public void ticket_accountSetting() {
        mHandler.sendMessage(mHandler.obtainMessage(21, null));
    }

    public void ticket_reTrialApp() {
        // -1 and -1 go in arg1 and arg2, unlike ticket_playTrialApp, which passes the caller's x
        // and y.
        mHandler.sendMessage(mHandler.obtainMessage(70,-1,-1, null));
    }

    public void ticket_playTrialApp(int x, int y) {
        mHandler.sendMessage(mHandler.obtainMessage(70,x,y, null));
    }

    public void ticket_versionCheck() {
        mHandler.sendMessage(mHandler.obtainMessage(52, null));
    }

    public void ticket_deleteGame() {
        mHandler.sendMessage(mHandler.obtainMessage(54, null));
    }

    public void ticket_finish() {
        mHandler.sendMessage(mHandler.obtainMessage(90, null));
    }

	/**
	 * If TokenFetcher throws, the exception is caught and an empty string is returned.
	 */
	public String ticket_getDeviceTokenForPayPal() {
		String deviceToken = "";
		try{
			TokenFetcher tokenFetcher = new TokenFetcher();
			deviceToken = tokenFetcher.fetchDeviceToken(mHandler,mContext,mContext.getString(R.string.main_wait_message));
		}catch(Exception e){
		}
		return deviceToken;
	}
}
