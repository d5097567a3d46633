package com.galsanix.vividruntime.launcher;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface to the launcher service. Every call may throw RemoteException when the remote
 * process is unreachable.
 */
public interface ILauncherService extends IInterface {

    int getWidth() throws RemoteException;
    int getHeight() throws RemoteException;
    int getState() throws RemoteException;
    int getProcessId() throws RemoteException;
    void setAppId(String appId) throws RemoteException;
    void launchApp(String appId, String config) throws RemoteException;
    void startApp(String appId, String argv0, String appPath, String appDir, String systemPath) throws RemoteException;
    void startAppWithArgs(String appId, String argv0, String appPath, String appDir, String systemPath, String args) throws RemoteException;
    void setEnvironment(String name, String value) throws RemoteException;
    /**
     * The per-process getters take a pid, such as the one returned by getProcessId.
     */
    int getStatus(int pid) throws RemoteException;
    int getExitCode(int pid) throws RemoteException;
    int getPriority(int pid) throws RemoteException;
    String getAppName(int pid) throws RemoteException;
    String getAppPath(int pid) throws RemoteException;
    String getAppDir(int pid) throws RemoteException;
    String getTitle(int pid) throws RemoteException;
    String getMessage(int pid) throws RemoteException;
    String getDescription(int pid) throws RemoteException;
    void stop() throws RemoteException;
    void pause() throws RemoteException;
    void resume() throws RemoteException;
    void destroy() throws RemoteException;
    int getVersion() throws RemoteException;
}
