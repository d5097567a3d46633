/*
 * Sends each ILauncherService call to a binder as one transaction. begin() opens a parcel with the
 * interface token, withInt and withStrings append the arguments in the order the interface method
 * lists them, and call() transacts with a fixed code from 1 to 23. callVoid, callInt and
 * callString then read the reply's single result, if any, and recycle the reply. The parcel
 * carries no field names, so a code and its argument order must match what the receiving side
 * reads, or values land in the wrong parameters.
 */
package com.galsanix.vividruntime.launcher;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of DSInterfaceStub for a binder in another process: each call is one transaction
 * with the stub's code.
 */
final class DSInterfaceProxy implements ILauncherService {
    /**
     * Every request opens with this token, written by begin(), so the receiving side can check
     * that the parcel was built for this interface.
     */
    private static final String DESCRIPTOR = "com.galsanix.vividruntime.launcher.DSInterface";

    /**
     * Set once in the constructor; every call in this class transacts through it.
     */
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
            // Flags 0 makes a two-way call that blocks the calling thread until the reply arrives.
            mRemote.transact(code, data, reply, 0);
            // Rethrows an exception that the other side wrote into the reply, so no caller reads a
            // result from a failed call.
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            // On failure the caller never sees the reply, so it is recycled here; on success the
            // caller owns it and must recycle it.
            reply.recycle();
            throw e;
        } finally {
            // The request parcel is recycled in every case, so a caller must not touch data after
            // passing it in.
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
        // Even a void call needs the reply for its exception header; the reply is then recycled at
        // once.
        call(code, data).recycle();
    }

    private int callInt(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        try {
            // Reads the one int written after the exception header; finally recycles the reply
            // even if the read throws.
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
        // Strings are written in argument order: addUninstall("T", "a") sends the token, then "T",
        // then "a". A null argument is written as Parcel's null string.
        for (String value : values) {
            data.writeString(value);
        }
        return data;
    }

    @Override
    public void addInstall(String title, String developer, String appId, String versionCode, String path) throws RemoteException {
        // Code 1 takes five strings, in the order title, developer, appId, versionCode, path.
        callVoid(1, withStrings(title, developer, appId, versionCode, path));
    }

    @Override
    public void addUninstall(String title, String appId) throws RemoteException {
        callVoid(2, withStrings(title, appId));
    }

    @Override
    public void addDownload(String url, String appId, String buildNo, String title, String developer, String mode) throws RemoteException {
        // Code 3 puts the url first, before appId, buildNo, title, developer and mode.
        callVoid(3, withStrings(url, appId, buildNo, title, developer, mode));
    }

    @Override
    public void addUninstallAndStop(String title, String appId) throws RemoteException {
        callVoid(4, withStrings(title, appId));
    }

    @Override
    public int getDownloadCount() throws RemoteException {
        return callInt(5, begin());
    }

    @Override
    public int getDownloadState(int index) throws RemoteException {
        // The index getters (codes 6 to 12, 19 and 22) each send the position as their only int
        // argument.
        return callInt(6, withInt(index));
    }

    @Override
    public int getDownloadProgress(int index) throws RemoteException {
        return callInt(7, withInt(index));
    }

    @Override
    public String getDownloadFileName(int index) throws RemoteException {
        return callString(8, withInt(index));
    }

    @Override
    public String getDownloadAppId(int index) throws RemoteException {
        return callString(9, withInt(index));
    }

    @Override
    public String getDownloadTitle(int index) throws RemoteException {
        return callString(10, withInt(index));
    }

    @Override
    public String getDownloadDeveloper(int index) throws RemoteException {
        return callString(11, withInt(index));
    }

    @Override
    public String getDownloadMode(int index) throws RemoteException {
        return callString(12, withInt(index));
    }

    @Override
    public void stopIfIdle() throws RemoteException {
        callVoid(13, begin());
    }

    @Override
    public void cancelDownload(String appId) throws RemoteException {
        callVoid(14, withStrings(appId));
    }

    @Override
    public void pauseDownload() throws RemoteException {
        callVoid(15, begin());
    }

    @Override
    public void resumeDownload() throws RemoteException {
        callVoid(16, begin());
    }

    @Override
    public int getPauseStatus() throws RemoteException {
        return callInt(17, begin());
    }

    @Override
    public int getNetworkPauseStatus() throws RemoteException {
        return callInt(18, begin());
    }

    @Override
    public int getDownloadedSize(int index) throws RemoteException {
        return callInt(19, withInt(index));
    }

    @Override
    public int getLastErrorCode() throws RemoteException {
        return callInt(20, begin());
    }

    @Override
    public int getUninstallCount() throws RemoteException {
        return callInt(21, begin());
    }

    @Override
    public String getUninstallAppId(int index) throws RemoteException {
        return callString(22, withInt(index));
    }

    @Override
    public void shutdown() throws RemoteException {
        callVoid(23, begin());
    }
}
