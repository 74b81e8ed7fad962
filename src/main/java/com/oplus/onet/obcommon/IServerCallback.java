/*
 * Binder interface carrying a single call, onMessage(int, byte[]), sent as transaction 1. Stub is
 * the receiving side: it unpacks the parcel, calls the implementation and writes the byte array
 * back. Proxy is the sending side and copies that returned array into the caller's buffer, so the
 * array works as an in-out argument. asInterface chooses between the two, and Default is a no-op
 * implementation.
 */
package com.oplus.onet.obcommon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServerCallback extends IInterface {

    public abstract class Stub extends Binder implements IServerCallback {
        public static final int version;

        static {
            version = 0;
        }

        public static class Proxy implements IServerCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onMessage(int message, byte[] data) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The token must match the descriptor checked by enforceInterface on the
                    // receiving side.
                    obtain.writeInterfaceToken("com.oplus.onet.obcommon.IServerCallback");
                    obtain.writeInt(message);
                    obtain.writeByteArray(data);
                    if (!this.remote.transact(1, obtain, obtain2, 0)) {
                        int defaultVersion = IServerCallback.Stub.version;
                    }
                    obtain2.readException();
                    // Overwrites the caller's array with the one the receiver wrote back; this
                    // happens only after readException has rethrown any remote exception.
                    obtain2.readByteArray(data);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor, so asInterface in the same process gets
            // it back directly.
            attachInterface(this, "com.oplus.onet.obcommon.IServerCallback");
        }

        public static IServerCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.oplus.onet.obcommon.IServerCallback");
            // A local Stub is returned as it is, without parcels; a remote binder is wrapped in a
            // Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IServerCallback)) ? new Proxy(binder) : (IServerCallback) queryLocalInterface;
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // Binder's interface transaction code, which is answered with the descriptor
                // string.
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.oplus.onet.obcommon.IServerCallback");
                return true;
            }
            data.enforceInterface("com.oplus.onet.obcommon.IServerCallback");
            int readInt = data.readInt();
            byte[] createByteArray = data.createByteArray();
            onMessage(readInt, createByteArray);
            reply.writeNoException();
            // Sent back after onMessage, so changes it made to the array reach the Proxy.
            reply.writeByteArray(createByteArray);
            return true;
        }
    }

    void onMessage(int message, byte[] data) throws RemoteException;

    class Default implements IServerCallback {
        @Override
        public final void onMessage(int message, byte[] data) {
        }

        @Override
        public final IBinder asBinder() {
            return null;
        }
    }
}
