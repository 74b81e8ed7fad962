/*
 * Delivers the stop reason of an ability query across a binder. The receiver subclasses Stub and
 * implements onQueryStopped, and the sender gets an IAbilityQueryCallBack from the receiver's
 * IBinder through asInterface. Across processes, Proxy writes the interface token and then the
 * reason as one int, and sends TRANSACTION_onQueryStopped. Stub.onTransact verifies the token,
 * reads the int back and passes it to onQueryStopped. Same-process callers get the Stub itself, so
 * the reason is passed without marshalling.
 */
package com.oplus.onet.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told when an ability query advertisement stops, with the reason (negative).
 */
public interface IAbilityQueryCallBack extends IInterface {
    String DESCRIPTOR = "com.oplus.onet.callback.IAbilityQueryCallBack";

    void onQueryStopped(int reason) throws RemoteException;

    abstract class Stub extends Binder implements IAbilityQueryCallBack {
        static final int TRANSACTION_onQueryStopped = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface return this object directly for a binder
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in this process, otherwise a Proxy that calls across the binder.
         */
        public static IAbilityQueryCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAbilityQueryCallBack) {
                return (IAbilityQueryCallBack) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Every app-defined code has its token checked here. A mismatched descriptor makes
                // enforceInterface throw before any argument is read.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onQueryStopped: {
                    // Reads the single int the Proxy wrote after the token. The read order must
                    // match the write order in Proxy.onQueryStopped.
                    int _arg0 = data.readInt();
                    this.onQueryStopped(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAbilityQueryCallBack {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onQueryStopped(int reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The reason goes right after the token, which is the layout onTransact
                    // expects. A value such as -1 arrives unchanged as _arg0 on the receiving
                    // side.
                    _data.writeInt(reason);
                    mRemote.transact(Stub.TRANSACTION_onQueryStopped, _data, _reply, 0);
                    // On success the Stub writes no exception, so readException returns normally.
                    // Otherwise it rethrows what the receiver side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
