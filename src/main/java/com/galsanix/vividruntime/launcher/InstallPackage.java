package com.galsanix.vividruntime.launcher;

import android.content.Context;

/**
 * One install step of the service queue. getStatus() holds its type (0 install, 1 uninstall,
 * 3 RO install); getState() its progress: 0 pending, 1 done, 2 error (set by PackageTask when it
 * ends), 3 running.
 */
public class InstallPackage extends StatusBase {

    /**
     * A separate field from StatusBase's status, which holds the step type. This one is the
     * progress state that getState() returns.
     */
    int status;
    int errorType;

    private String title;
    private String appId;
    private PackageTask task;

    public InstallPackage(int type) {
        // The type goes into StatusBase. The state starts pending (0) with no error.
        super.setStatus(type);
        this.status = 0;
        this.errorType = 0;
    }

    public final void setup(Context context, int type, String title, String developer, String bootstrapPath, String apkPath,
            String rootDir, String appId, String versionCode, String path, String extraData, String installType, String serverUrl) {
        this.title = title;
        this.appId = appId;
        this.task = new PackageTask(this, context, type, title, developer, bootstrapPath, apkPath, rootDir, appId, versionCode, path, extraData, installType, serverUrl);
    }

    /**
     * Runs the PackageTask once; the state leaves 0 so the next poll does not start it again.
     */
    public final void startInstall() {
        this.status = 3;
        // setup must have run first; without it task is null and this throws.
        this.task.execute();
    }

    public final int getState() {
        return status;
    }

    public final int getErrorCode() {
        return errorType;
    }

    /**
     * Same value as getTitle().
     */
    public final String getProductId() {
        return title;
    }

    public final String getTitle() {
        return title;
    }

    public final String getAppId() {
        return appId;
    }

    /**
     * The app id; the uninstall list hands it out by index (DownloadServiceBinder.getUninstallAppId).
     */
    public final String getDescription() {
        return appId;
    }
}
