/*
 * Delivers the result of a permission prompt across binder as one of two synchronous calls:
 * success with no arguments, or failure with an int code. Stub.asInterface gives a caller the
 * implementing object directly when it lives in this process, and a Proxy otherwise. A Proxy call
 * writes the interface token and any argument into a Parcel and blocks in transact. On the other
 * side Stub.onTransact checks the token, reads the argument in the same order and calls the
 * matching method on the implementation. Both sides must agree on DESCRIPTOR and on the two
 * transaction numbers.
 */
package com.oplus.onet.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The result of the permission statement shown to the user.
 */
public interface IPermissionCallback extends IInterface {
    /**
     * Sent as the first item of each Proxy parcel and checked by enforceInterface on arrival, so
     * the receiving Stub must use exactly this string.
     */
    String DESCRIPTOR = "com.oplus.onet.callback.IPermissionCallback";

    void onGrantedSuccess() throws RemoteException;

    void onGrantedFail(int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IPermissionCallback {
        /**
         * These numbers, not the method names, pick the method on the receiving side: success is
         * FIRST_CALL_TRANSACTION + 0 and failure is + 1. Changing either breaks peers built with
         * the old numbers.
         */
        static final int TRANSACTION_onGrantedSuccess = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onGrantedFail = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it, so callers in the same process skip parceling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in this process, otherwise a Proxy that calls across the binder.
         */
        public static IPermissionCallback asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy, so callers must check the result
            // before use.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPermissionCallback) {
                return (IPermissionCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only method codes are token-checked; INTERFACE_TRANSACTION lies outside this range
            // and is answered without a token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onGrantedSuccess: {
                    this.onGrantedSuccess();
                    // Reached only when onGrantedSuccess returns normally; it marks the reply so
                    // that the Proxy's readException returns without throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGrantedFail: {
                    // Reads the single int that Proxy.onGrantedFail wrote after the token; the
                    // read order here must match that write order.
                    int _arg0 = data.readInt();
                    this.onGrantedFail(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Any other code, such as the binder's own system transactions, falls through
                    // to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPermissionCallback {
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
            public void onGrantedSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking two-way call; readException then rethrows any
                    // exception the remote side wrote into the reply.
                    mRemote.transact(Stub.TRANSACTION_onGrantedSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Runs even when transact or readException throws, so both pooled parcels are
                    // always returned.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onGrantedFail(int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    mRemote.transact(Stub.TRANSACTION_onGrantedFail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
