/*
 * Binder contract through which a bound client reads the state of the LAN server service: whether
 * it is running, its session count, the last image timestamp and its port. Stub, on the service
 * side, sends each transaction code to the matching method and writes the result. Proxy, on the
 * client side, sends a transaction with the interface token and reads the reply. asInterface
 * returns the local object when the caller shares the process and a Proxy otherwise. No call sends
 * arguments, so each reply holds one exception header followed by one value.
 */
package com.evdazo.android.remotescreen;

/**
 * Binder interface of RemoteScreenLANServerService: the state of its HTTP server.
 */
public interface IRemoteScreenLANServerService extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.evdazo.android.remotescreen.IRemoteScreenLANServerService {
		/**
		 * Every Proxy call writes this token and every Stub case checks it, so both sides must
		 * agree on it.
		 */
		private static final String DESCRIPTOR = "com.evdazo.android.remotescreen.IRemoteScreenLANServerService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IRemoteScreenLANServerService interface, generating a proxy if needed.
		 */
		public static com.evdazo.android.remotescreen.IRemoteScreenLANServerService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.evdazo.android.remotescreen.IRemoteScreenLANServerService))) {
				return ((com.evdazo.android.remotescreen.IRemoteScreenLANServerService) iin);
			}
			return new com.evdazo.android.remotescreen.IRemoteScreenLANServerService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Each case checks the token, calls the implementation, then writes no-exception
			// before the value; the proxy reads them back in that same order.
			case TRANSACTION_isRunning: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isRunning();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_getSessionCount: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getSessionCount();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// The timestamp is written with writeLong and must be read with readLong; reading a
			// different width would misalign the reply.
			case TRANSACTION_getLastImageTimestamp: {
				data.enforceInterface(DESCRIPTOR);
				long _result = this.getLastImageTimestamp();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case TRANSACTION_getPort: {
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getPort();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			// Codes not listed here go to Binder's default handling, which returns false for a
			// code it does not know.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.evdazo.android.remotescreen.IRemoteScreenLANServerService {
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
			public boolean isRunning() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				// The parcels come from a pool and are recycled in finally even when transact or
				// readException throws.
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isRunning, _data, _reply, 0);
					// readException rethrows a failure the service reported before any value is
					// read.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getSessionCount() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getSessionCount, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public long getLastImageTimestamp() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				long _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getLastImageTimestamp, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getPort() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getPort, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order, and Stub and Proxy
		 * share these constants, so a client and a service in different processes must use the
		 * same numbering.
		 */
		static final int TRANSACTION_isRunning = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getSessionCount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getLastImageTimestamp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getPort = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
	}

	public boolean isRunning() throws android.os.RemoteException;

	public int getSessionCount() throws android.os.RemoteException;

	public long getLastImageTimestamp() throws android.os.RemoteException;

	public int getPort() throws android.os.RemoteException;

}
