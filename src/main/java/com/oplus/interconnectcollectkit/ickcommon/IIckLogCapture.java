/*
 * Client-side binder contract for registering a process's log-configuration callback with the
 * log-capture service. asInterface wraps the service's binder in a Proxy. registerLogCallback then
 * sends the process name and the callback binder in one blocking transaction and rethrows any
 * exception the service reports.
 */
package com.oplus.interconnectcollectkit.ickcommon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oplus.interconnectcollectkit.ickcommon.callback.IFileLogConfigCallback;

/**
 * Binder contract of the log-capture interface of the log-capture service, client side: a process
 * registers, under its name, the callback the service drives its log configuration through.
 */
public interface IIckLogCapture extends IInterface {
    void registerLogCallback(String processName, IFileLogConfigCallback callback) throws RemoteException;

    /**
     * attachInterface lets asInterface return a same-process object directly instead of wrapping
     * it in a Proxy.
     */
    abstract class Stub extends Binder implements IIckLogCapture {
        static final String DESCRIPTOR = "com.oplus.interconnectcollectkit.ickcommon.IIckLogCapture";
        static final int TRANSACTION_registerLogCallback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when binder lives in this process, else a proxy; null for a null binder.
         */
        public static IIckLogCapture asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Matches only an object registered under this exact descriptor.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIckLogCapture) {
                return (IIckLogCapture) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Public, so a Proxy can also be built directly from a binder without going through
         * asInterface.
         */
        public static class Proxy implements IIckLogCapture {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerLogCallback(String processName, IFileLogConfigCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first, then the name and the callback binder, which is the
                    // order the serving side has to read them in.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(processName);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make the call block until the service replies.
                    remote.transact(TRANSACTION_registerLogCallback, data, reply, 0);
                    // Rethrows any exception the service wrote into its reply.
                    reply.readException();
                } finally {
                    // Both pooled parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
