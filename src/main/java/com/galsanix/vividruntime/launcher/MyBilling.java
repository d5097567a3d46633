/*
 * Runs a purchase flow that blocks the calling thread. start posts to a Handler that launches
 * BillingActivity, then waits on mArg until result(), a launch failure or stop() completes it. If
 * the view is then hidden, it waits again on mArgView until focusChanged(true), a 500 ms timer or
 * stop(), and maps the returned status to a return code. getUserId returns a cached user number
 * from secure preferences, or fetches one over HTTP and stores it.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieSyncManager;

import com.galsanix.vividruntime.support.BillingResultWaiter;
import com.galsanix.vividruntime.support.CookieHelper;
import com.galsanix.vividruntime.support.RuntimeUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

class MyBilling {
	private final String mUserIdKey = "userid";
	private final String mUserIdSecret = "CHANGE_ME_SECRET";
	Activity mAct;
	Context mContext;
	private View mView;

	public MyBilling(Activity act, Context context, View view) {
		mAct = act;
		mContext = context;
		mView = view;
	}

	/**
	 * The only type values start accepts.
	 */
	private static final int BILLING_START_TYPE_COIN = 0;
	private static final int BILLING_START_TYPE_ITEM_PURCHAS = 1;

	/**
	 * Values BillingActivity returns in the "status" extra.
	 */
	private static final int BILLING_STATUS_SUCCESS = 0;
	private static final int BILLING_STATUS_E_CERTIFICATION = 1;
	private static final int BILLING_STATUS_E_CANCEL = 2;
	private static final int BILLING_STATUS_E_SYSTEM = 99;

	/**
	 * Set only by stop() and never cleared here, so after stop() start skips the wait for the
	 * view.
	 */
	private boolean mStop = false;
	private BillingResultWaiter mArg = null;
	BillingResultWaiter mArgView = null;

	private int mStatus = -1;
	private String mPaymentId = "";

	private int mBillingPageType = BILLING_START_TYPE_COIN;
	private String mAccessToken = "";
	private String mCookieURL = "";

	final static private int HANDLER_TYPE_BILLING_ACTIVITY_START = 0; // ビリングActivityを起動します。

	/**
	 * Bound to the looper of the thread that constructs MyBilling; startWebView runs there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case HANDLER_TYPE_BILLING_ACTIVITY_START:
				startWebView();
				break;
			default:
			}
		}
	};

	/**
	 * BillingActivityを起動します。
	 */
	final void startWebView() {
		try {
			Intent intent = new Intent(mContext, BillingActivity.class);
			String url = "";

			// Only the coin page gets cookies from mCookieURL applied to its path; start rejects
			// other types, so url is never left empty.
			switch (mBillingPageType) {
			case BILLING_START_TYPE_COIN:
				url = "https://ap.service.example/app/1.0.0/view/coin/purchaseTop.html";
				CookieHelper.applyCookies("https://ap.service.example/app/1.0.0/view/", mCookieURL);
				break;
			case BILLING_START_TYPE_ITEM_PURCHAS:
				url = "https://store.service.example/game/1.0.0/view/item/purchaseConfirm.html";
				break;
			}

			intent.putExtra("billing_url", url);
			intent.putExtra("access_token", mAccessToken);
			intent.putExtra("payment_id", mPaymentId);

			mAct.startActivityForResult(intent, 65538);
		} catch (Exception e) {
			// A launch failure completes the wait with false, so start does not block forever.
			if (mArg != null) {
				mArg.setResult(false);
			}
		}
	}

	/**
	 * Regaining focus ends the second wait in start.
	 */
	public void focusChanged(boolean hasFocus) {
		if (hasFocus) {
			if (mArgView != null) {
				mArgView.setResult(false);
			}
		}
	}

	/**
	 * ユーザIDを取得します。保存されていない場合はサーバから取得して保存します。
	 */
	public String getUserId() {
		String userID = "";
		try {
			userID = RuntimeUtils.readSecurePref(mContext, mUserIdKey, mUserIdSecret);
			// An empty value means no user id is stored yet.
			if (userID.length() == 0) {
				// CookieSyncManagerが未作成の場合は作成します。
				try {
					// getInstance throws if no instance exists yet, and the catch creates one.
					CookieSyncManager.getInstance();
				} catch (Exception e) {
					CookieSyncManager.createInstance(mContext);
				}
				CookieHelper.applyCookies("https://ap.service.example/app/1.0.0/api/", mCookieURL);

				MyHttp httpConn = new MyHttp(0);
				httpConn.setUserPtr(-1);
				httpConn.setContext(mContext);
				httpConn.init("https://ap.service.example/app/1.0.0/api/user.getUserNo", 0, 2, 0);
				httpConn.connectRun();
				int responseCode = httpConn.getResponseCode();
				// Any non-2xx code (e.g. 404/100 = 4) returns "" without storing anything, so the
				// next call tries again.
				if (responseCode / 100 != 2) {
					return "";
				}

				byte[] body = httpConn.getBody();
				String jsondata = new String(body, "UTF-8");
				JSONObject job = new JSONObject(jsondata);
				// getString throws if a key is missing, and the outer catch then returns "".
				String stat = job.getString("stat");
				String userNo = job.getString("userNo");

				if (!stat.equals("ok")) {
					return "";
				}
				if (userNo.length() == 0) {
					return "";
				}

				// Stored only after stat is "ok" and userNo is non-empty.
				userID = userNo;
				RuntimeUtils.writeSecurePref(mContext, mUserIdKey, userID, mUserIdSecret);
			}
		} catch (Exception e) {
			return "";
		}
		// ユーザIDを取得しました。
		return userID;
	}

	/**
	 * BillingActivityからのResult処理をセットします。
	 */
	public void result(int resultCode, Intent it) {
		try {
			// 処理がキャンセルされた場合
			if (resultCode != Activity.RESULT_OK) {
				if (mArg != null) {
					mArg.setResult(false);
				}
				return;
			}

			// A missing status stays -1, which start maps to -18.
			mStatus = it.getIntExtra("status", -1);
			mPaymentId = it.getStringExtra("paymentid");

			// 処理が成功しました。
			if (mArg != null) {
				mArg.setResult(true);
			}
		} catch (Exception e) {
		}
	}

	public void setCookieURL(String url) {
		mCookieURL = url;
	}

	/**
	 * パラメータでWebViewを起動し、結果を待ちます。
	 * 
	 * @param type
	 *            (0)コイン購入用 (1)アイテム購入用
	 * @param accessToken
	 *            アクセストークン
	 * @param paymentId
	 *            支払いID
	 * @return 成功時 0、エラーの場合は負の値
	 */
	public int start(int type, String accessToken, String paymentId) {
		// Reset so values from an earlier call do not carry over.
		mStatus = -1;
		mPaymentId = "";
		int r = 0;

		if (Build.VERSION.SDK_INT <= 4) {
			return -27;
		}

		if (type != BILLING_START_TYPE_COIN && type != BILLING_START_TYPE_ITEM_PURCHAS) {
			return -17; // typeが範囲外。
		}

		// A non-null mArg means a call is in progress, so this call returns -8.
		if (mArg != null) {
			return -8;
		}

		mArg = new BillingResultWaiter();

		// 起動用にアクティビティを起動します。
		{
			mBillingPageType = type;
			mAccessToken = accessToken;
			mPaymentId = paymentId;
			// Launching is posted because start blocks: it must run on a thread other than
			// mHandler's, or the launch never happens.
			Message m = mHandler.obtainMessage(HANDLER_TYPE_BILLING_ACTIVITY_START, null);
			mHandler.sendMessage(m);
		}

		boolean b = mArg.waitForResult();
		// Cleared so later calls pass the -8 check.
		mArg = null;

		try {
			// Viewが不可視の場合は有限時間待ってから中断を実行するTimerTaskを設定する(isShown()はコールバックを受けられない)
			if (!mStop && !mView.isShown()) {
				// 0.5秒待って強制連絡断Timerをスタート
				new Timer(true).schedule(new TimerTask() {
					@Override
					public void run() {
						if (mArgView != null) {
							mArgView.setResult(false);
						}
					}

				}, 500);

				mArgView = new BillingResultWaiter();

				// View復帰待ち
				mArgView.waitForResult();
				mArgView = null;
			}

		} catch (Exception e) {
		}

		// キャンセルの場合
		if (b == false) {
			// A false result (cancel, launch failure or stop) overrides any status with cancel.
			mStatus = BILLING_STATUS_E_CANCEL;
		}
		// Maps 0→0, 1→-1, 2→-29, 99→-18; any other value, including the default -1, →-18.
		switch (mStatus) {
		case BILLING_STATUS_SUCCESS:
			r = mStatus;
			break;
		case BILLING_STATUS_E_CERTIFICATION:
			r = -1;
			break;
		case BILLING_STATUS_E_CANCEL:
			r = -29;
			break;
		case BILLING_STATUS_E_SYSTEM:
			r = -18;
			break;
		default:
			r = -18;
			break;
		}
		return r;
	}

	/**
	 * 処理を中断します。
	 */
	public void stop() {
		// Releases both waits so a blocked start returns, with -29.
		mStop = true;
		if (mArg != null) {
			mArg.setResult(false);
		}
		if (mArgView != null) {
			mArgView.setResult(false);
		}
	}
}
