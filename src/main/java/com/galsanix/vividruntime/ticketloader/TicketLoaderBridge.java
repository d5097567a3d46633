/*
 * Connects the game menu base to TicketLoader; most callbacks forward to the loader or its UI
 * handler. checkUpdate either throttles and starts the background update-check service or, when an
 * update is already flagged, shows the update button.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.galsanix.vividruntime.launcher.GameMenuBase;
import com.galsanix.vividruntime.support.RuntimeUtils;
import com.ggee.vividruntime.gg_1265.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

final class TicketLoaderBridge extends GameMenuBase {
    TicketLoader loader;

    /**
     * Serializes calls, so a second call within 60 seconds reads the date the first one wrote and
     * returns without starting the service again.
     */
    synchronized final void checkUpdate() {

        try {
            ConnectivityManager connectivityManager = null;
            connectivityManager = (ConnectivityManager) this.loader
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Without a connection, or if the service lookup fails, no check is made.
            if (!RuntimeUtils.isNetworkConnected(connectivityManager)) {
                return;
            }

        } catch (Exception e) {
            return;
        }

        final String updateFlg = RuntimeUtils.readSecurePref(this.loader.context,
                "update_flg", "uowi3ujlsadf43fj");
        // Anything but the exact string true means no update is known yet, so a check may start.
        // The key name read here is the one passed to the service as key_update_flg.
        if ((updateFlg.length() <= 0) || !updateFlg.equals("true")) {

            try {
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy/MM/dd/HH/mm/ss");
                final Date now_date = new Date();
                // Both times are in whole seconds: the saved string keeps only seconds, and both
                // sides divide milliseconds by 1000.
                final String now_date_str = simpleDateFormat.format(Long
                        .valueOf(now_date.getTime()));

                final Calendar now_cal = new GregorianCalendar();
                now_cal.setTime(new Date());
                final long now_time = now_cal.getTimeInMillis() / 1000;

                Date save_date = null;
                long save_time = 0;
                try {
                    // A missing or unreadable saved date leaves save_time at 0, so the check goes
                    // ahead.
                    save_date = simpleDateFormat.parse(RuntimeUtils
                            .readSecurePref(this.loader.context,
                                    "gamemenu_update_date",
                                    "uowi3ujlsadf43fj"));

                    final Calendar old_cal = new GregorianCalendar();
                    old_cal.setTime(save_date);
                    save_time = old_cal.getTimeInMillis() / 1000;

                } catch (Exception e) {

                }

                // 前回チェックから60秒以内なら何もしない
                if (((now_time < (save_time + (60)))
                        && (now_time >= save_time)) == false) {
                    // With save_time 1000, a now_time of 1030 returns early. A now_time of 1060,
                    // or 900 after the clock was set back, writes the new time and continues.
                    RuntimeUtils.writeSecurePref(this.loader.context,
                            "gamemenu_update_date", now_date_str,
                            "uowi3ujlsadf43fj");
                } else {
                    return;
                }
            } catch (Exception e) {
                return;
            }

            // The extras give the service the app id, the secret and the preference key names it
            // should use.
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(this.loader, TicketLoaderUpdateCheckService.class);
            intent.putExtra("appid", this.loader.appId);
            intent.putExtra("data_key", "uowi3ujlsadf43fj");
            intent.putExtra("key_update_flg", "update_flg");
            intent.putExtra("key_apk_update_url", "apk_update_url");
            intent.putExtra("key_update_date", "update_date");

            this.loader.startService(intent);
        } else {
            // 更新ありの場合は更新ボタンを表示
            final LinearLayout layout_update = (LinearLayout) this.loader
                    .findViewById(R.id.menu_main_layout_update_visible);
            // The update layout is shown and the share layout hidden, so the update button appears
            // in place of sharing.
            layout_update.setVisibility(View.VISIBLE);
            final LinearLayout layout_share = (LinearLayout) this.loader
                    .findViewById(R.id.menu_main_layout_share_visible);
            layout_share.setVisibility(View.GONE);
        }
    }

    @Override
    public final void startUpdate() {
        // action is set before the shared startUpdate path, as UpdateConfirmListener and
        // UpdateCheckRunnable also do.
        this.loader.action = "update";
        TicketLoader.startUpdate(this.loader);
    }

    @Override
    public final void onMessage(final Message message) {
        // Only the what code is forwarded; arg1, arg2 and obj are not carried over.
        this.loader.uiHandler.sendMessage(this.loader.uiHandler.obtainMessage(message.what, null));
    }

    @Override
    public final void launchMarket(final String appId) {

        this.loader.launchMarket(appId);
    }

    @Override
    public final void onImageClick() {
        this.loader.finish();
    }

    @Override
    public final void launchRuntime(final String appId) {
        this.loader.launchRuntime(appId);
    }

    @Override
    public final void startGame() {
        TicketLoader.launchGame(this.loader);
    }

    @Override
    public final void initGame() {
        // Posting makes the dialog run on the UI handler's thread, whichever thread calls this.
        this.loader.uiHandler.post(new GameInitDialogRunnable(this));
    }
}
