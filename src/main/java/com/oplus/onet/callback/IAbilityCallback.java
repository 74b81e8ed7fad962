/*
 * Carries a single no-argument notification across a binder boundary. The receiver subclasses Stub
 * and implements onInitialized, and the sender wraps the receiver's IBinder with asInterface and
 * calls onInitialized on the result. Across processes, Proxy writes the interface token and sends
 * TRANSACTION_onInitialized, and Stub.onTransact checks that token before calling the receiver's
 * onInitialized. Both ends rely on the same DESCRIPTOR and transaction code, so these must match
 * on each side.
 */
package com.oplus.onet.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told once the local ability registry is ready.
 */
public interface IAbilityCallback extends IInterface {
    String DESCRIPTOR = "com.oplus.onet.callback.IAbilityCallback";

    void onInitialized() throws RemoteException;

    abstract class Stub extends Binder implements IAbilityCallback {
        /**
         * The Proxy sends this code and onTransact switches on it, so both sides must agree on its
         * value.
         */
        static final int TRANSACTION_onInitialized = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it directly to same-process callers instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in this process, otherwise a Proxy that calls across the binder.
         */
        public static IAbilityCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAbilityCallback) {
                return (IAbilityCallback) iin;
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
                // Rejects a parcel whose interface token does not match DESCRIPTOR. System codes
                // outside the call range, such as INTERFACE_TRANSACTION, carry no token and skip
                // this check.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onInitialized: {
                    this.onInitialized();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAbilityCallback {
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
            public void onInitialized() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking two-way call, so the caller waits until the
                    // receiver's onInitialized returns. readException then rethrows any exception
                    // the Stub recorded in the reply.
                    mRemote.transact(Stub.TRANSACTION_onInitialized, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
