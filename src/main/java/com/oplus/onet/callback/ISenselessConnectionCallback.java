/*
 * Reports automatic connection events to a client across binder as three synchronous calls: a
 * device connected, a device disconnected, or an error code, each with an optional Bundle of
 * extras. Stub.asInterface returns the local implementation when the binder is in this process,
 * and a Proxy otherwise. The Proxy writes the interface token and then its arguments, and blocks
 * in transact. Stub.onTransact verifies the token, rebuilds the arguments in the same order and
 * calls the matching method. ONetDevice crosses the binder through its own Parcelable CREATOR, so
 * its write and read code must stay in step on both sides.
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
 * Told of senseless (automatic) connections: connected, disconnected, or failed with an error code.
 */
public interface ISenselessConnectionCallback extends IInterface {
    /**
     * Sent ahead of each call's arguments and compared by enforceInterface; the receiving Stub
     * must use this exact string.
     */
    String DESCRIPTOR = "com.oplus.onet.callback.ISenselessConnectionCallback";

    void onSenselessConnected(ONetDevice device, Bundle extras) throws RemoteException;

    void onSenselessDisconnected(ONetDevice device, Bundle extras) throws RemoteException;

    void onError(int errorCode, Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements ISenselessConnectionCallback {
        static final int TRANSACTION_onSenselessConnected = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onSenselessDisconnected = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * The three codes run from FIRST_CALL_TRANSACTION + 0 to + 2 in declaration order;
         * reordering the methods without updating the peer would route calls to the wrong method.
         */
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // This registration makes queryLocalInterface return the implementation itself, so
            // local callers bypass parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in this process, otherwise a Proxy that calls across the binder.
         */
        public static ISenselessConnectionCallback asInterface(IBinder obj) {
            // A null binder gives null, not a Proxy.
            if (obj == null) {
                return null;
            }
            // If the object attached under DESCRIPTOR is not of this type, the binder is treated
            // as remote and wrapped.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISenselessConnectionCallback) {
                return (ISenselessConnectionCallback) iin;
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
                // A bad token makes enforceInterface throw before any argument is read.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSenselessConnected: {
                    // The device is rebuilt with ONetDevice.CREATOR after a presence marker, so a
                    // null device sent by the Proxy arrives as null.
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    this.onSenselessConnected(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSenselessDisconnected: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    // The disconnect call has the same wire shape as the connect call, device then
                    // extras; only the transaction code tells them apart.
                    this.onSenselessDisconnected(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    int _arg0 = data.readInt();
                    // onError reads an int first and then the Bundle, unlike the two device calls,
                    // matching the write order in Proxy.onError.
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    this.onError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes other than the three above fall back to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISenselessConnectionCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this Proxy, so the caller can pass it on
                // or watch it for death.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSenselessConnected(ONetDevice device, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The device and the extras follow the token in this order, and onTransact
                    // reads them back in the same order.
                    _data.writeTypedObject(device, 0);
                    _data.writeTypedObject(extras, 0);
                    // No one-way flag is set, so this blocks until the remote implementation
                    // returns; a dead remote makes transact throw a RemoteException.
                    mRemote.transact(Stub.TRANSACTION_onSenselessConnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSenselessDisconnected(ONetDevice device, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    _data.writeTypedObject(extras, 0);
                    mRemote.transact(Stub.TRANSACTION_onSenselessDisconnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels go back to the pool in finally, even if transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, Bundle extras) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The error code goes before the extras, the order that onTransact reads for
                    // onError.
                    _data.writeInt(errorCode);
                    _data.writeTypedObject(extras, 0);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
