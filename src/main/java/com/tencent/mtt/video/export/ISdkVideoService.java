/*
 * Defines the service's Binder contract in the shape of AIDL output, with the same Stub and Proxy
 * pairing as the client interface. Each Proxy method writes the interface token and then its
 * arguments, in exactly the order the matching onTransact branch reads them, and hands the parcel
 * to call. registClient carries the client's binder so the service can call deActivePlayer back on
 * it. switchServicePlay carries a video as a flag followed by an optional parcel.
 */
package com.tencent.mtt.video.export;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the SDK video service (action com.tencent.mtt.video.ACTION_REGIST_SDK_CLIENT),
 * written as AIDL's generated Java would be. It keeps one active player across processes and takes
 * over a video that a client hands on.
 */
public interface ISdkVideoService extends IInterface {
	void registClient(ISdkVideoClient client, int version) throws RemoteException;

	void unRegistClient() throws RemoteException;

	void switchServicePlay(H5VideoInfo videoInfo) throws RemoteException;

	void requestActive() throws RemoteException;

	abstract class Stub extends Binder implements ISdkVideoService {
		private static final String DESCRIPTOR = "com.tencent.mtt.video.export.ISdkVideoService";
		/**
		 * Codes are consecutive from FIRST_CALL_TRANSACTION; renumbering one breaks any peer built
		 * with the old numbers.
		 */
		static final int TRANSACTION_registClient = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_unRegistClient = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_switchServicePlay = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_requestActive = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISdkVideoService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ISdkVideoService) {
				return (ISdkVideoService) local;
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
			case TRANSACTION_registClient:
				data.enforceInterface(DESCRIPTOR);
				// Reads the binder before the int, mirroring the Proxy; a null binder turns into a
				// null client, since asInterface returns null for it.
				registClient(ISdkVideoClient.Stub.asInterface(data.readStrongBinder()), data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_unRegistClient:
				data.enforceInterface(DESCRIPTOR);
				unRegistClient();
				reply.writeNoException();
				return true;
			case TRANSACTION_switchServicePlay:
				data.enforceInterface(DESCRIPTOR);
				// A leading 0 means no video followed; any other value means H5VideoInfo's fields
				// follow and are rebuilt by its CREATOR.
				H5VideoInfo info = data.readInt() != 0 ? H5VideoInfo.CREATOR.createFromParcel(data) : null;
				switchServicePlay(info);
				reply.writeNoException();
				return true;
			case TRANSACTION_requestActive:
				data.enforceInterface(DESCRIPTOR);
				requestActive();
				reply.writeNoException();
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements ISdkVideoService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void registClient(ISdkVideoClient client, int version) throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				// A null client is sent as a null binder, which the service side reads back as a
				// null client.
				data.writeStrongBinder(client != null ? client.asBinder() : null);
				data.writeInt(version);
				call(TRANSACTION_registClient, data);
			}

			public void unRegistClient() throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				call(TRANSACTION_unRegistClient, data);
			}

			public void switchServicePlay(H5VideoInfo videoInfo) throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				// For example, a non-null video is sent as the int 1 and then its fields, and a
				// null video as the int 0 alone, matching the read in onTransact.
				if (videoInfo != null) {
					data.writeInt(1);
					videoInfo.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				call(TRANSACTION_switchServicePlay, data);
			}

			public void requestActive() throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				call(TRANSACTION_requestActive, data);
			}

			/** sends data, waits for the reply and recycles both */
			private void call(int code, Parcel data) throws RemoteException {
				// The reply parcel is made only here; the data parcel comes from the caller and is
				// recycled here too, so callers must not use it after call.
				Parcel reply = Parcel.obtain();
				try {
					// Synchronous: the thread waits for the service; readException rethrows an
					// exception the service wrote and returns quietly after writeNoException.
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
