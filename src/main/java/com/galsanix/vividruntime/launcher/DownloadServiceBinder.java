/*
 * Implements the launcher service's remote calls by reading and changing the shared state of an
 * owning DownloadService. mPackageBases is one ordered work queue whose entries are told apart by
 * getStatus: 0 for install, 1 for uninstall and 2 for downloads. mDownloads holds only the
 * download tasks, and the index-based getters address that list. Adding to an empty queue posts
 * message 0x1000 to the service handler; entries added later wait in order. The flags
 * mIsDownloadPause, mIsNetworkConnect and mIsProcessKillType are set here and live on the service.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import java.net.URL;

final class DownloadServiceBinder extends DSInterfaceStub {
    /**
     * The owning service, whose queues and flags every method here reads or writes directly.
     */
    private DownloadService service;

    DownloadServiceBinder(DownloadService service) {
        this.service = service;
    }

    @Override
    public final int getDownloadCount() {
        return service.mDownloads.size();
    }

    @Override
    public final int getDownloadState(int position) {
        // The position indexes mDownloads, not the mixed mPackageBases queue, so it counts
        // download tasks only. An out-of-range position throws from the list access.
        RoDownloadTask task = service.mDownloads.get(position);
        return task.getState();
    }

    @Override
    public final void cancelDownload(String id) {
        String message = new StringBuilder("cancelDownload appid:").append(id).toString();
        try {
            // With an empty queue, get(0) throws and the catch below swallows it, so cancelling
            // with nothing queued does nothing. A matching head entry is cancelled through the
            // task and stays in the lists.
            StatusBase head = service.mPackageBases.get(0);
            if (head.getStatus() == 2 && ((RoDownloadTask) head).getAppId().equals(id)) {
                RoDownloadTask first = (RoDownloadTask) head;
                String idMessage = new StringBuilder("getid : ").append(first.getAppId()).toString();
                message = new StringBuilder("type:").append(service.mPackageBases.get(0).getStatus()).toString();
                if (service.mPackageBases.get(0).getStatus() == 2) {
                    message = new StringBuilder("status:").append(first.getState()).toString();
                    first.cancel();
                }
            } else {
                // The head was checked above, so the search starts at 1 and stops at the first
                // match. For example, with a queue of [download A, install, download B],
                // cancelling B removes index 2 and broadcasts the install-error action.
                int i = 1;
                while (i < service.mPackageBases.size()) {
                    if (service.mPackageBases.get(i).getStatus() == 2 && ((RoDownloadTask) service.mPackageBases.get(i)).getAppId().equals(id)) {
                        // remove(i) returns the entry, which is then removed from mDownloads as
                        // well so that both lists stay in step.
                        service.mDownloads.remove(service.mPackageBases.remove(i));
                        service.sendBroadcast(new Intent("android.intent.action.vividruntime.installerror"));
                        return;
                    }

                    ++i;
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public final void addUninstall(String title, String appId) {
        // Uninstall and install requests clear the kill-type flag that addDownload sets.
        service.mIsProcessKillType = false;
        InstallPackage pkg = new InstallPackage(1);
        pkg.setup(service.getApplicationContext(), 1, title, "", service.mBootstrapPath, service.mAPKPath, service.mRootPath, appId, "", "", "", "", null);
        service.mPackageBases.add(pkg);
        // Only an entry that lands in an empty queue posts 0x1000. When the queue already holds
        // work, the new entry waits its turn.
        if (service.mPackageBases.size() == 1) {
            service.mHandler.sendMessage(service.mHandler.obtainMessage(0x1000));
        }
    }

    @Override
    public final void addInstall(String title, String developer, String appId, String versionCode, String path) {
        String message = new StringBuilder("addInstallList:").append(title).toString();
        service.mIsProcessKillType = false;
        InstallPackage package1 = new InstallPackage(0);
        // Install entries carry developer, version code and package path; uninstall entries leave
        // these blank.
        package1.setup(service.getApplicationContext(), 0, title, developer, service.mBootstrapPath, service.mAPKPath, service.mRootPath, appId, versionCode, path, "", "", null);
        service.mPackageBases.add(package1);
        message = new StringBuilder("package size:").append(service.mPackageBases.size()).toString();
        for (int i = 0; i < service.mPackageBases.size(); i++) {
            if (service.mPackageBases.get(i).getStatus() == 0) {
                message = new StringBuilder("i:").append(i).append("title : ").append(((InstallPackage) service.mPackageBases.get(i)).getTitle()).toString();
            } else {
                message = new StringBuilder("not install i:").append(i).toString();
            }
        }

        if (service.mPackageBases.size() == 1) {
            service.mHandler.sendMessage(service.mHandler.obtainMessage(0x1000));
        }
    }

    @Override
    public final void addDownload(String url, String appId, String buildNo, String title, String developer, String mode) {
        try {
            service.mIsProcessKillType = true;
            service.mIsNetworkConnect = true;
            int size = service.mDownloads.size();
            int i = 0;
            // If the appId is already in mDownloads, the call returns without queuing anything or
            // touching the database, so a repeated request has no effect.
            while (true) {
                if (i < size) {
                    if (appId.equals(service.mDownloads.get(i).getAppId())) {
                        return;
                    }

                    ++i;
                } else {
                    break;
                }
            }

            // A malformed url makes new URL throw here, before anything is queued, and the outer
            // catch then drops the request silently.
            RoDownloadTask task = new RoDownloadTask(service.getApplicationContext(), new URL(url), appId, buildNo, title, developer, "", mode);
            Context context = service.getApplicationContext();
            try {
                // Any earlier failure row for this appId is deleted from dl_failed. Database
                // errors are swallowed, so the download is still queued.
                AppDatabaseHelper helper = new AppDatabaseHelper(context, AppRegistry.getRegistry(context));
                SQLiteDatabase database = helper.getWritableDatabase();
                database.beginTransaction();
                try {
                    database.delete("dl_failed", "id=?", new String[]{appId});
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception e) {
            }

            // The task goes into both lists: mPackageBases orders the work and mDownloads backs
            // the index-based getters.
            service.mPackageBases.add(task);
            service.mDownloads.add(task);
            if (service.mPackageBases.size() == 1) {
                service.mHandler.sendMessage(service.mHandler.obtainMessage(0x1000));
            }
        } catch (Exception e) {
            e.getMessage();
        }

    }

    @Override
    public final int getDownloadProgress(int index) {
        RoDownloadTask task = service.mDownloads.get(index);
        // The cast to int truncates the progress value toward zero.
        return (int) task.getProgress();
    }

    @Override
    public final void stopIfIdle() {
        // The service stops only when nothing is queued. Killing its own process discards every
        // in-memory queue and flag, which is why any pending work makes this a no-op.
        if (service.mPackageBases.size() == 0) {
            service.stopSelf();
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public final void addUninstallAndStop(String title, String appId) {
        this.addUninstall(title, appId);
        // The flag is set after addUninstall, which clears it, so this request ends with the flag
        // true.
        service.mIsProcessKillType = true;
    }

    @Override
    public final String getDownloadFileName(int index) {
        RoDownloadTask task = service.mDownloads.get(index);
        return task.getFileName();
    }

    @Override
    public final void shutdown() {
        // Unlike stopIfIdle, this ends the process whatever is still queued.
        service.closeNotification();
        service.stopSelf();
        Process.killProcess(Process.myPid());
    }

    @Override
    public final String getDownloadAppId(int index) {
        return service.mDownloads.get(index).getAppId();
    }

    @Override
    public final void pauseDownload() {
        // This only sets the flag; nothing in this method touches a running transfer.
        service.mIsDownloadPause = true;
    }

    @Override
    public final String getDownloadTitle(int index) {
        RoDownloadTask download = service.mDownloads.get(index);
        return download.getProductId();
    }

    @Override
    public final void resumeDownload() {
        service.mIsDownloadPause = false;
    }

    @Override
    public final int getPauseStatus() {
        // The result is 1 when paused and 0 when not.
        return service.mIsDownloadPause ? 1 : 0;
    }

    @Override
    public final String getDownloadDeveloper(int index) {
        RoDownloadTask task = service.mDownloads.get(index);
        return task.getProductName();
    }

    @Override
    public final int getNetworkPauseStatus() {
        // The result is inverted from the flag: 1 when mIsNetworkConnect is false and 0 when
        // connected.
        return service.mIsNetworkConnect ? 0 : 1;
    }

    @Override
    public final String getDownloadMode(int index) {
        RoDownloadTask task = service.mDownloads.get(index);
        return task.getMode();
    }

    @Override
    public final int getLastErrorCode() {
        return service.mLastError;
    }

    @Override
    public final int getDownloadedSize(int index) {
        return service.mDownloads.get(index).getDownloaded();
    }

    @Override
    public final int getUninstallCount() {
        int count = 0;
        // Counts status-1 entries across the whole queue, so valid indexes for getUninstallAppId
        // run from 0 to this count minus one.
        for (int i = 0; i < service.mPackageBases.size(); i++) {
            if (service.mPackageBases.get(i).getStatus() == 1) {
                count++;
            }
        }

        return count;
    }

    @Override
    public final String getUninstallAppId(int index) {
        int count = 0;
        int position = 0;
        // Walks the queue, skipping other statuses and counting status-1 entries until it reaches
        // the index-th one. For statuses [2, 1, 0, 1] and index 1 it stops at position 3; past the
        // end it returns an empty string.
        while (true) {
            if (position < service.mPackageBases.size()) {
                if (service.mPackageBases.get(position).getStatus() != 1) {
                    ++position;
                } else if (count != index) {
                    ++count;
                    ++position;
                } else {
                    break;
                }
            } else {
                return "";
            }
        }

        // The cast relies on status-1 entries being InstallPackage objects.
        return ((InstallPackage) service.mPackageBases.get(position)).getDescription();
    }
}
