/*
 * Runs on the loader's UI handler and turns message codes from the loader, its runnables and the
 * bridge into UI actions. These cover wait dialogs, page switches, update, install and uninstall
 * steps, message dialogs, ServerRequest writes and launching other activities. Every message first
 * dismisses any wait dialog still showing, so code 1 opens one and whatever message follows closes
 * it. Code 0 and any unlisted code do nothing beyond that. All work runs inside one try block, so
 * an exception silently ends the current message.
 */
package com.galsanix.vividruntime.ticketloader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.galsanix.vividruntime.support.CacheDirs;
import com.galsanix.vividruntime.support.RuntimeUtils;
import com.galsanix.vividruntime.support.ServerRequest;
import com.ggee.vividruntime.gg_1265.R;

import java.io.File;

final class LoaderHandler extends Handler {

    private TicketLoader loader;

    LoaderHandler(final TicketLoader loader) {
        this.loader = loader;
    }

    public final void handleMessage(final Message message) {
        
        // Dismisses and clears the wait dialog before any case runs. UpdateCheckRunnable relies on
        // this when it sends code 0, which does nothing else.
        if (this.loader.progressDialog != null) {
            this.loader.progressDialog.dismiss();
            this.loader.progressDialog = null;
        }

        try {
            switch (message.what) {

                // Code 1 shows a spinner that the back key cannot dismiss; it stays up until the
                // next message arrives.
                case 1:
                    // 待機ダイアログ表示
                    this.loader.progressDialog = new WaitProgressDialog(this,
                            this.loader.context);
                    this.loader.progressDialog
                            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    this.loader.progressDialog.setMessage(this.loader
                            .getString(R.string.ticket_wait_message));
                    this.loader.progressDialog.setCancelable(false);
                    this.loader.progressDialog.show();
                    break;

                case 10:
                    // ゲームを起動する
                    TicketLoader.launchGame(this.loader);
                    break;

                // Code 20 normally reloads the view. When pageUrl is the error or download-cancel
                // asset page and the runtime is already ready, an update-error dialog is shown
                // instead and setView is skipped. StartupCheckRunnable sets the error page just
                // before sending this code.
                case 20:
                    // ケースに応じ別画面再表示
                    if (this.loader.pageUrl
                            .startsWith("file:///android_asset/webview/%locale%/view/error.html")
                            || this.loader.pageUrl
                                    .startsWith("file:///android_asset/webview/%locale%/view/download_cancel.html")) {
                        if (this.loader.isRuntimeReady()) {
                            TicketLoaderUtils.showMessageDialog(
                                    this.loader.activity,
                                    this.loader.context,
                                    this.loader.context
                                            .getString(R.string.ticket_rpk_update_error),
                                    false, null);
                            break;
                        }
                    }
                    TicketLoader.setView(this.loader);
                    break;

                // Code 30 starts the update in both branches. A ready runtime first sets action to
                // roupdate; otherwise action keeps whatever value it already had.
                case 30:
                    if (this.loader.isRuntimeReady()) {
                        this.loader.action = "roupdate";
                        TicketLoader.startUpdate(this.loader);
                    } else {
                        TicketLoader.startUpdate(this.loader);
                    }
                    break;

                // Codes 40 and 41 finish the activity once the button is pressed, and 41 first
                // opens the market details page for this package. Codes 42 and 43 only close their
                // dialog.
                case 40:
                    // アクセスエラー
                    TicketLoaderUtils.showMessageDialog(
                            this.loader.activity,
                            this.loader.context,
                            this.loader.context
                                    .getString(R.string.ticket_avilable_error),
                            true, null);
                    break;
                case 41: // need update
                    final Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="
                                    + this.loader.activity.getPackageName()));
                    TicketLoaderUtils.showMessageDialog(
                            this.loader.activity,
                            this.loader.context,
                            this.loader.context
                                    .getString(R.string.ticket_apk_error),
                            true, intent);
                    break;

                case 42: // Network error
                    TicketLoaderUtils.showMessageDialog(
                            this.loader.activity,
                            this.loader.context,
                            this.loader.context
                                    .getString(R.string.ticket_network_error),
                            false, null);
                    break;

                case 43: // no update
                    TicketLoaderUtils.showMessageDialog(
                            this.loader.activity,
                            this.loader.context,
                            this.loader.context
                                    .getString(R.string.ticket_noupdate),
                            false, null);
                    break;

                // Codes 50 to 56 cover the download-size check, uninstall, update check,
                // completion and delete-confirm dialogs, cache wipe and install.
                case 50:
                    TicketLoader.confirmDownloadSize(this.loader);
                    break;
                // Sent by the Yes buttons of DeleteConfirmListener and GameInitConfirmListener.
                case 51: // dialog ok
                    TicketLoader.startUninstall(this.loader);
                    break;
                case 52: // UpdateCheck
                    // The check runs off this thread. UpdateCheckRunnable reports back through
                    // this handler with code 1, then either code 0 or an update start.
                    new Thread(new UpdateCheckRunnable(this.loader)).start();
                    break;

                case 53:
                    // killOnPause, which code 55 sets before uninstalling, chooses the full-wipe
                    // message over the plain uninstall one. Both messages finish the activity when
                    // closed.
                    if (this.loader.killOnPause) {
                        TicketLoaderUtils.showMessageDialog(
                                this.loader.activity,
                                this.loader.context,
                                this.loader.context
                                        .getString(R.string.ticket_rpk_all_uninstall_complete),
                                true, null);
                    } else {
                        TicketLoaderUtils.showMessageDialog(
                                this.loader.activity,
                                this.loader.context,
                                this.loader.context
                                        .getString(R.string.ticket_rpk_uninstall_complete),
                                true, null);
                    }
                    break;

                case 54:

                    // uninstall rpk
                    try {
                        // Yes sends code 51 through DeleteConfirmListener, and No does nothing. A
                        // failure while building the dialog is swallowed so that later messages
                        // are still handled.
                        final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(
                                this.loader);
                        RuntimeUtils.installKeyListener(confirmDialog);
                        confirmDialog
                                .setMessage(this.loader
                                        .getString(R.string.ticket_rpk_delete_confirm));
                        confirmDialog.setPositiveButton(
                                this.loader.getString(R.string.Main_Yes),
                                new DeleteConfirmListener(this.loader));
                        confirmDialog.setNegativeButton(
                                this.loader.getString(R.string.Main_No),
                                new DeleteCancelListener(this.loader));
                        confirmDialog.show();
                    } catch (final Exception e1) {
                    }

                    break;

                case 55: // REDOWNLOAD
                    try {

                        // Deletes the databases, cache, runtime and shared_prefs folders under the
                        // app's data directory, then the folder that CacheDirs resolves for this
                        // package. All of these share one try block, so one failure skips the
                        // remaining deletions. The kill-on-pause mark and the uninstall after the
                        // block still run.
                        final ApplicationInfo applicationInfo = this.loader
                                .getPackageManager()
                                .getApplicationInfo(
                                        this.loader.getPackageName(), 0);
                        RuntimeUtils.deleteTree(new File(
                                applicationInfo.dataDir.concat(File.separator)
                                        .concat("databases")
                                        .concat(File.separator)));
                        RuntimeUtils.deleteTree(new File(
                                applicationInfo.dataDir.concat(File.separator)
                                        .concat("cache")
                                        .concat(File.separator)));
                        RuntimeUtils.deleteTree(new File(
                                applicationInfo.dataDir.concat(File.separator)
                                        .concat("runtime")
                                        .concat(File.separator)));
                        RuntimeUtils.deleteTree(new File(applicationInfo.dataDir
                                .concat(File.separator).concat("shared_prefs")
                                .concat(File.separator)));
                        RuntimeUtils.deleteTree(CacheDirs.resolve(this.loader.getPackageName(), this.loader.context));

                    } catch (final Exception e) {
                    }

                    // 消去完了を通知
                    TicketLoader.setKillOnPause(this.loader);
                    // アンインストール処理
                    TicketLoader.startUninstall(this.loader);

                    break;

                case 56:
                    // インストールを開始
                    TicketLoader.startInstall(this.loader);
                    break;

                case 60: // email
                    // Codes 60 to 62 pass message.obj, which must be a String, to
                    // ServerRequest.write under the names email, lsik or member_code. Codes 60 and
                    // 62 use the same literal key that TicketLoaderBridge uses for secure
                    // preferences, while 61 takes its key from ServerRequest.getSecret().
                    final ServerRequest emailRequest = new ServerRequest(
                            this.loader.dataDir);
                    emailRequest.write("email", (String) message.obj,
                            "uowi3ujlsadf43fj");

                    break;
                case 61: // lsik
                    final ServerRequest lsikRequest = new ServerRequest(
                            this.loader.dataDir);
                    lsikRequest.write("lsik", (String) message.obj, ServerRequest
                            .getSecret());
                    break;
                case 62: // member_code
                    final ServerRequest memberCodeRequest = new ServerRequest(
                            this.loader.dataDir);
                    memberCodeRequest.write("member_code", (String) message.obj,
                            "uowi3ujlsadf43fj");
                    break;
                case 70:

                    // Code 70: an activity started with a startpage extra returns a result
                    // carrying an ACTION_MAIN intent and finishes. Otherwise arg1 and arg2 go to
                    // setPositionAndStart.
                    if (this.loader
                            .getIntent()
                            .hasExtra("startpage")) {
                        this.loader
                                .setResult(
                                        131077,
                                        new Intent(Intent.ACTION_MAIN));
                        // finish comes after setResult so the result is delivered to the caller.
                        this.loader.finish();
                        break;
                    }
                    // 位置を保存して処理を進める
                    TicketLoader.setPositionAndStart(this.loader, message.arg1,
                            message.arg2);
                    break;

                case 71:
                    // ログイン済みなら終了
                    TicketLoader.finishIfSignedIn(this.loader);
                    break;

                case 24 :
                    // Code 24 opens the URL string in message.obj, and FLAG_ACTIVITY_NEW_TASK
                    // starts it as a new task.
                    final Intent intent3 = new Intent(Intent.ACTION_VIEW,
                            Uri.parse((String) message.obj));
                    intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.loader.startActivity(intent3);
                    break;
                    
                case 22: // ゲームセンターアプリを起動、無ければインストールページを表示

                    try {
                        // The string holds a package name and a class name separated by one space,
                        // and split yields them as components 0 and 1.
                        final String config = "com.ggee.gamecenterglobal com.ggee.gamecenterglobal.GGeeGamecenter";
                        final String[] components = config.split(" ");

                        final Intent intent2 = new Intent(Intent.ACTION_MAIN);
                        intent2.setClassName(components[0], components[1]);
                        this.loader.startActivity(intent2);
                    } catch (final Exception e) {
                        // Any launch failure, such as the app not being installed, opens its
                        // install web page instead.
                        this.loader
                                .startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("http://ap.ticketportal.example/st/am/install/?mkt=5&ticketType=am&applicationId=1265")));
                    }
                    break;

                case 23:
                    // Codes 23 and 21 replace pageUrl with the local menu page or the remote
                    // account page, then call setView.
                    this.loader.pageUrl = "file:///android_asset/webview/%locale%/view/menu.html";
                    TicketLoader.setView(this.loader);
                    break;

                case 21:
                    this.loader.pageUrl = "https://ap.ticketportal.example/app/gs/1.0.0/view/ticket/accountTop.html";
                    TicketLoader.setView(this.loader);
                    break;

                case 90: // Activity終了
                    // Code 90 simply closes the loader activity.
                    this.loader.finish();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {

        }
    }
}
