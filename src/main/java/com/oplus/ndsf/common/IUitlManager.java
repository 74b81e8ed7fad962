/*
 * Binder interface for fetching an account service binder. Callers wrap a raw IBinder with
 * Stub.asInterface, then getAccountBinder sends transaction 1 carrying the name "account" and
 * reads back a binder. A service in the same process gets its own Stub back from asInterface,
 * while a remote one is reached through Proxy. On the Stub side, code 1 is answered from its own
 * getAccountBinder.
 */
package com.oplus.ndsf.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUitlManager extends IInterface {

    public static abstract class Stub extends Binder implements IUitlManager {

        public static final int resultCode = 0;

        public Stub() {
            attachInterface(this, "com.oplus.ndsf.common.IUitlManager");
        }

        /**
         * Null in gives null out; for example, a service connection that received no binder yields
         * no manager.
         */
        public static IUitlManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            IInterface localInterface =
                    iBinder.queryLocalInterface("com.oplus.ndsf.common.IUitlManager");
            // The local lookup only succeeds for a Stub registered in this process, which skips
            // the Parcel round trip entirely.
            if (localInterface != null && localInterface instanceof IUitlManager) {
                return ((IUitlManager)localInterface);
            }

            return new Proxy(iBinder);
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code == 1598968902) {
                    reply.writeString("com.oplus.ndsf.common.IUitlManager");
                    return true;
                }

                return super.onTransact(code, data, reply, flags);
            }

            data.enforceInterface("com.oplus.ndsf.common.IUitlManager");
            // the requested name is read but not used
            data.readString();
            IBinder binder = getAccountBinder();
            reply.writeNoException();
            // A null result from getAccountBinder is written as a null binder and read back as
            // null by the proxy.
            reply.writeStrongBinder(binder);
            return true;
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IUitlManager {

            public IBinder remote;

            public Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public final IBinder getAccountBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.oplus.ndsf.common.IUitlManager");
                    data.writeString("account");
                    if(!remote.transact(1, data, reply, 0)) {
                        int resultCode = Stub.resultCode;
                    }

                    // Rethrows any exception the service wrote in place of the no-exception
                    // header, before the binder is read.
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    // Both parcels go back to the pool on every path, including when readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }
        }
    }

    IBinder getAccountBinder() throws RemoteException;

    public static class Default implements IUitlManager {

        @Override
        public final IBinder getAccountBinder() {
            return null;
        }

        @Override
        public final IBinder asBinder() {
            return null;
        }
    }
}
