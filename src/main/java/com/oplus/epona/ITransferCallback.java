/*
 * Binder contract for delivering one Response back to the process that made an async call. The
 * Stub runs onResponse on the implementation in that process, and the Proxy held by the serving
 * process sends it. The Response travels as a 1 followed by its fields, or a single 0 for null.
 */
package com.oplus.epona;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder form of TransferCallback: the process that made an async call passes a Stub, and the
 * serving process answers through its Proxy.
 */
public interface ITransferCallback extends IInterface {
    void onResponse(Response response) throws RemoteException;

    /**
     * The caller's receiving object extends this Stub. Because asBinder returns the Stub itself,
     * IRemoteTransfer.Proxy.asyncCall sends this binder.
     */
    abstract class Stub extends Binder implements ITransferCallback {
        static final String DESCRIPTOR = "com.oplus.epona.ITransferCallback";
        static final int TRANSACTION_onResponse = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when binder lives in this process, else a proxy; null for a null binder.
         */
        public static ITransferCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransferCallback) {
                return (ITransferCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered without enforceInterface, since the descriptor query carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onResponse) {
                // Rejects a transaction whose token is not DESCRIPTOR before reading the response.
                data.enforceInterface(DESCRIPTOR);
                // Read in the 1-or-0 form the Proxy writes, so the implementation can receive
                // null.
                onResponse(data.readInt() != 0 ? Response.CREATOR.createFromParcel(data) : null);
                // The no-exception header is written only after onResponse returns, so the
                // sender's transact waits until the callback has run.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Used in the serving process, where it wraps the callback binder that arrived with
         * asyncCall.
         */
        static final class Proxy implements ITransferCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResponse(Response response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same null encoding as IRemoteTransfer's requests, so
                    // Stub.onTransact can read the response back.
                    if (response != null) {
                        data.writeInt(1);
                        response.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a blocking call: the serving process waits until the
                    // calling process has run onResponse.
                    remote.transact(TRANSACTION_onResponse, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
