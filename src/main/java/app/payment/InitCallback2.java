/*
 * Binder interface for an initialization-result callback; Stub registers itself under a fixed
 * descriptor string and maps incoming transaction codes to onInitSucceeded and onInitFailed.
 */
package app.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InitCallback2 extends IInterface {
    void onInitFailed();

    void onInitSucceeded();

    public static abstract  class Stub extends Binder implements InitCallback2 {
        public Stub() {
            attachInterface(this, "com.unionpay.mobile.tsm.connect.IInitCallback");
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 calls onInitSucceeded and code 2 calls onInitFailed, each after enforceInterface
         * has checked the caller's descriptor. Code 1598968902 is the framework's interface query
         * and is answered with the descriptor. Any other code goes to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.unionpay.mobile.tsm.connect.IInitCallback");
                onInitSucceeded();
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.unionpay.mobile.tsm.connect.IInitCallback");
                onInitFailed();
                reply.writeNoException();
                return true;
            } else if (code == 1598968902) {
                reply.writeString("com.unionpay.mobile.tsm.connect.IInitCallback");
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
