/*
 * Client-side contract for fetching the log-capture binder from the service.
 * Proxy.getLogCaptureBinder sends only the interface token and reads back a binder that
 * IIckLogCapture.Stub.asInterface can wrap.
 */
package com.oplus.interconnectcollectkit.ickcommon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the log-capture service (package com.oplus.interconnectcollectkit), client
 * side: it hands out the binder of its log-capture interface (IIckLogCapture).
 */
public interface IIckService extends IInterface {
    IBinder getLogCaptureBinder() throws RemoteException;

    /**
     * The constructor registers the Stub under DESCRIPTOR, so queryLocalInterface finds it from
     * within the same process.
     */
    abstract class Stub extends Binder implements IIckService {
        static final String DESCRIPTOR = "com.oplus.interconnectcollectkit.ickcommon.IIckService";
        static final int TRANSACTION_getLogCaptureBinder = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Calls on the remote binder: each call writes the descriptor, transacts and reads the
         * reply.
         */
        public static class Proxy implements IIckService {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder getLogCaptureBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Nothing follows the token. Flags 0 make the call wait for the service's
                    // reply.
                    remote.transact(TRANSACTION_getLogCaptureBinder, data, reply, 0);
                    reply.readException();
                    // readStrongBinder returns null when the service answered with no binder, so
                    // callers must check before wrapping it.
                    return reply.readStrongBinder();
                } finally {
                    // Recycling happens in finally, so both parcels go back to the pool on failure
                    // too.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
