/*
 * Binder interface in the shape the AIDL tool generates, for a remote service identified by the
 * descriptor string used throughout. It has four calls: transmit sends a string and an int and
 * returns a string; setMode sends an int; reset sends nothing; registerCallback passes a
 * callback's binder. Stub.asInterface returns the local object when the binder lives in this
 * process, and otherwise wraps it in a Proxy. Each Proxy method writes the interface token, then
 * its arguments, makes a blocking transact with a fixed code from 1 to 4, rethrows any exception
 * the remote side reported, and recycles both parcels.
 */
package app.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface RemoteApdu extends IInterface
{
  public abstract String transmit(String paramString, int paramInt)
    throws RemoteException;

  public abstract void setMode(int paramInt)
    throws RemoteException;

  public abstract void reset()
    throws RemoteException;

  public abstract void registerCallback(InitCallback2 paramIInitCallback2)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements RemoteApdu
  {
    public static RemoteApdu asInterface(IBinder localIBinder)
    {
      // A null binder gives a null interface, so callers must check the result before using it.
      if (localIBinder == null)
        return null;
      // queryLocalInterface returns an object only when the binder was created in this process
      // under the same descriptor; the instanceof check then makes the cast safe.
      IInterface localIInterface = localIBinder.queryLocalInterface("com.unionpay.mobile.tsm.connect.IRemoteApdu");
      if ((localIInterface != null) && ((localIInterface instanceof RemoteApdu)))
        return (RemoteApdu)localIInterface;
      // Each call with a remote binder creates a new Proxy around it.
      return new Proxy(localIBinder);
    }

    public static class Proxy
      implements RemoteApdu
    {
      /**
       * The binder that every transact goes through; asBinder returns it.
       */
      public IBinder remote;

      public Proxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }

      public String transmit(String paramString, int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          // The receiving side checks this token against its descriptor, so it must match the
          // string asInterface uses.
          localParcel1.writeInterfaceToken("com.unionpay.mobile.tsm.connect.IRemoteApdu");
          localParcel1.writeString(paramString);
          localParcel1.writeInt(paramInt);
          // Code 1 selects transmit. Flags 0 make this a two-way call that blocks until the reply
          // parcel is filled. The arguments must be written in the order the receiver reads them:
          // string first, then int.
          this.remote.transact(1, localParcel1, localParcel2, 0);
          // The reply starts with an exception header, so it has to be read before the result; a
          // remote failure is rethrown here.
          localParcel2.readException();
          String str = localParcel2.readString();
          return str;
        }
        finally
        {
          // Runs after the result string has been read, so recycling the parcels cannot affect the
          // returned value.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public void setMode(int paramInt)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.unionpay.mobile.tsm.connect.IRemoteApdu");
          localParcel1.writeInt(paramInt);
          this.remote.transact(2, localParcel1, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      public void reset()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.unionpay.mobile.tsm.connect.IRemoteApdu");
          this.remote.transact(3, localParcel1, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      public void registerCallback(InitCallback2 paramIInitCallback2)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.unionpay.mobile.tsm.connect.IRemoteApdu");
          // A null callback is sent as a null binder rather than being rejected.
          localParcel1.writeStrongBinder(paramIInitCallback2 != null ? paramIInitCallback2.asBinder() : null);
          this.remote.transact(4, localParcel1, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
