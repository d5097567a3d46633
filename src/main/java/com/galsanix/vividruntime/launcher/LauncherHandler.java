/*
 * Runs the launcher's UI steps on the handler's thread, chosen by message code, using state on the
 * shared Launcher: its progressDialog, marketUrl, launchClassName, downloading flag and extension.
 * Codes 0 and 4 replace any open progress dialog with a loading or version-check spinner. Code 1
 * closes it and starts a download when the app isn't up to date, and 5 waits for a download to end
 * before asking about an update. Codes 2, 3 and 7 hand off to another activity or the market, most
 * paths finishing the launcher and killing this process, and 6 only exits.
 */
package com.galsanix.vividruntime.launcher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

/**
 * A handler to handle events on the other thread.
 */
final class LauncherHandler extends Handler {
	
	/**
	 * A Launcher instance.
	 */
	final Launcher launcher;
	
	/**
	 * Initializes an instance of the LauncherHandler class.
	 * @param launcher
	 * 		A Launcher instance.
	 */
	LauncherHandler(final Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void handleMessage(final Message msg){
		switch (msg.what) {
		case 0:
			// If dismiss throws, the catch still clears the field, so the dialog created below
			// always replaces the old reference.
			try {
				// 念の為Dialogが残っていたら閉じる
				if ( launcher.progressDialog != null ) {
					launcher.progressDialog.dismiss();
					launcher.progressDialog = null;
				}
			} catch (Exception e) {
				launcher.progressDialog = null;
			}

			// The dialog gets this handler as well as the launcher; its message names the
			// application, and setCancelable(false) keeps the back key from closing it.
			launcher.progressDialog = new LauncherLoadingDialog(this, launcher);
			launcher.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			launcher.progressDialog.setMessage(launcher.getString(R.string.MainWait_Title, launcher.getString(R.string.application_name)));
			launcher.progressDialog.setCancelable(false);
			launcher.progressDialog.show();
			break;
		case 1:
			// ダイアログを削除
			try {
				if ( launcher.progressDialog != null ) {
					launcher.progressDialog.dismiss();
					launcher.progressDialog = null;
				}
			} catch ( Exception e ) {
				launcher.progressDialog = null;
			}

			// ダウンロード開始
			if (! launcher.isUpToDate()) {
				// Only when isUpToDate reports false; otherwise message 1 just closes the dialog.
				launcher.startDownload();
			}

			break;
		case 2:
			// With no marketUrl, obj is the app id to run inside this runtime through
			// IntentReceiverActivity. A non-null marketUrl skips this block and goes to the
			// TicketLoader/market step below.
			try {
				// 起動アクティビティの起動
				if ( launcher.marketUrl == null ) {
					Intent intent;

					String appid = (String)msg.obj;

					String rootDirectory = Launcher.getRootDirectory();

					// The launcher finishes before the new activity starts. The process is killed
					// right after, so nothing else in this handler runs.
					launcher.finishLauncher();

					// "finish"の場合は起動アプリを起動しない
					boolean shouldActivity = true;
					// A null obj makes equals throw, and the catch treats it as a normal id:
					// "finish" starts nothing, while null still starts the activity with a null
					// appid extra.
					try {
						shouldActivity = !appid.equals("finish");
					} catch (Exception e) {
						shouldActivity = true;
					}

					if (shouldActivity) {
						intent = new Intent(Intent.ACTION_MAIN);
						intent.setComponent(new ComponentName(
								launcher.getPackageName(),
								com.galsanix.vividruntime.launcher.IntentReceiverActivity.class
										.getName()));
						intent.putExtra("rootdirectory", rootDirectory);
						intent.putExtra("appid", appid);
						// Empty here; case 3 passes {appid, "gototop"} in this extra instead.
						intent.putExtra("arguments", new String[] {  });

						// A playtype extra without a string value is passed on as null and is
						// not "manager".
						if (launcher.getIntent().hasExtra("playtype")) {
							intent.putExtra("playtype", launcher.getIntent()
									.getStringExtra("playtype"));
							// Preview options are copied only for the manager play type, each only
							// if the launching intent has it. reschk is forwarded as true whatever
							// its original value.
							if ("manager".equals(launcher.getIntent()
									.getStringExtra("playtype"))) {
								// プレビューの場合は、Preview用のオプション引数を追加
								if (launcher.getIntent()
										.hasExtra("orientation")) {
									intent.putExtra("orientation", launcher
											.getIntent().getStringExtra(
													"orientation"));
								}
								if (launcher.getIntent()
										.hasExtra("fixedsize")) {
									intent.putExtra("fixedsize", launcher
											.getIntent().getStringExtra(
													"fixedsize"));
								}
								if (launcher.getIntent().hasExtra("aspect")) {
									intent.putExtra("aspect", launcher
											.getIntent()
											.getStringExtra("aspect"));
								}
								if (launcher.getIntent().hasExtra("fullscreen")) {
									intent.putExtra("fullscreen", launcher
											.getIntent().getStringExtra(
													"fullscreen"));
								}
                                if (launcher.getIntent().hasExtra("debug")) {
                                    intent.putExtra("debug", launcher
                                            .getIntent().getStringExtra(
                                                    "debug"));
                                }
                                if (launcher.getIntent().hasExtra("reschk")) {
                                    intent.putExtra("reschk", true);
                                }
            				}
						}
						launcher.startActivity(intent);
                    }

					// Runs whether or not an activity was started, so "finish" simply ends the
					// app.
					Process.killProcess(Process.myPid());
					break;
				}
			} catch (Exception e) {
				// A failure in the in-runtime launch ends handling here, so the TicketLoader step
				// below is not tried.
				break;
			}

			// アプリのTicketLoaderを起動。失敗した場合はマーケットを開く
			try {
				// Reached only when marketUrl is set; a null obj then does nothing.
				if (msg.obj != null) {
					String appid = (String)msg.obj;
					try {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						// The package is built from the app id, e.g. id 123 gives
						// com.ggee.vividruntime.gg_123. If that package can't be started,
						// startActivity throws and its market page opens instead.
						intent.setComponent(new ComponentName(
								"com.ggee.vividruntime.gg_" + appid,
								"com.galsanix.vividruntime.ticketloader.TicketLoader"));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						launcher.startActivity(intent);
					} catch (Exception e) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=com.ggee.vividruntime.gg_" + appid));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						launcher.startActivity(intent);
					}
				}
			} catch (Exception e) {
			}

			break;
		case 7:
			// TicketLoaderを起動
			try {
				// Opens this package's own TicketLoader; if any step throws, the process is not
				// killed.
				launcher.finishLauncher();

				Intent intent = new Intent(
						Intent.ACTION_MAIN);
				intent.setComponent(new ComponentName(launcher
						.getApplicationContext().getPackageName(),
						"com.galsanix.vividruntime.ticketloader.TicketLoader"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launcher.startActivity(intent);

				Process.killProcess(Process.myPid());
			} catch (Exception e) {
			}
			break;
		case 3:
			// マーケットアプリと起動アプリを起動
			try {    
				// With a marketUrl, a non-null obj opens that app's market page, and the break
				// leaves the switch without finishing the launcher.
				if ( launcher.marketUrl != null ) {
					try {
						if( msg.obj != null ) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=com.ggee.vividruntime.gg_" + (String)msg.obj));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							launcher.startActivity(intent);
							break;
						}
					} catch (Exception e) {
					}
					
					// launchClassName holds package and class split by one space, e.g. "pkg Cls".
					// On success the process is killed, so the market code below runs only if this
					// step throws, such as when there is no space or the class can't start.
					try {
						// パッケージが入っている場合は起動
						String[] className =  launcher.launchClassName.split(" ");
						
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.setClassName(className[0], className[1]);
						launcher.startActivity(intent);
						
						launcher.finishLauncher();
	
						Process.killProcess(Process.myPid());
					} catch (Exception e) {
					}

					// Fallback: open marketUrl, stop the extension if one exists, then exit.
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(launcher.marketUrl));
					marketIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					launcher.startActivity(marketIntent);      
					
					if (launcher.extension != null) {
						launcher.extension.stop();
					}
					
					launcher.finishLauncher();
					Process.killProcess(Process.myPid());
				}
				else{
					// Without a marketUrl, control returns to IntentReceiverActivity; with an app
					// id it passes arguments {appid, "gototop"}, otherwise no arguments extra at
					// all.
					launcher.finishLauncher();

					Intent ticketChooserIntent = new Intent(Intent.ACTION_MAIN);
					// 2nd argument is class name
					ticketChooserIntent.setComponent(new ComponentName(launcher
							.getPackageName(), IntentReceiverActivity.class.getName()));
					
					if( msg.obj != null ) {
						String appid = (String)msg.obj;
						ticketChooserIntent.putExtra("arguments", new String[] { appid, "gototop" });
					}
					
					launcher.startActivity(ticketChooserIntent);                
					Process.killProcess(Process.myPid());
				}
			} catch (Exception e) {
			}

			break;
		case 4:
			// プログレスダイアログのクローズ
			try {
				if ( launcher.progressDialog != null ) {
					launcher.progressDialog.dismiss();
					launcher.progressDialog = null;
				}
			} catch (Exception e) {
				launcher.progressDialog = null;
			}
			
			// プログレスダイアログ表示
			try {
				// Same replace-then-show pattern as case 0, with LauncherProgressDialog and the
				// version-check message; CleanAppsTask sends this code.
				launcher.progressDialog = new LauncherProgressDialog(this, launcher);
				launcher.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
				launcher.progressDialog.setMessage(launcher.getString(R.string.Main_version_check, launcher.getString(R.string.application_name))); 
				launcher.progressDialog.setCancelable(false);
				launcher.progressDialog.show(); 
			} catch (Exception e) {
			}
		
			break;
		case 5:
			// Re-posts itself every second while downloading is true, so the update prompt waits
			// until the download ends.
			if( launcher.downloading ) {
				// 1秒後に再度メッセージを送信する
				launcher.handler.sendMessageDelayed(launcher.handler.obtainMessage(5, null), 1000);
			} else {
				AlertDialog.Builder alert=new AlertDialog.Builder(launcher);
				RuntimeUtils.installKeyListener(alert);
				alert.setMessage(launcher.getString(R.string.Main_versionup_msg, launcher.getString(R.string.application_name)));
                // Both button listeners get this handler; the dialog can't be cancelled, which
                // forces a choice.
                alert.setPositiveButton(launcher.getString(R.string.Main_Yes), new PositiveButtonListener(this)); 
                alert.setNegativeButton(launcher.getString(R.string.Main_No), new ThreadStartClickListener(this));      
				AlertDialog alertDialog = alert.create();
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
			
			break;
		case 6:
			// 自身のアプリ終了
			try {
				// Exits the app: finish the launcher first, then kill the process.
				launcher.finishLauncher();
				Process.killProcess(Process.myPid());
			} catch (Exception e) {}
			
			break;
		}  
	}

}
