/*
 * Single-method binder callback that delivers a named event together with a Bundle of data. On the
 * receiving side, Stub checks the token, reads the name and a nullable Bundle and calls
 * onEventChange. Proxy writes the same values in the same order and waits for the call to finish.
 * asInterface returns the local Stub when the binder is in this process, and otherwise wraps the
 * remote binder in a Proxy.
 */
package com.oplus.onet.dbs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * DBS events for a publisher or subscriber: the event name and its data.
 */
public interface IDbsEventCallback extends IInterface {
    String DESCRIPTOR = "com.oplus.onet.dbs.IDbsEventCallback";

    void onEventChange(String event, Bundle extra) throws RemoteException;

    abstract class Stub extends Binder implements IDbsEventCallback {
        /**
         * The only call code; every other code goes to Binder.onTransact.
         */
        static final int TRANSACTION_onEventChange = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in this process, otherwise a Proxy that calls across the binder.
         */
        public static IDbsEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDbsEventCallback) {
                return (IDbsEventCallback) iin;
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
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onEventChange: {
                    String _arg0 = data.readString();
                    // readTypedObject reads a presence flag first and yields null when the proxy
                    // wrote a null Bundle, so onEventChange must accept a null extra.
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    this.onEventChange(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDbsEventCallback {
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
            public void onEventChange(String event, Bundle extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(event);
                    // Writes 0 for a null Bundle, and otherwise 1 followed by the Bundle, which
                    // matches readTypedObject on the receiving side.
                    _data.writeTypedObject(extra, 0);
                    // Synchronous call (flags 0): the calling thread waits for the remote handler,
                    // and readException rethrows any exception it reported.
                    mRemote.transact(Stub.TRANSACTION_onEventChange, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally, so both parcels go back to the pool even when transact
                    // fails.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
