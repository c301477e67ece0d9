/*
 * Defines the binder interface for the service's seven remote operations together with their
 * marshalling. A client passes the IBinder from onBind to Stub.asInterface and gets the stub
 * itself when in the same process, otherwise a Proxy. The Proxy writes the interface token and
 * arguments into a Parcel, transacts with a numbered code, and reads back any exception and
 * result. On the service side onTransact checks the token, reads arguments in the same order,
 * calls the implementation and writes the result. Stub, Proxy and the transaction codes must
 * change together.
 */
package com.evdazo.android.agent;

public interface IBackgroundEngine extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.evdazo.android.agent.IBackgroundEngine {
		/**
		 * Serves both as the token checked by enforceInterface and as the key for
		 * queryLocalInterface, so client and service must use the same string.
		 */
		private static final String DESCRIPTOR = "com.evdazo.android.agent.IBackgroundEngine";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registers this object under DESCRIPTOR so queryLocalInterface on it returns the stub
			// directly.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IBackgroundEngine interface, generating a proxy if needed.
		 */
		public static com.evdazo.android.agent.IBackgroundEngine asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null result means the binder lives in this process and calls can skip
			// marshalling.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.evdazo.android.agent.IBackgroundEngine))) {
				return ((com.evdazo.android.agent.IBackgroundEngine) iin);
			}
			// Any other binder is wrapped so each call is sent as a transaction.
			return new com.evdazo.android.agent.IBackgroundEngine.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			// Descriptor queries are answered without an interface token check.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_logIt: {
				// enforceInterface throws SecurityException when the caller's token differs from
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				this.logIt(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_writeSharedVariable: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0;
				java.lang.String _arg1;
				// Arguments are read in exactly the order the Proxy writes them; reordering either
				// side garbles them.
				_arg0 = data.readLong();
				_arg1 = data.readString();
				this.writeSharedVariable(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_lockDevice: {
				data.enforceInterface(DESCRIPTOR);
				this.lockDevice();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setDeviceDateTime: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _result = this.setDeviceDateTime(_arg0);
				reply.writeNoException();
				// The boolean goes over as 1 or 0; the Proxy treats any nonzero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_executeSilentInstall: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				long _arg1;
				boolean _arg2;
				_arg0 = data.readString();
				_arg1 = data.readLong();
				// Booleans travel as ints, so any nonzero value reads as true.
				_arg2 = (0 != data.readInt());
				int _result = this.executeSilentInstall(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_executeSilentUninstall: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				long _arg1;
				_arg0 = data.readString();
				_arg1 = data.readLong();
				int _result = this.executeSilentUninstall(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_reboot: {
				data.enforceInterface(DESCRIPTOR);
				this.reboot();
				reply.writeNoException();
				return true;
			}
			}
			// Unrecognised codes are left to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.evdazo.android.agent.IBackgroundEngine {
			/**
			 * Binder of the remote service; asBinder returns it unchanged.
			 */
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void logIt(java.lang.String msg) throws android.os.RemoteException {
				// Parcels come from a pool and are recycled in finally even when transact throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(msg);
					mRemote.transact(Stub.TRANSACTION_logIt, _data, _reply, 0);
					// readException rethrows an exception the service recorded in the reply, so
					// remote failures surface to the caller here.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void writeSharedVariable(long varId, java.lang.String value) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(varId);
					_data.writeString(value);
					mRemote.transact(Stub.TRANSACTION_writeSharedVariable, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void lockDevice() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_lockDevice, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean setDeviceDateTime(java.lang.String date) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(date);
					mRemote.transact(Stub.TRANSACTION_setDeviceDateTime, _data, _reply, 0);
					_reply.readException();
					// Read after readException, matching the writeNoException then writeInt order
					// on the service side.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int executeSilentInstall(java.lang.String apkPath, long timeoutSec, boolean flagTestPkg)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(apkPath);
					_data.writeLong(timeoutSec);
					// Encoded as an int to match the readInt check in onTransact.
					_data.writeInt(((flagTestPkg) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_executeSilentInstall, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int executeSilentUninstall(java.lang.String packageName, long timeoutSec)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeLong(timeoutSec);
					mRemote.transact(Stub.TRANSACTION_executeSilentUninstall, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void reboot() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_reboot, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes follow declaration order from FIRST_CALL_TRANSACTION; inserting a method in the
		 * middle shifts later codes and breaks clients built with the old numbering.
		 */
		static final int TRANSACTION_logIt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_writeSharedVariable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_lockDevice = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_setDeviceDateTime = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_executeSilentInstall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_executeSilentUninstall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_reboot = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
	}

	public void logIt(java.lang.String msg) throws android.os.RemoteException;

	public void writeSharedVariable(long varId, java.lang.String value) throws android.os.RemoteException;

	public void lockDevice() throws android.os.RemoteException;

	public boolean setDeviceDateTime(java.lang.String date) throws android.os.RemoteException;

	public int executeSilentInstall(java.lang.String apkPath, long timeoutSec, boolean flagTestPkg)
			throws android.os.RemoteException;

	public int executeSilentUninstall(java.lang.String packageName, long timeoutSec) throws android.os.RemoteException;

	public void reboot() throws android.os.RemoteException;
}
