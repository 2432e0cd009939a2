/*
 * Binder interface for a remote service that lists secure-element applets and sends commands to
 * them. asInterface returns null for a null binder. It returns the service object directly when
 * that object lives in this process, and otherwise wraps the binder in a proxy that marshals each
 * call into Parcels.
 */
package app.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.model.SeApplet;

public interface TsmConnection extends IInterface {
	public static abstract class TsmConnectionStub extends Binder implements TsmConnection {

		public static class TsmConnectionProxy implements TsmConnection {
			public IBinder remote;

			public TsmConnectionProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public SeApplet[] getApplets(int type) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The token lets the remote side check that the caller targets this interface.
					// The writes that follow must match the order in which the remote reads them.
					_data.writeInterfaceToken("com.unionpay.client3.tsm.ITsmConnection");
					_data.writeInt(type);
					// Code 3 selects getApplets on the remote side; flag 0 makes a blocking
					// two-way call.
					this.remote.transact(3, _data, _reply, 0);
					// Rethrows any exception the remote side wrote into the reply, before the
					// result is read.
					_reply.readException();
					SeApplet[] applets = _reply.createTypedArray(SeApplet.CREATOR);
					return applets;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String sendCommand(int aid_len, String aid, int cmd_len)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.unionpay.client3.tsm.ITsmConnection");
					_data.writeInt(aid_len);
					_data.writeString(aid);
					_data.writeInt(cmd_len);
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
					String result = _reply.readString();
					return result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		public static TsmConnection asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface localInterface = binder.queryLocalInterface("com.unionpay.client3.tsm.ITsmConnection");
			if ((localInterface != null) && ((localInterface instanceof TsmConnection))) {
				return (TsmConnection) localInterface;
			}
			return new TsmConnectionProxy(binder);
		}
	}

	public abstract SeApplet[] getApplets(int type) throws RemoteException;

	public abstract String sendCommand(int aid_len, String aid, int cmd_len)
			throws RemoteException;
}
