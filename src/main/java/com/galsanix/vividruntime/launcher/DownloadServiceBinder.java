package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import java.net.URL;

final class DownloadServiceBinder extends DSInterfaceStub {
    private DownloadService service;

    DownloadServiceBinder(DownloadService service) {
        this.service = service;
    }

    @Override
    public final int getVersion() {
        return service.mDownloads.size();
    }

    @Override
    public final int getStatus(int position) {
        RoDownloadTask task = service.mDownloads.get(position);
        String message = new StringBuilder("getDownloadlistSize pos:").append(position).append(" status:").append(task.getState()).toString();
        return task.getState();
    }

    @Override
    public final void setAppId(String id) {
        String message = new StringBuilder("cancelDownload appid:").append(id).toString();
        try {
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
                int i = 1;
                while (i < service.mPackageBases.size()) {
                    if (service.mPackageBases.get(i).getStatus() == 2 && ((RoDownloadTask) service.mPackageBases.get(i)).getAppId().equals(id)) {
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
    public final void launchApp(String title, String appId) {
        String message = new StringBuilder("addUninstallList title:").append(title).append(" appid:").append(appId).toString();
        service.mIsProcessKillType = false;
        InstallPackage pkg = new InstallPackage(1);
        pkg.setup(service.getApplicationContext(), 1, title, "", service.mBootstrapPath, service.mAPKPath, service.mRootPath, appId, "", "", "", "", null);
        service.mPackageBases.add(pkg);
        if (service.mPackageBases.size() == 1) {
            service.mHandler.sendMessage(service.mHandler.obtainMessage(0x1000));
        }
    }

    @Override
    public final void startApp(String title, String packagePath, String appId, String developer, String version) {
        String message = new StringBuilder("addInstallList:").append(title).toString();
        service.mIsProcessKillType = false;
        InstallPackage package1 = new InstallPackage(0);
        package1.setup(service.getApplicationContext(), 0, title, packagePath, service.mBootstrapPath, service.mAPKPath, service.mRootPath, appId, developer, version, "", "", null);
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
    public final void startAppWithArgs(String url, String userId, String fileName, String title, String developer, String mode) {
        try {
            String message = new StringBuilder("addFileDownloadlist:").append(url).toString();
            service.mIsProcessKillType = true;
            service.mIsNetworkConnect = true;
            int size = service.mDownloads.size();
            int i = 0;
            while (true) {
                if (i < size) {
                    if (userId.equals(service.mDownloads.get(i).getAppId())) {
                        return;
                    }

                    ++i;
                } else {
                    break;
                }
            }

            RoDownloadTask task = new RoDownloadTask(service.getApplicationContext(), new URL(url), userId, fileName, title, developer, "", mode);
            Context context = service.getApplicationContext();
            try {
                AppDatabaseHelper helper = new AppDatabaseHelper(context, AppRegistry.getRegistry(context));
                SQLiteDatabase database = helper.getWritableDatabase();
                database.beginTransaction();
                try {
                    database.delete("dl_failed", "id=?", new String[]{userId});
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    message = new StringBuilder("uninsert error:").append(e.toString()).toString();
                } finally {
                    database.endTransaction();
                    database.close();
                }
            } catch (Exception e) {
            }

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
    public final int getExitCode(int index) {
        RoDownloadTask task = service.mDownloads.get(index);
        return (int) task.getProgress();
    }

    @Override
    public final void stop() {
        if (service.mPackageBases.size() == 0) {
            service.stopSelf();
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public final void setEnvironment(String title, String appFile) {
        String message = new StringBuilder("addFileUninstallList title:").append(title).append(" appid:").append(appFile).toString();
        this.launchApp(title, appFile);
        service.mIsProcessKillType = true;
    }

    @Override
    public final String getAppName(int index) {
        RoDownloadTask task = service.mDownloads.get(index);
        String message = new StringBuilder("getDownloadFilename pos:").append(index).append(" filename:").append(task.getFileName()).toString();
        return task.getFileName();
    }

    @Override
    public final void pause() {
        service.closeNotification();
        service.stopSelf();
        Process.killProcess(Process.myPid());
    }

    @Override
    public final String getAppDir(int index) {
        return service.mDownloads.get(index).getAppId();
    }

    @Override
    public final void resume() {
        service.mIsDownloadPause = true;
    }

    @Override
    public final String getAppPath(int index) {
        RoDownloadTask download = service.mDownloads.get(index);
        String message = new StringBuilder("getDownloadTitle pos:").append(index).append(" title:").append(download.getProductId()).toString();
        return download.getProductId();
    }

    @Override
    public final void destroy() {
        service.mIsDownloadPause = false;
    }

    @Override
    public final int getProcessId() {
        return service.mIsDownloadPause ? 1 : 0;
    }

    @Override
    public final String getMessage(int index) {
        RoDownloadTask task = service.mDownloads.get(index);
        String message = new StringBuilder("getDownloadDeveloper pos:").append(index).append(" Developer:").append(task.getProductName()).toString();
        return task.getProductName();
    }

    @Override
    public final int getWidth() {
        return service.mIsNetworkConnect ? 0 : 1;
    }

    @Override
    public final String getTitle(int index) {
        RoDownloadTask task = service.mDownloads.get(index);
        String message = new StringBuilder("getDownloadArg1 pos:").append(index).append(" arg1:").append(task.getMode()).toString();
        return task.getMode();
    }

    @Override
    public final int getHeight() {
        return service.mLastError;
    }

    @Override
    public final int getPriority(int index) {
        return service.mDownloads.get(index).getDownloaded();
    }

    @Override
    public final int getState() {
        int count = 0;
        for (int i = 0; i < service.mPackageBases.size(); i++) {
            if (service.mPackageBases.get(i).getStatus() == 1) {
                count++;
            }
        }

        return count;
    }

    @Override
    public final String getDescription(int index) {
        int count = 0;
        int position = 0;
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

        return ((InstallPackage) service.mPackageBases.get(position)).getDescription();
    }
}
