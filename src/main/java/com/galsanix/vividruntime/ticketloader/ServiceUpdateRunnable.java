/*
 * Background body of the update-check service. It asks the service for update info, stores the APK
 * URL and update flag as secure preferences, and broadcasts an update notice. It then records
 * today's date, stops the service and kills its process. The preference key names and the secret
 * all come from the constructor.
 */
package com.galsanix.vividruntime.ticketloader;

import android.content.Intent;
import android.os.Process;

import com.galsanix.vividruntime.support.RuntimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ServiceUpdateRunnable implements Runnable {
    private TicketLoaderUpdateCheckService service;
    private String appId;
    private String urlKey;
    private String secretKey;
    private String flagKey;
    private String dateKey;

    ServiceUpdateRunnable(final TicketLoaderUpdateCheckService service,
            final String id, final String ukey, final String skey,
            final String fkey, final String dkey) {
        this.service = service;
        this.appId = id;
        this.urlKey = ukey;
        this.secretKey = skey;
        this.flagKey = fkey;
        this.dateKey = dkey;
    }

    public final void run() {
        String date = "";
        try {
            final UpdateCheckResult updateInfo = this.service.checkForUpdate(this.appId);

            // With hasApkUrl and updateFlag both true, the URL and flag are stored and one
            // broadcast goes out, because this branch skips its broadcast when updateFlag is set.
            // With only hasApkUrl true, the URL is stored and this branch sends the one broadcast.
            // With both false, nothing is written or sent.
            if (updateInfo.hasApkUrl) {
                RuntimeUtils.writeSecurePref(this.service.mContext, this.urlKey,
                        updateInfo.apkUrl, this.secretKey);

                // 更新通知のBroadCast送信
                if (!updateInfo.updateFlag) {
                    final Intent intent = new Intent(
                            "android.intent.action.ggee.ticketloader.update.1265");
                    this.service.sendBroadcast(intent);
                }
            }

            if (updateInfo.updateFlag) {
                RuntimeUtils.writeSecurePref(this.service.mContext, this.flagKey,
                        "true", this.secretKey);

                // 更新通知のBroadCast送信
                final Intent intent = new Intent(
                        "android.intent.action.ggee.ticketloader.update.1265");
                this.service.sendBroadcast(intent);
            }
        } catch (Exception e) {

        }

        // Date型の今日を取得
        try {
            // The date is written even when the check threw. If formatting fails, the empty string
            // set at the start is written instead; yyyy/MM/dd keeps only the day.
            final Date dt = new Date();
            // 文字列表示用
            final SimpleDateFormat sdt = new SimpleDateFormat("yyyy/MM/dd");
            date = sdt.format(Long.valueOf(dt.getTime()));
        } catch (Exception e) {
        }

        RuntimeUtils.writeSecurePref(this.service.mContext, this.dateKey, date,
                this.secretKey);

        this.service.stopSelf();
        // Killing the process ends every component in it, so nothing scheduled after this point
        // runs.
        Process.killProcess(Process.myPid());
    }
}
