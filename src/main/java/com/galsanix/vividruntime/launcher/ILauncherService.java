/*
 * Binder interface of the launcher's download and install service. Callers queue downloads,
 * installs and uninstalls, pause, resume or cancel downloads, and read each queued download's
 * details by index along with overall counts, status and the last error code. Every method can
 * throw RemoteException when the call across processes fails.
 */
package com.galsanix.vividruntime.launcher;

import android.os.IInterface;
import android.os.RemoteException;

public interface ILauncherService extends IInterface {

    int getNetworkPauseStatus() throws RemoteException;
    int getLastErrorCode() throws RemoteException;
    int getUninstallCount() throws RemoteException;
    int getPauseStatus() throws RemoteException;
    /**
     * A single download is cancelled by appId, while pauseDownload and resumeDownload below take
     * no id at all.
     */
    void cancelDownload(String appId) throws RemoteException;
    void addUninstall(String title, String appId) throws RemoteException;
    void addInstall(String title, String developer, String appId, String versionCode, String path) throws RemoteException;
    void addDownload(String url, String appId, String buildNo, String title, String developer, String mode) throws RemoteException;
    void addUninstallAndStop(String title, String appId) throws RemoteException;
    /**
     * The download getters take an index below getDownloadCount, getUninstallAppId one below
     * getUninstallCount.
     */
    int getDownloadState(int index) throws RemoteException;
    int getDownloadProgress(int index) throws RemoteException;
    int getDownloadedSize(int index) throws RemoteException;
    String getDownloadFileName(int index) throws RemoteException;
    String getDownloadTitle(int index) throws RemoteException;
    String getDownloadAppId(int index) throws RemoteException;
    String getDownloadMode(int index) throws RemoteException;
    String getDownloadDeveloper(int index) throws RemoteException;
    String getUninstallAppId(int index) throws RemoteException;
    void stopIfIdle() throws RemoteException;
    void shutdown() throws RemoteException;
    void pauseDownload() throws RemoteException;
    void resumeDownload() throws RemoteException;
    int getDownloadCount() throws RemoteException;
}
