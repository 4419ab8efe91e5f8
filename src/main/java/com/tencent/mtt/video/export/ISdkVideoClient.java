/*
 * Defines a one-call Binder contract in the shape of AIDL output: Stub runs in the client process
 * and turns an incoming transaction into deActivePlayer, while Proxy is what the service holds to
 * send that call. asInterface picks between them, so code in the same process gets the object
 * itself and code in another process gets a Proxy.
 */
package com.tencent.mtt.video.export;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface the SDK video service calls back on a client process (written as AIDL's
 * generated Java would be): the service tells the client to deactivate its players when another
 * process plays.
 */
public interface ISdkVideoClient extends IInterface {
	void deActivePlayer() throws RemoteException;

	abstract class Stub extends Binder implements ISdkVideoClient {
		private static final String DESCRIPTOR = "com.tencent.mtt.video.export.ISdkVideoClient";
		/**
		 * The transaction code must be identical on the sending Proxy and the receiving Stub, or
		 * the call lands in the default branch.
		 */
		static final int TRANSACTION_deActivePlayer = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null; a binder from this process returns the Stub itself, so no
		 * parcels are made.
		 */
		public static ISdkVideoClient asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ISdkVideoClient) {
				return (ISdkVideoClient) local;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_deActivePlayer:
				// Checks the token the Proxy wrote first; a mismatch makes enforceInterface throw
				// before deActivePlayer runs.
				data.enforceInterface(DESCRIPTOR);
				deActivePlayer();
				reply.writeNoException();
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements ISdkVideoClient {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void deActivePlayer() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 make the call synchronous, so the caller blocks until the client's
					// deActivePlayer returns.
					mRemote.transact(TRANSACTION_deActivePlayer, data, reply, 0);
					reply.readException();
				} finally {
					// Recycled in finally so both pooled parcels go back even when transact
					// throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
