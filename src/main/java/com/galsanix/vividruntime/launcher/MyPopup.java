/*
 * Shows one modal popup for a caller thread and reports how it was closed. setPropertycv stores
 * the mode, caption and prompt, and show() then posts a message to mHandler. The handler builds
 * and shows the dialog on the thread that created this object, while show() waits on a
 * BillingResultWaiter. A button press releases that wait with true; cancelDialog or init release
 * it with false. Button handlers write the answer to mText, which is read back through getText,
 * and LockObject keeps building, cancelling and destroy's reset from interleaving.
 */
package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galsanix.vividruntime.support.BillingResultWaiter;
import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

public class MyPopup {
	/**
	 * Codes for messages posted to mHandler: SHOW builds the dialog and CANCEL dismisses it.
	 */
	private static final int POPUP_PARAM_SHOW    = 0;
	private static final int POPUP_PARAM_CANCEL  = 1;

	/**
	 * Type codes accepted by setPropertycv; any other type is ignored.
	 */
	private static final int PARAM_TYPE_PROMPT   = 0;
	private static final int PARAM_TYPE_CAPTION  = 1;
	private static final int PARAM_TYPE_MODE     = 2;

	/**
	 * Dialog modes chosen by setPropertycv; init sets mMode to -1, meaning no mode, and showDialog
	 * then shows nothing.
	 */
	private static final int MODE_MESSAGE  = 0;
	private static final int MODE_PROGRESS = 1;
	private static final int MODE_RADIO    = 2;
	private static final int MODE_YESNO    = 3;
	private static final int MODE_MAIL     = 4;

	/**
	 * Non-null from the time a dialog is built until it is closed; show refuses to start another
	 * while it stays set.
	 */
	AlertDialog mDlg = null;
	Context mContext;
	String mPrompt;
	private String mCaption;
	/**
	 * Answer of the last dialog: "0" or "1" for yes/no, or the chosen item for radio and mail.
	 */
	String mText;
	private int mMode;
	String[] mRadioDatas;
	/**
	 * Set only by a button press and cleared by init, so getText returns null until a button has
	 * been pressed.
	 */
	boolean mStatus;
	Object LockObject = new Object();
	/**
	 * Intent started when OK is pressed; only the versioncheck and reinstall presets set it.
	 */
	Intent mFinishIt = null;
    /**
     * Waiter that the caller of show() blocks on; non-null while a show is in progress.
     */
    BillingResultWaiter mArg = null;


	public MyPopup(Context context, View view) {
		mContext = context;
		// Starts in the reset state with no mode, so properties must be set before show.
		init();
	}

	//ダイアログの表示
	final int showDialog(){
		//初期状態
		if (mMode == -1){
			//プロパティ不足時
			// No dialog is shown, so the caller blocked in show() is released with false.
			if(mArg != null) mArg.setResult(false);
			return 0;
		}

		//ダイアログモード別の設定
    	switch (mMode){
      	// Each case sets mDlg, and the code after the switch uses it without a null check.
      	case MODE_MESSAGE:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				RuntimeUtils.installKeyListener(builder);
	    		builder.setTitle( mCaption );
	    		builder.setMessage( mPrompt );

	    		mDlg = builder.create();
			}
    		break;
    	// The progress dialog gets no buttons and stays cancelable; onSearchRequested returns
    	// false so the search key does not start a search over it.
    	case MODE_PROGRESS:
    		mDlg = new ProgressDialog(mContext){
				@Override
				public boolean onSearchRequested() {
					return false;
				}
    		};
    		mDlg.setTitle(mCaption);
    		mDlg.setMessage(mPrompt);
    		break;
    	case MODE_RADIO:
    		{
    			// RadioDialog's setMessage turns the prompt into a single-choice list instead of
    			// message text.
    			AlertDialog.Builder builder = new RadioDialog(mContext);
    			RuntimeUtils.installKeyListener(builder);
	    		builder.setTitle( mCaption );
	    		builder.setMessage( mPrompt );

	    		mDlg = builder.create();
	    	}
    		break;
    	case MODE_YESNO:
    		{
    			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    			RuntimeUtils.installKeyListener(builder);
    			// For yes/no the caption is the question and the prompt carries the button labels.
    			builder.setMessage(mCaption);

	    		mDlg = builder.create();
    		}
    		break;
    	case MODE_MAIL:
    		{
    			// MailDialog's setMessage lists the device's Google accounts and preselects the
    			// one named by the prompt.
    			AlertDialog.Builder builder = new MailDialog(mContext);
    			RuntimeUtils.installKeyListener(builder);
	    		builder.setTitle( mCaption );
	    		builder.setMessage( mPrompt );

	    		mDlg = builder.create();
	    	}
    		break;

    	}
    	// The other modes cannot be closed with the back key, so they close only through a button
    	// that releases the waiting caller.
    	if (mMode != MODE_PROGRESS){
    		mDlg.setCancelable(false);
    	}

    	if (mMode == MODE_YESNO && mPrompt.split(",").length == 2){
			// The prompt holds the two button labels, e.g. "Yes,No"; any other count of parts
			// gives the dialog the single OK button below.
			String[] labels = mPrompt.split(",");
			if (labels.length == 2){
				mDlg.setButton(labels[0], new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						// The first label answers "0" and the second "1"; setting mStatus makes
						// getText return the answer.
						mText = "0";
		    			mStatus = true;
						mDlg.dismiss();
						mDlg = null;
						// Releasing with true makes show() return 0.
						if(mArg != null) mArg.setResult(true);
					}
				});
				mDlg.setButton2(labels[1], new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
						mText = "1";
		    			mStatus = true;
						mDlg.dismiss();
						mDlg = null;
						if(mArg != null) mArg.setResult(true);
					}
				});
			}
		}else if (mMode != MODE_PROGRESS){
			mDlg.setButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					// The finish intent is started before the dialog closes, and a failure to
					// start it is ignored. Only the reinstall presets use ACTION_MAIN, so only
					// they end the process, which then never reaches the lines below; the
					// versioncheck ACTION_VIEW intent lets the app carry on.
					if (mFinishIt != null){
						try {
							mContext.startActivity(mFinishIt);
						}catch(Exception e){
						}
						if (mFinishIt.getAction().equals("android.intent.action.MAIN")){
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
					mStatus = true;
					mDlg.dismiss();
					mDlg = null;
					if(mArg != null) mArg.setResult(true);
				}
			});
		}
    	mDlg.show();
		return 0;
	}

	//ダイアログの消去
	final int cancelDialog (){
		// Runs on mHandler's thread when CANCEL is posted by destroy, or directly when called from
		// pause. With no dialog open it only releases the waiter; releasing with false makes a
		// waiting show() return 1.
		if (mDlg != null){
			mDlg.dismiss();
			mDlg = null;
		}
        if(mArg != null) mArg.setResult(false);
		return 0;
	}

	//Handlerの定義
	private final Handler mHandler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case POPUP_PARAM_SHOW:
    			synchronized(LockObject) {
	    			showDialog();
	    		}
    			break;
    		case POPUP_PARAM_CANCEL:
    			synchronized(LockObject) {
	    			cancelDialog();
	    		}
    			break;
    		}
    	}
    };

	/**
	 * init runs first, releasing any caller blocked in show() with false and clearing the mode,
	 * texts and status. It leaves mDlg alone, so a dialog still open is seen here and dismissed
	 * later on mHandler's thread.
	 */
	public int destroy(){
		synchronized(LockObject) {
			init();

			if(mDlg != null) {
				Message msg = mHandler.obtainMessage(POPUP_PARAM_CANCEL,0,0);
				mHandler.sendMessage(msg);
			}
		}
		return 0;
	}

	public String getText(){
		// Returns null until a button is pressed after the last init. After that it returns "0" or
		// "1", the selected item, or an empty string for a plain message.
		if(!mStatus) return null;

		return mText;
	}

	public void pause(){
		// Dismisses at once on the calling thread instead of posting CANCEL, and releases a
		// waiting show() with false.
		cancelDialog();
	}

	//プロパティの設定、これはポップアップ表示前に呼び出しのこと
	public int setPropertycv(int type, String value){
		// Type 2 picks a mode by case-insensitive name. The presets versioncheck, uidcheck,
		// expired and reinstall also fill mPrompt from resources, so a later prompt call replaces
		// that text. An unknown name leaves mMode unchanged, e.g. -1 after init, and showDialog
		// then only releases the waiter with false. Always returns 0.
		switch (type){
		case PARAM_TYPE_MODE:
			if (value.equalsIgnoreCase ("progress")){
				mMode = MODE_PROGRESS;
			}else if (value.equalsIgnoreCase ("message")){
				mMode = MODE_MESSAGE;
			}else if (value.equalsIgnoreCase ("radio")){
				mMode = MODE_RADIO;
			}else if (value.equalsIgnoreCase ("yesno")){
				mMode = MODE_YESNO;

			}else if (value.equalsIgnoreCase ("mail")){
				mMode = MODE_MAIL;

			}else if (value.equalsIgnoreCase ("versioncheck")){
				//終了用インテントセット
				mMode = MODE_MESSAGE;
				mPrompt = mContext.getString(R.string.loader_init_error);
				// The application name replaces the placeholder in the message.
				mPrompt = mPrompt.replaceAll("%%application_name%%", mContext.getString(R.string.application_name));
				//マーケットアプリorダウンロードアプリ判定は、クラス名が自パッケージ名から始まるか否かで切り分ける
				if (MyPopup.class.getName().startsWith(mContext.getPackageName())) {	//APK Downloadされたアプリか
					// Download builds send OK to the page named by a string resource, opened in a
					// new task.
					String url = mContext.getString(R.string.url_apk_download);
					mFinishIt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					mFinishIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				else {	//マーケットアプリ
					// Store builds open the app's own store listing, adding RESET_TASK_IF_NEEDED
					// to NEW_TASK.
					mFinishIt = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + mContext.getPackageName()));
					mFinishIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mFinishIt.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}

			}else if (value.equalsIgnoreCase ("uidcheck")){
				//UIDエラー時
				mMode = MODE_MESSAGE;
	                mPrompt = mContext.getString(R.string.loader_uid_error);
			}else if (value.equalsIgnoreCase ("expired")){
				//起動期限切れ時
				mMode = MODE_MESSAGE;
					mPrompt = mContext.getString(R.string.loader_expired_error);
			}else if (value.equalsIgnoreCase ("reinstall")){
				//再インストール要求
				mMode = MODE_MESSAGE;
				//マーケットアプリorダウンロードアプリ判定は、クラス名が自パッケージ名から始まるか否かで切り分ける
				if (MyPopup.class.getName().startsWith(mContext.getPackageName())) {
					mPrompt = mContext.getString(R.string.loader_reinstall_error);
					mPrompt = mPrompt.replaceAll("%%application_name%%", mContext.getString(R.string.application_name));
					// OK starts IntentReceiverActivity and then ends the process, because the
					// action is MAIN.
					mFinishIt = new Intent(Intent.ACTION_MAIN, null, this.mContext, IntentReceiverActivity.class);
				}else {
					mPrompt = mContext.getString(R.string.ticket_loader_reinstall_error);
					mFinishIt = new Intent(Intent.ACTION_MAIN);
					// The ticket loader is addressed by class name within this package; OK starts
					// it and then ends the process.
					mFinishIt.setClassName(mContext.getPackageName(), "com.galsanix.vividruntime.ticketloader.TicketLoader");
				}

			}
			break;

		case PARAM_TYPE_PROMPT:
			// "&#44;" lets a caller pass a literal comma, which the yes/no and radio formats would
			// otherwise split on.
			mPrompt = value.replace("&#44;", ",");
			break;

		case PARAM_TYPE_CAPTION:
			mCaption = value.replace("&#44;", ",");
			break;
		}
		return 0;
	}

	//ダイアログの表示
	public int show(){

        // Waits once for 100 ms when a dialog is still open, e.g. one whose CANCEL from destroy is
        // still queued, and returns -8 if it is still there.
        if(mDlg != null) {
            try {
                Thread.yield();
                Thread.sleep(100);
            } catch(Exception ex) {
            }
            if(mDlg != null) {
                return -8;
            }
        }

        // A set waiter means another show() is still waiting, so a second caller also gets -8.
        if(mArg != null) {
            return -8;
        }

        mArg = new BillingResultWaiter();
		Message msg = mHandler.obtainMessage(POPUP_PARAM_SHOW,0,0);
		mHandler.sendMessage(msg);

        // 進行表示でなくユーザーのアクションが必要な場合はボタンを押すまで待機
		boolean success = false;
        // Progress dialogs are not waited for: show returns 0 at once and the dialog stays up
        // until cancelled, so the next show returns -8 until then.
        if(mMode != MODE_PROGRESS) {
            success = mArg.waitForResult();
        }
        else success = true;

        // Cleared only after the wait, which is what blocks a concurrent show() at the check
        // above.
        mArg = null;

		return success ? 0 : 1;
	}

    //内部管理データの初期化
    private void init(){
    	// mArg is released with false before it is dropped, so a blocked show() returns 1 instead
    	// of staying blocked.
    	mPrompt = "";
    	mCaption = "";
    	mText = "";
    	mMode = -1;
    	mRadioDatas = null;
    	mStatus = false;
        if(mArg != null) mArg.setResult(false);
        mArg = null;
    }

	//ラジオボタンダイアログ作成用
    public class RadioDialog extends AlertDialog.Builder{
    	/**
    	 * Builder whose setMessage fills a single-choice list from mPrompt; the message argument
    	 * itself is not shown.
    	 */
    	public RadioDialog(Context context){
    		super(context);
    	}

    	@Override
    	public AlertDialog.Builder setMessage(CharSequence message){
    		try{
    			int index = 0;
				// A prompt of three dash parts is read as start-end-selected: "1-5-3" gives items
				// "1" to "5" with "3" checked at index 2. Any other count of parts is read as a
				// comma list with its first item checked.
				String[] s = mPrompt.split("-");

	    		if (s.length == 3){
	    			int start = Integer.parseInt(s[0]);
	    			// end is the item count, 5 - 1 + 1 = 5 for "1-5-3". If end is below start, or
	    			// a part is not a number, the exception is swallowed and the dialog gets no
	    			// list.
	    			int end = Integer.parseInt(s[1]) - Integer.parseInt(s[0]) + 1;

					int selected = Integer.parseInt(s[2]);

					mRadioDatas = new String[end];
					for(int i = 0;i< end;i++){
						mRadioDatas[i] = Integer.toString(start + i);
						// A selected value outside the range keeps index 0.
						if (start + i == selected){
							index = i;
						}
					}
	    		}else{
					//開始-終了-選択
	    			//または、foo,boo,hoge,hige,hage
					//の形式にも対応
	    			mRadioDatas = mPrompt.split(",");
					index = 0;
	    		}

				if (mRadioDatas != null){
					// mText starts as the checked item, so OK without a tap still returns it; each
					// tap then overwrites mText.
					mText = mRadioDatas[index];
					this.setSingleChoiceItems(mRadioDatas,
											  index,
											  new DialogInterface.OnClickListener(){
											  	public void onClick(DialogInterface dialog, int whichButton) {
											  		mText = mRadioDatas[whichButton];
											  	}});
				}
	    	}catch(Exception e){
	    	}
    		return this;
    	}
    }

	//アドレスダイアログ作成用
    public class MailDialog extends AlertDialog.Builder{
    	/**
    	 * Builder whose setMessage shows the names of the device's com.google accounts, checking
    	 * the one equal to the message.
    	 */
    	public MailDialog(Context context){
    		super(context);
    	}

    	@Override
    	public AlertDialog.Builder setMessage(CharSequence message){
    		try{
    			int index = 0;

    			// "error" remains the only item when the account lookup throws before the new
    			// array is assigned.
    			mRadioDatas = new String[1];
    			mRadioDatas[0] = "error";

    			try{
    				AccountManager am = AccountManager.get(mContext);
    				Account [] accounts = am.getAccountsByType("com.google");

    				// With no accounts the array is empty, so reading index 0 below throws; the
    				// outer catch swallows that and no list is shown.
    				mRadioDatas = new String[accounts.length];
    				for(int i = 0;i<accounts.length;i++){
    					mRadioDatas[i] = accounts[i].name;
    					if (message.equals(mRadioDatas[i])){
    						index = i;
    					}
    				}
    			}catch(Exception er){
    			}

				if (mRadioDatas != null){
					mText = mRadioDatas[index];
					this.setSingleChoiceItems(mRadioDatas,
											  index,
											  new DialogInterface.OnClickListener(){
											  	public void onClick(DialogInterface dialog, int whichButton) {
											  		mText = mRadioDatas[whichButton];
											  	}});
				}
	    	}catch(Exception e){
	    	}
    		return this;
    	}
    }
}
