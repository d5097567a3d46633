/*
 * Opens another app or view from a path string, choosing the target by prefix and ending the app
 * afterwards unless told otherwise. launch strips a leading 'GameCenter:' and then tries, in
 * order, an SMS with a body, a store link, an app link, a YouTube link and a generic VIEW Intent.
 * setLaunchBehavior decides whether Runtime.launchFinish follows a successful launch.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

class MyLaunch {
	Context mContext;
	private final Handler mHandler = new Handler();
	private static final int LAUNCH_BEHAVIOR_FINISH = 0;	///< アプリ終了
	private static final int LAUNCH_BEHAVIOR_PERSISTENT = 1;		///< 遷移先アプリは閉じず、そのままアプリ継続
	private int mBehavior;									///< 終了動作
	private String mAppID;
	private String mRootDir;
	
	public MyLaunch(Context c) {
		mContext = c;
		mBehavior = LAUNCH_BEHAVIOR_FINISH; 
	}
	
	public void setExtData(String appID, String rootDir){
		mAppID = appID;
		mRootDir = rootDir;
	}
	
	public void stop(){

	}


	/**
	 * 文字列pathに応じたアクティビティを起動します。
	 *
	 * @param path 起動するURI。"GameCenter:"で始まる場合はゲームセンターに戻る。
	 * @return 成功した場合0、"GameCenter:"指定時は-1、失敗した場合-17が返ります。
	 */
	public int launch(String path){
		int res = 0;

		try {
			
			if (path.length() >= "GameCenter:".length()){
				if (path.substring(0, "GameCenter:".length()).equalsIgnoreCase("GameCenter:")){
					/* ゲームセンターに返す */
					res = -1;
					path = path.substring("GameCenter:".length(), path.length());
				}
			}
	
			boolean isURI = false;
			boolean isSms = false;
			if (path.length() >= "sms".length()){
				// 'sms:123?body=hi' splits into 'sms:123' and 'body=hi', so 'hi' goes in sms_body;
				// without exactly one '?' and one '=' the whole path goes to the generic VIEW
				// Intent, never to YouTube.
				if (path.substring(0, "sms".length()).equalsIgnoreCase("sms")){
					isSms = true;
					String uriStrings[] = path.split("\\?");
					if (uriStrings.length == 2) {
						String valuesStrings[] = uriStrings[1].split("=");
						if (valuesStrings.length == 2) {
							 if(valuesStrings[0].equalsIgnoreCase("body")){
								Intent intent = new Intent(	Intent.ACTION_VIEW, Uri.parse(uriStrings[0]));
								intent.putExtra("sms_body",valuesStrings[1]);
								mContext.startActivity(intent);
								isURI = true;
							}
						}
					}
				 }
			}
			
			if (isURI ==  false){
				if (path.length() >= "store".length()){
					if (path.substring(0, "store".length()).equalsIgnoreCase("store")){
						// 'store:abc' passes 'abc', 'store' passes an empty id, and three or more
						// parts launch nothing; each case returns 0 at once, skipping
						// launchFinish.
						String uriStrings[] = path.split(":");
						if (uriStrings.length == 2) {
							Runtime.launchMarket(uriStrings[1]);
						}
						else if(uriStrings.length == 1) {
							Runtime.launchMarket("");
						}
						return 0;
					}
				}
			}
			
			if (isURI ==  false){
				if (path.length() >= "app".length()){
					/* アプリ起動用 */
					if (path.substring(0, "app".length()).equalsIgnoreCase("app")){
						String uriStrings[] = path.split(":");
						if (uriStrings.length == 2) {
							Runtime.launchRuntime(uriStrings[1]);
						}
						else if(uriStrings.length == 1) {
							Runtime.launchRuntime("");
						}
						isURI = true;
					}
				}
			}		
			
			/* youtube対応 アプリでの起動 */
			if (isURI == false && isSms == false) {
				if (path.length() >= "www.youtube.com".length()) {
					// Opens the YouTube player directly; if that throws, isURI stays false and the
					// generic Intent below handles the same path.
					if (path.indexOf("www.youtube.com") != -1) {

						try {
							final Intent intent = new Intent(
									Intent.ACTION_VIEW, Uri.parse(path));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClassName("com.google.android.youtube",
									"com.google.android.youtube.PlayerActivity");

							mContext.startActivity(intent);
							isURI = true;
						} catch (final Exception e) {
						}

					}
				}
			}
			
			if (isURI == false){
				final Intent intent = new Intent(
						Intent.ACTION_VIEW, Uri.parse(path));
	
				mContext.startActivity(intent);
			}
	
			/* 終了動作がFINISHの場合はアプリを終了する */
			if ((res == 0) && (mBehavior == LAUNCH_BEHAVIOR_FINISH)) {
				// A GameCenter: path keeps res at -1, so it never ends the app here.
				Runtime.launchFinish();
			}
			
		} catch (final Exception ex){
			res = -17;
		}
		return res;
	}

	/**
	 * アプリを終了させる動作を設定します。
	 *
	 * behaviorの値は以下のとおりです。
	 * - 0 ... アプリを終了させる。（デフォルト）
	 * - 1 ... 遷移先アプリは閉じず、そのままアプリ継続する
	 *
	 * @param behavior 設定するアプリの終了動作
	 * @return 常に0
	 */
    public int setLaunchBehavior(int behavior){
    	mBehavior = behavior;
    	return 0;
    }
}
