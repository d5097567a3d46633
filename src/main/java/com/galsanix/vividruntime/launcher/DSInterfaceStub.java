package com.galsanix.vividruntime.launcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DSInterfaceStub extends Binder implements ILauncherService {
    public DSInterfaceStub() {
        this.attachInterface(this, "com.galsanix.vividruntime.launcher.DSInterface");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                String arg0 = data.readString();
                String arg1 = data.readString();
                String arg2 = data.readString();
                String arg3 = data.readString();
                String arg4 = data.readString();
                this.startApp(arg0, arg1, arg2, arg3, arg4);
                reply.writeNoException();
                return true;
            }
            case 2: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                String arg0 = data.readString();
                String arg1 = data.readString();
                this.launchApp(arg0, arg1);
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
                this.startAppWithArgs(arg0, arg1, arg2, arg3, arg4, arg5);
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                String arg0 = data.readString();
                String arg1 = data.readString();
                this.setEnvironment(arg0, arg1);
                reply.writeNoException();
                return true;
            }
            case 5: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int result = this.getVersion();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 6: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                int result = this.getStatus(arg0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 7: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                int result = this.getExitCode(arg0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 8: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                String result = this.getAppName(arg0);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 9: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                String result = this.getAppDir(arg0);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 10: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                String result = this.getAppPath(arg0);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 11: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                String result = this.getMessage(arg0);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 12: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                String result = this.getTitle(arg0);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 13: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                this.stop();
                reply.writeNoException();
                return true;
            }
            case 14: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                String arg0 = data.readString();
                this.setAppId(arg0);
                reply.writeNoException();
                return true;
            }
            case 15: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                this.resume();
                reply.writeNoException();
                return true;
            }
            case 16: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                this.destroy();
                reply.writeNoException();
                return true;
            }
            case 17: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int result = this.getProcessId();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 18: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int result = this.getWidth();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 19: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                int result = this.getPriority(arg0);
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 20: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int result = this.getHeight();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 21: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int result = this.getState();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            case 22: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                int arg0 = data.readInt();
                String result = this.getDescription(arg0);
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            case 23: {
                data.enforceInterface("com.galsanix.vividruntime.launcher.DSInterface");
                this.pause();
                reply.writeNoException();
                return true;
            }
            case 1598968902: {
                // Interface descriptor query
                reply.writeString("com.galsanix.vividruntime.launcher.DSInterface");
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
