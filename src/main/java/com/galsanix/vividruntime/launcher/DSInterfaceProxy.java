package com.galsanix.vividruntime.launcher;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of DSInterfaceStub for a binder in another process: each call is one transaction
 * with the stub's code.
 */
final class DSInterfaceProxy implements ILauncherService {
    private static final String DESCRIPTOR = "com.galsanix.vividruntime.launcher.DSInterface";

    private IBinder mRemote;

    DSInterfaceProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    /** Runs one transaction (recycling data) and returns the reply read past its exception header. */
    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            mRemote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    private Parcel begin() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    private void callVoid(int code, Parcel data) throws RemoteException {
        call(code, data).recycle();
    }

    private int callInt(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    private String callString(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    private Parcel withInt(int value) {
        Parcel data = begin();
        data.writeInt(value);
        return data;
    }

    private Parcel withStrings(String... values) {
        Parcel data = begin();
        for (String value : values) {
            data.writeString(value);
        }
        return data;
    }

    @Override
    public void startApp(String appId, String argv0, String appPath, String appDir, String systemPath) throws RemoteException {
        callVoid(1, withStrings(appId, argv0, appPath, appDir, systemPath));
    }

    @Override
    public void launchApp(String appId, String config) throws RemoteException {
        callVoid(2, withStrings(appId, config));
    }

    @Override
    public void startAppWithArgs(String appId, String argv0, String appPath, String appDir, String systemPath, String args) throws RemoteException {
        callVoid(3, withStrings(appId, argv0, appPath, appDir, systemPath, args));
    }

    @Override
    public void setEnvironment(String name, String value) throws RemoteException {
        callVoid(4, withStrings(name, value));
    }

    @Override
    public int getVersion() throws RemoteException {
        return callInt(5, begin());
    }

    @Override
    public int getStatus(int pid) throws RemoteException {
        return callInt(6, withInt(pid));
    }

    @Override
    public int getExitCode(int pid) throws RemoteException {
        return callInt(7, withInt(pid));
    }

    @Override
    public String getAppName(int pid) throws RemoteException {
        return callString(8, withInt(pid));
    }

    @Override
    public String getAppDir(int pid) throws RemoteException {
        return callString(9, withInt(pid));
    }

    @Override
    public String getAppPath(int pid) throws RemoteException {
        return callString(10, withInt(pid));
    }

    @Override
    public String getMessage(int pid) throws RemoteException {
        return callString(11, withInt(pid));
    }

    @Override
    public String getTitle(int pid) throws RemoteException {
        return callString(12, withInt(pid));
    }

    @Override
    public void stop() throws RemoteException {
        callVoid(13, begin());
    }

    @Override
    public void setAppId(String appId) throws RemoteException {
        callVoid(14, withStrings(appId));
    }

    @Override
    public void resume() throws RemoteException {
        callVoid(15, begin());
    }

    @Override
    public void destroy() throws RemoteException {
        callVoid(16, begin());
    }

    @Override
    public int getProcessId() throws RemoteException {
        return callInt(17, begin());
    }

    @Override
    public int getWidth() throws RemoteException {
        return callInt(18, begin());
    }

    @Override
    public int getPriority(int pid) throws RemoteException {
        return callInt(19, withInt(pid));
    }

    @Override
    public int getHeight() throws RemoteException {
        return callInt(20, begin());
    }

    @Override
    public int getState() throws RemoteException {
        return callInt(21, begin());
    }

    @Override
    public String getDescription(int pid) throws RemoteException {
        return callString(22, withInt(pid));
    }

    @Override
    public void pause() throws RemoteException {
        callVoid(23, begin());
    }
}
