/*
 * Binder callback for nearby-device changes: state transitions, given as an old and new int
 * together with the device, and typed status notices that carry a Bundle. A client extends Stub,
 * whose onTransact checks the token and dispatches to its own two methods. asInterface gives a
 * Proxy for a binder in another process, and the Proxy packs arguments in the order the Stub
 * unpacks them and waits for the reply.
 */
package com.oplus.onet.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.oplus.onet.device.ONetDevice;

/**
 * Told when a nearby device changes state (1 discovered, 2 online, 3 offline) and of other status
 * changes.
 */
public interface INearbyDevicesCallback extends IInterface {
    /**
     * Token that must match on both ends; Proxy writes it and onTransact enforces it.
     */
    String DESCRIPTOR = "com.oplus.onet.callback.INearbyDevicesCallback";

    /**
     * Both states are plain ints with no range check here, and in the parcel they come before the
     * device.
     */
    void onStateChanged(int oldState, int newState, ONetDevice device) throws RemoteException;

    void onStatusChanged(int type, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements INearbyDevicesCallback {
        /**
         * Code 0 and code 1 follow declaration order, so reordering the methods would swap what
         * each side expects.
         */
        static final int TRANSACTION_onStateChanged = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in this process, otherwise a Proxy that calls across the binder.
         */
        public static INearbyDevicesCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof INearbyDevicesCallback) {
                return (INearbyDevicesCallback) iin;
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
                // A token mismatch here throws SecurityException before any argument is read.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStateChanged: {
                    // The order is oldState, newState, then device, matching what
                    // Proxy.onStateChanged writes.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    ONetDevice _arg2 = data.readTypedObject(ONetDevice.CREATOR);
                    this.onStateChanged(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStatusChanged: {
                    int _arg0 = data.readInt();
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    this.onStatusChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Wraps a remote binder and turns each call into a blocking transaction that returns only
         * after the remote method finishes.
         */
        private static class Proxy implements INearbyDevicesCallback {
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
            public void onStateChanged(int oldState, int newState, ONetDevice device) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(oldState);
                    _data.writeInt(newState);
                    _data.writeTypedObject(device, 0);
                    // Flags 0 make this a two-way call, so an exception thrown on the other side
                    // can come back through readException.
                    mRemote.transact(Stub.TRANSACTION_onStateChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStatusChanged(int type, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeTypedObject(bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onStatusChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
