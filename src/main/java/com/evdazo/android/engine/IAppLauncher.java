/*
 * Defines the binder interface through which another process queries and controls the application
 * launcher, in the layout Android AIDL stubs use. A caller turns an IBinder into an IAppLauncher
 * with Stub.asInterface. In the same process that returns the Stub itself; otherwise it returns a
 * Proxy that writes each call's arguments into a Parcel and sends them under a numbered
 * transaction. On the service side, Stub.onTransact reads the same fields in the same order, calls
 * the implementing subclass and writes the result back. The interface token, the transaction
 * numbers and the field order must agree on both ends or the parcels are misread.
 */
package com.evdazo.android.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evdazo.android.engine.dto.IAppStatus;

/**
 * Interface to the application launcher
 *
 */
public interface IAppLauncher extends IInterface {

    /**
     * Returns the current running app package name
     * @return package name of the app currently running
     */
    String getCurrentApp() throws RemoteException;

    /**
     * Fills the given status with the status of the given application
     * @param appPackageName application package
     * @param status receives the status of the application
     */
    void getStatus(String appPackageName, IAppStatus status) throws RemoteException;

    /**
     * Returns true if the application launcher UI is started
     */
    boolean isAppLauncherUIStarted() throws RemoteException;

    /**
     * Writes a shared variable value
     * @param id variable identifier
     * @param value variable value
     */
     void writeSharedVariable(long id, String value) throws RemoteException;

    /**
     * Retrieves launcher info value
     * @param key the key of the stored value
     * @return info value
     */
    String getInfo(String key) throws RemoteException;

    /**
     * Kills the current running application
     */
    void killApp() throws RemoteException;


    /**
     * Base class for the service-side implementation: a subclass supplies the six methods and is
     * handed out as the binder, while the static asInterface decides between local and remote
     * access for callers.
     */
    public static abstract class Stub extends Binder implements IAppLauncher {
        private static final String DESCRIPTOR = "com.evdazo.android.engine.IAppLauncher";
        /**
         * Each proxy method sends the code whose number appears as the matching case label in
         * onTransact, so renumbering one side alone routes calls to the wrong method.
         */
        static final int TRANSACTION_getCurrentApp = 1;
        static final int TRANSACTION_getStatus = 2;
        static final int TRANSACTION_isAppLauncherUIStarted = 3;
        static final int TRANSACTION_writeSharedVariable = 4;
        static final int TRANSACTION_getInfo = 5;
        static final int TRANSACTION_killApp = 6;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface return it
            // directly, so in-process callers skip parceling altogether.
            this.attachInterface(this, "com.evdazo.android.engine.IAppLauncher");
        }

        public static IAppLauncher asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                // A non-null local interface means the binder lives in this process; otherwise the
                // binder is wrapped in a Proxy that forwards every call across processes.
                IInterface iin = obj.queryLocalInterface("com.evdazo.android.engine.IAppLauncher");
                return (IAppLauncher)(iin != null && iin instanceof IAppLauncher?(IAppLauncher)iin:new IAppLauncher.Stub.Proxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "com.evdazo.android.engine.IAppLauncher";
            String str;
            switch(code) {
                case 1:
                    // Each case first checks the token the proxy wrote; a mismatching token makes
                    // enforceInterface throw instead of running the method.
                    data.enforceInterface(descriptor);
                    str = this.getCurrentApp();
                    reply.writeNoException();
                    reply.writeString(str);
                    return true;
                case 2:
                    data.enforceInterface(descriptor);
                    str = data.readString();
                    // The status is an out parameter: the service fills a fresh object, and the 1
                    // written ahead of it tells the proxy that a status follows to be copied into
                    // the caller's object.
                    IAppStatus _arg1 = new IAppStatus();
                    this.getStatus(str,_arg1);
                    reply.writeNoException();
                    reply.writeInt(1);
                    _arg1.writeToParcel(reply, 1);
                    return true;
                case 3:
                    data.enforceInterface(descriptor);
                    boolean _result = this.isAppLauncherUIStarted();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the proxy treats any
                    // non-zero value as true.
                    reply.writeInt(_result?1:0);
                    return true;
                case 4:
                    data.enforceInterface(descriptor);
                    // Fields are read in the order the proxy wrote them, the long id first and
                    // then the string value.
                    long _long = data.readLong();
                    str = data.readString();
                    this.writeSharedVariable(_long, str);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(descriptor);
                    str = data.readString();
                    String _info = this.getInfo(str);
                    reply.writeNoException();
                    reply.writeString(_info);
                    return true;
                case 6:
                    data.enforceInterface(descriptor);
                    this.killApp();
                    reply.writeNoException();
                    return true;
                // Framework code for asking a binder which interface it implements
                // (IBinder.INTERFACE_TRANSACTION); it is answered with the descriptor and needs no
                // token check.
                case 1598968902:
                    reply.writeString(descriptor);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAppLauncher {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.evdazo.android.engine.IAppLauncher";
            }

            public String getCurrentApp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.engine.IAppLauncher");
                    this.mRemote.transact(1, _data, _reply, 0);
                    // readException must come before the result is read, because the service
                    // writes its exception status ahead of the return value.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void getStatus(String appPackageName, IAppStatus status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.evdazo.android.engine.IAppLauncher");
                    data.writeString(appPackageName);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    int _ret = reply.readInt();
                    // Zero means no status was written and the caller's object is left untouched;
                    // otherwise it is filled from the reply.
                    if(_ret != 0) {
                        status.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public boolean isAppLauncherUIStarted() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.engine.IAppLauncher");
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void writeSharedVariable(long id, String value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.evdazo.android.engine.IAppLauncher");
                    _data.writeLong(id);
                    _data.writeString(value);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public String getInfo(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.engine.IAppLauncher");
                    _data.writeString(key);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void killApp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.evdazo.android.engine.IAppLauncher");
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
