/*
 * Turns incoming Binder transactions for the launcher's download and install service into calls on
 * the abstract ILauncherService methods that a subclass supplies. Each numbered case checks the
 * interface token, reads its arguments from the request parcel, calls one method, writes a
 * no-exception header and then any int or string result. The calling proxy must write arguments in
 * exactly the same order and types, because a parcel is read by position and carries no field
 * names. Codes the switch does not handle fall through to the platform Binder.
 */
package com.galsanix.vividruntime.launcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DSInterfaceStub extends Binder implements ILauncherService {
    public DSInterfaceStub() {
        // Registering the descriptor lets queryLocalInterface in the same process return this
        // object directly, so local callers skip parceling. The string must match the one every
        // case below enforces and the one the proxy writes.
        this.attachInterface(this, "com.galsanix.vividruntime.launcher.DSInterface");
    }

    @Override
    public IBinder asBinder() {
        // The stub is itself the Binder, so it returns itself when the interface is passed across
        // processes or registered.
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through 23 each map to one interface method. Renumbering a case without changing
        // the proxy to match would call the wrong method with misread arguments.
        switch (code) {
            case 1: {
                // enforceInterface reads the token the caller wrote first and throws
                // SecurityException on a mismatch, so it has to come before any argument is read.
                // Every case repeats this check.
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                // Five strings are read and passed to addInstall in the order read. A string the
                // caller wrote as null arrives as null.
                String arg0 = data.readString();
                String arg1 = data.readString();
                String arg2 = data.readString();
                String arg3 = data.readString();
                String arg4 = data.readString();
                this.addInstall(arg0, arg1, arg2, arg3, arg4);
                // The no-exception header has to precede any result, since the proxy reads the
                // exception status first. For void methods like this one, the header is the whole
                // reply.
                reply.writeNoException();
                return true;
            }
            case 2: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                String arg0 = data.readString();
                String arg1 = data.readString();
                this.addUninstall(arg0, arg1);
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                String arg0 = data.readString();
                String arg1 = data.readString();
                String arg2 = data.readString();
                String arg3 = data.readString();
                String arg4 = data.readString();
                String arg5 = data.readString();
                // Six strings are read, in the order of addDownload's parameters.
                this.addDownload(arg0, arg1, arg2, arg3, arg4, arg5);
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                String arg0 = data.readString();
                String arg1 = data.readString();
                this.addUninstallAndStop(arg0, arg1);
                reply.writeNoException();
                return true;
            }
            case 5: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                // No arguments follow the token. The count goes back as a single int after the
                // header.
                int result = this.getDownloadCount();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 6: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                // The int is an index passed straight to the implementation, with no range check
                // at this layer.
                int arg0 = data.readInt();
                int result = this.getDownloadState(arg0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 7: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                int result = this.getDownloadProgress(arg0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 8: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                // A null result is written as a null string and read back as null by the caller.
                String result = this.getDownloadFileName(arg0);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 9: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                String result = this.getDownloadAppId(arg0);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 10: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                String result = this.getDownloadTitle(arg0);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 11: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                String result = this.getDownloadDeveloper(arg0);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 12: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                String result = this.getDownloadMode(arg0);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 13: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                // This call takes no arguments and returns no result. The implementation may end
                // the process, and so may shutdown in case 23.
                this.stopIfIdle();
                reply.writeNoException();
                return true;
            }
            case 14: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                String arg0 = data.readString();
                // Unlike the other per-item calls, cancellation is keyed by a string id rather
                // than an int index.
                this.cancelDownload(arg0);
                reply.writeNoException();
                return true;
            }
            case 15: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                // Pause and resume carry no arguments. The state they set is read back through
                // code 17.
                this.pauseDownload();
                reply.writeNoException();
                return true;
            }
            case 16: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                this.resumeDownload();
                reply.writeNoException();
                return true;
            }
            case 17: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int result = this.getPauseStatus();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 18: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                // The result is returned as an int rather than a boolean, matching the other
                // status codes.
                int result = this.getNetworkPauseStatus();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 19: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                int result = this.getDownloadedSize(arg0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 20: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int result = this.getLastErrorCode();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 21: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int result = this.getUninstallCount();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 22: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                String result = this.getUninstallAppId(arg0);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 23: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                this.shutdown();
                reply.writeNoException();
                return true;
            }
            // The descriptor is answered without a token check or a no-exception header, which is
            // the form the platform's interface-descriptor query reads.
            case IBinder.INTERFACE_TRANSACTION: {
                // Interface descriptor query
                reply.writeString("com.galsanix.vividruntime.launcher.DSInterface");
                return true;
            }
        }
        // Unmatched codes go to Binder.onTransact, which handles the platform's built-in
        // transactions and reports any other code as unknown.
        return super.onTransact(code, data, reply, flags);
    }
}
