/*
 * Defines the three-call Binder contract of the desktop service together with its marshalling. A
 * caller gets an implementation from asInterface: either the same-process Stub or a Proxy over a
 * remote binder. Each Proxy call writes the interface token and its arguments, transacts with a
 * fixed code, then reads back an exception marker and the result. Stub.onTransact reads in the
 * same order and dispatches to the abstract methods, so both sides must agree on codes, descriptor
 * and parcel order.
 */
package com.evdazo.android.mcllauncher;

/**
 * Binder interface of AppDesktopService: checks the remote screen PIN and username, gives the account code.
 */
public interface IAppDesktop extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.evdazo.android.mcllauncher.IAppDesktop {
		/**
		 * The descriptor is the interface token checked on every call; clients and the service
		 * must use exactly the same string.
		 */
		private static final String DESCRIPTOR = "com.evdazo.android.mcllauncher.IAppDesktop";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IAppDesktop interface, generating a proxy if needed.
		 */
		public static com.evdazo.android.mcllauncher.IAppDesktop asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A binder from the same process gives back the Stub itself, so calls run directly
			// without parcelling; any other binder is wrapped in a Proxy.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.evdazo.android.mcllauncher.IAppDesktop))) {
				return ((com.evdazo.android.mcllauncher.IAppDesktop) iin);
			}
			return new com.evdazo.android.mcllauncher.IAppDesktop.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			// INTERFACE_TRANSACTION lets the framework ask which interface this binder implements.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_isValid: {
				// enforceInterface rejects a parcel whose token does not match DESCRIPTOR before
				// any argument is read.
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isValid(data.readString());
				reply.writeNoException();
				// Booleans travel as an int, 1 for true and 0 for false; the proxy treats any
				// non-zero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_isUsernameValid: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isUsernameValid(data.readString());
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_getAccountCode: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getAccountCode();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			// Codes not listed here fall through to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.evdazo.android.mcllauncher.IAppDesktop {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean isValid(String pin) throws android.os.RemoteException {
				// Parcels come from a pool and are recycled in finally, so they are returned even
				// when transact throws RemoteException.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(pin);
					mRemote.transact(Stub.TRANSACTION_isValid, _data, _reply, 0);
					// readException rethrows an exception the service wrote in place of
					// writeNoException, so it must come before the result is read.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean isUsernameValid(String username) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(username);
					mRemote.transact(Stub.TRANSACTION_isUsernameValid, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getAccountCode() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getAccountCode, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; renumbering one
		 * breaks clients built with the old numbers.
		 */
		static final int TRANSACTION_isValid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_isUsernameValid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getAccountCode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
	}

	public boolean isValid(String pin) throws android.os.RemoteException;

	public boolean isUsernameValid(String username) throws android.os.RemoteException;

	public String getAccountCode() throws android.os.RemoteException;

}
