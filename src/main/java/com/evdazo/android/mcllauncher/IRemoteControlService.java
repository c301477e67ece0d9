/*
 * Carries one call, isHealthy(Intent), across processes. asInterface hands back the local Stub or
 * a Proxy. The Proxy parcels the intent behind a presence flag and transacts, and Stub.onTransact
 * rebuilds the intent and returns the boolean as an int. Proxy and Stub must write and read in the
 * same order.
 */
package com.evdazo.android.mcllauncher;

/**
 * Binder interface of RemoteScreenControlService: asked by BSS, once the service is bound, whether
 * the remote screen that the start intent asked for is running.
 */
public interface IRemoteControlService extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.evdazo.android.mcllauncher.IRemoteControlService {
		/**
		 * Interface token written by the Proxy and checked by enforceInterface; both processes
		 * must use this exact string.
		 */
		private static final String DESCRIPTOR = "com.evdazo.android.mcllauncher.IRemoteControlService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IRemoteControlService interface, generating a proxy if needed.
		 */
		public static com.evdazo.android.mcllauncher.IRemoteControlService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface finds the Stub when caller and service share a process, which
			// skips parcelling altogether.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.evdazo.android.mcllauncher.IRemoteControlService))) {
				return ((com.evdazo.android.mcllauncher.IRemoteControlService) iin);
			}
			return new com.evdazo.android.mcllauncher.IRemoteControlService.Stub.Proxy(obj);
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
			case TRANSACTION_isHealthy: {
				data.enforceInterface(DESCRIPTOR);
				android.content.Intent _arg0;
				// A leading int marks whether an intent follows. A value of 0 means null, so a
				// null intent reaches isHealthy as null instead of failing to unparcel.
				if ((0 != data.readInt())) {
					_arg0 = android.content.Intent.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				boolean _result = this.isHealthy(_arg0);
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.evdazo.android.mcllauncher.IRemoteControlService {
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
			public boolean isHealthy(android.content.Intent intent) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Writes the presence flag 1 followed by the intent, or only 0 for null,
					// matching the read in onTransact.
					if ((intent != null)) {
						_data.writeInt(1);
						intent.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_isHealthy, _data, _reply, 0);
					// Any exception the service reported is rethrown here before the boolean is
					// read; a non-zero value counts as true.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * The only call code, shared by Proxy and Stub; both sides must be built with the same
		 * value.
		 */
		static final int TRANSACTION_isHealthy = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	/**
	 * @param intent the intent the service was started with
	 * @return true when what the intent asked for is running
	 */
	public boolean isHealthy(android.content.Intent intent) throws android.os.RemoteException;
}
