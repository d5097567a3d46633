/*
 * Drives the service's queue of download and install jobs as a polling state machine. Each message
 * 4096 looks only at the head of mPackageBases, advances it according to its state, and then
 * reposts itself after a delay. A head entry with status 2 is an RoDownloadTask; any other status
 * is handled as an InstallPackage. A finished download is replaced in place by an InstallPackage,
 * so the next tick installs it. Failed and finished jobs are removed from mPackageBases and, where
 * they match, from mDownloads, and are announced by broadcast. When the queue is empty and
 * mIsProcessKillType is set, the service stops and kills its own process.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ggee.vividruntime.gg_1265.R;

final class DownloadServiceHandler extends Handler {
    final DownloadService service;

    DownloadServiceHandler(DownloadService service) {
        this.service = service;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        // Work happens only for message 4096 with a non-empty queue, and each tick handles only
        // index 0.
        if (msg.what == 4096 && this.service.mPackageBases.size() != 0) {
            // The status picks the branch: 2 means a download. Any other value means an install,
            // and status 0 also gets a notification and the installed or installerror broadcasts.
            int queueType = ((StatusBase) this.service.mPackageBases.get(0)).getStatus();
            if (queueType == 2) {
                RoDownloadTask tmp = (RoDownloadTask) this.service.mPackageBases.get(0);
                this.service.mIsNetworkConnect = tmp.isNetworkAvailable();
                // While the service is paused, a running download (state 0) is paused. Unless it
                // has reached state 2, 3 or 4, the handler just polls again every 500 ms, so
                // completion and failure are still processed during a pause.
                if (this.service.mIsDownloadPause) {
                    if (tmp.getState() == 0) {
                        tmp.pause();
                        this.service.updateNotification(android.R.drawable.stat_sys_download_done, this.service.getString(R.string.Download_Pause_Message), tmp.getProductId());
                    }
                    int i = tmp.getState();
                    if (i != 3 && i != 2 && i != 4) {
                        sendMessageDelayed(obtainMessage(4096), 500L);
                        return;
                    }
                }
                // States that are not listed, such as 0, fall through to the normal 500 ms
                // reschedule at the end.
                switch (tmp.getState()) {
                    case -1: {
                        // A fresh start resets mLastError so that an error code from an earlier
                        // task is not left in place for this one.
                        this.service.mLastError = 0;
                        tmp.start();
                        this.service.initNotification(this.service.getString(R.string.Download_StartMessage, new Object[]{tmp.getProductId()}), this.service.getString(R.string.Download_Message), tmp.getAppId(), tmp.getProductId(), true);
                        break;
                    }
                    case 1:
                        tmp.pause();
                        this.service.updateNotification(android.R.drawable.stat_sys_download_done, this.service.getString(R.string.Download_Pause_Message), tmp.getProductId());
                        break;
                    case 2: {
                        this.service.closeNotification();
                        // The download is swapped for an install of type 0 that uses the same task
                        // metadata and the file path downloadDir + fileName. mDownloads keeps the
                        // task so the install branch can report it and remove it.
                        this.service.mPackageBases.remove(0);
                        Toast.makeText(this.service.getApplicationContext(), this.service.getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                        InstallPackage rpk = new InstallPackage(0);
                        rpk.setup(this.service.getApplicationContext(), 0, tmp.getProductId(), tmp.getProductName(), this.service.mBootstrapPath, this.service.mAPKPath, this.service.mRootPath, tmp.getAppId(), tmp.getBuildNum(), AppConfig.downloadDir + tmp.getFileName(), tmp.getRoContent(), tmp.getMode(), tmp.getUrlPath());
                        this.service.mPackageBases.add(0, rpk);
                        break;
                    }
                    case 3: {
                        this.service.closeNotification();
                        this.service.mPackageBases.remove(0);
                        // State 3 drops the task from both lists and broadcasts installerror, with
                        // no toast or error report.
                        this.service.mDownloads.remove(0);
                        this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.installerror"));
                        break;
                    }
                    case 4: {
                        this.service.mLastError = tmp.getErrorCode();
                        this.service.closeNotification();
                        this.service.mPackageBases.remove(0);
                        this.service.mDownloads.remove(0);
                        // The report, toast, broadcast and 4000 ms retry happen only when
                        // DownloadService's class name starts with the app's package name;
                        // otherwise the break leads to the 500 ms reschedule.
                        if (DownloadService.class.getName().startsWith(this.service.getApplicationContext().getPackageName())) {
                            AppRegistry.reportError(this.service.getApplicationContext(), tmp.getAppId(), tmp.getProductId(), tmp.getProductName(), tmp.getBuildNum(), tmp.getSize() / 1024, tmp.getMode());
                            Toast.makeText(this.service.getApplicationContext(), this.service.getString(R.string.download_error), Toast.LENGTH_LONG).show();
                            this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.installerror"));
                            sendMessageDelayed(obtainMessage(4096), 4000L);
                            return;
                        }
                        break;
                    }
                    case 5:
                        // State 5 restarts only once the network is reachable; otherwise the check
                        // repeats on each 500 ms tick.
                        if (tmp.isNetworkAvailable()) {
                            this.service.updateNotification(android.R.drawable.stat_sys_download, this.service.getString(R.string.Download_Message), tmp.getProductId());
                            tmp.start();
                            break;
                        }
                        break;
                    case 10:
                        // The download is suspended while EncryptKeyTask runs on its own thread,
                        // so this handler's thread is not blocked; the task receives this handler.
                        tmp.suspend();
                        Thread t = new Thread(new EncryptKeyTask(this, tmp));
                        t.start();
                        break;
                    case 13:
                        this.service.closeNotification();
                        this.service.mPackageBases.remove(0);
                        Toast.makeText(this.service.getApplicationContext(), this.service.getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                        // State 13 follows the same path as state 2 but queues an install of type
                        // 3.
                        InstallPackage rpk2 = new InstallPackage(3);
                        rpk2.setup(this.service.getApplicationContext(), 3, tmp.getProductId(), tmp.getProductName(), this.service.mBootstrapPath, this.service.mAPKPath, this.service.mRootPath, tmp.getAppId(), tmp.getBuildNum(), AppConfig.downloadDir + tmp.getFileName(), tmp.getRoContent(), tmp.getMode(), tmp.getUrlPath());
                        this.service.mPackageBases.add(0, rpk2);
                        break;
                }
            } else {
                InstallPackage rpk3 = (InstallPackage) this.service.mPackageBases.get(0);
                switch (rpk3.getState()) {
                    case 0: {
                        // Notification text is only set up for status-0 installs; other install
                        // types start silently.
                        rpk3.startInstall();
                        if (queueType == 0) {
                            this.service.initNotification(this.service.getString(R.string.install_StartMessage, new Object[]{rpk3.getProductId()}), this.service.getString(R.string.install_Message), rpk3.getAppId(), rpk3.getProductId(), true);
                            break;
                        }
                        break;
                    }
                    case 1:
                    case 2: {
                        // States 1 and 2 both end the install; state 2 also records its error
                        // code.
                        if (rpk3.getState() == 2) {
                            this.service.mLastError = rpk3.getErrorCode();
                        }
                        // The error report uses the head of mDownloads, the download that led to
                        // this install, and only for status-0 installs.
                        if (this.service.mDownloads.size() != 0 && queueType == 0 && rpk3.getState() == 2) {
                            RoDownloadTask task = (RoDownloadTask) this.service.mDownloads.get(0);
                            AppRegistry.reportError(this.service.getApplicationContext(), task.getAppId(), task.getProductId(), task.getProductName(), task.getBuildNum(), task.getSize() / 1024, task.getMode());
                        }
                        if (queueType == 0) {
                            this.service.closeNotification();
                        }
                        // The download entry is removed only when its app id matches, so an
                        // install queued without a download leaves mDownloads alone.
                        if (this.service.mDownloads.size() != 0 && ((RoDownloadTask) this.service.mDownloads.get(0)).getAppId().equals(rpk3.getAppId())) {
                            this.service.mDownloads.remove(0);
                        }
                        this.service.mPackageBases.remove(0);
                        if (DownloadService.class.getName().startsWith(this.service.getApplicationContext().getPackageName())) {
                            // Status 0 with state 1 broadcasts installed, and status 0 with state
                            // 2 broadcasts installerror. Any other status broadcasts uninstalled.
                            if (queueType == 0 && rpk3.getState() == 1) {
                                this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.installed"));
                            } else if (queueType == 0 && rpk3.getState() == 2) {
                                this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.installerror"));
                            } else {
                                this.service.sendBroadcast(new Intent("android.intent.action.vividruntime.uninstalled"));
                            }
                        }
                        if (DownloadService.class.getName().startsWith(this.service.getApplicationContext().getPackageName())) {
                            // After a finished install the next tick waits 3000 ms instead of 500
                            // ms.
                            sendMessageDelayed(obtainMessage(4096), 3000L);
                            return;
                        }
                        break;
                    }
                }
            }
            sendMessageDelayed(obtainMessage(4096), 500L);
        } else if (this.service.mIsProcessKillType) {
            if (DownloadService.class.getName().startsWith(this.service.getApplicationContext().getPackageName())) {
                this.service.stopSelf();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }
}
