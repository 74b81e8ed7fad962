/*
 * Binder callback through which an advertiser reports its lifecycle (start, success, stop,
 * failure), pairing outcomes, and incoming authenticate and connect requests that carry message
 * objects. A client extends Stub. Its onTransact verifies the token, reads each argument with the
 * matching CREATOR in a fixed order and calls its own method. When the binder is remote,
 * asInterface returns a Proxy that writes the same arguments in that order and transacts
 * synchronously. Each of the eight methods returns void, so the reply carries only the exception
 * header.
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
 * A client's advertise callback. ONetAdvManager calls it by method name with the runtime classes of
 * its arguments (ONetDevice, int for Integer, Bundle, the message classes), so these parameter
 * types must stay exactly so.
 */
public interface IONetAdvertiseCallback extends IInterface {
    /**
     * Written first by every Proxy call and enforced by the Stub. asInterface also uses it to find
     * an object in the same process.
     */
    String DESCRIPTOR = "com.oplus.onet.callback.IONetAdvertiseCallback";

    void onAdvertiseStart(Bundle bundle) throws RemoteException;

    void onAdvertiseSuccess(Bundle bundle) throws RemoteException;

    void onAdvertiseStopped(Bundle bundle) throws RemoteException;

    void onAdvertiseFailure(Bundle bundle) throws RemoteException;

    /**
     * Device and bundle are typed objects with a null marker, so either may be null.
     */
    void onPairSuccess(ONetDevice device, Bundle bundle) throws RemoteException;

    void onPairFailure(ONetDevice device, int errorCode, Bundle bundle) throws RemoteException;

    /**
     * The message is read back with ONetAuthenticateMessage.CREATOR, so the type must stay
     * Parcelable, and the fields it writes and reads must match in both processes.
     */
    void onRequestAuthenticate(ONetDevice device, ONetAuthenticateMessage message) throws RemoteException;

    void onRequestConnect(ONetDevice device, ONetConnectMessage message) throws RemoteException;

    abstract class Stub extends Binder implements IONetAdvertiseCallback {
        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 for onAdvertiseStart to + 7 for
         * onRequestConnect in declaration order. Inserting a method in the middle renumbers
         * everything after it.
         */
        static final int TRANSACTION_onAdvertiseStart = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onAdvertiseSuccess = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onAdvertiseStopped = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onAdvertiseFailure = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onPairSuccess = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onPairFailure = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onRequestAuthenticate = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onRequestConnect = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            // Lets queryLocalInterface return this object to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in this process, otherwise a Proxy that calls across the binder.
         */
        public static IONetAdvertiseCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process Stub is returned as is, and its methods then run directly on the
            // caller's thread.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IONetAdvertiseCallback) {
                return (IONetAdvertiseCallback) iin;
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
                // enforceInterface throws SecurityException if the caller's token is not
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onAdvertiseStart: {
                    // Each of the four advertise cases reads a single Bundle, so they differ only
                    // by code; a code mix-up would not fail to parse and would call the wrong
                    // method silently.
                    Bundle _arg0 = data.readTypedObject(Bundle.CREATOR);
                    this.onAdvertiseStart(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAdvertiseSuccess: {
                    Bundle _arg0 = data.readTypedObject(Bundle.CREATOR);
                    this.onAdvertiseSuccess(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAdvertiseStopped: {
                    Bundle _arg0 = data.readTypedObject(Bundle.CREATOR);
                    this.onAdvertiseStopped(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAdvertiseFailure: {
                    Bundle _arg0 = data.readTypedObject(Bundle.CREATOR);
                    this.onAdvertiseFailure(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPairSuccess: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    this.onPairSuccess(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPairFailure: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    // errorCode sits between device and bundle, matching Proxy.onPairFailure.
                    int _arg1 = data.readInt();
                    Bundle _arg2 = data.readTypedObject(Bundle.CREATOR);
                    this.onPairFailure(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRequestAuthenticate: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    // Reads the device first and then the message through its CREATOR, mirroring
                    // the two writeTypedObject calls in the Proxy.
                    ONetAuthenticateMessage _arg1 = data.readTypedObject(ONetAuthenticateMessage.CREATOR);
                    this.onRequestAuthenticate(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRequestConnect: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    ONetConnectMessage _arg1 = data.readTypedObject(ONetConnectMessage.CREATOR);
                    this.onRequestConnect(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unmatched codes fall to Binder.onTransact, which returns false for unknown
                    // ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller-side view of a remote callback. Each method blocks until the client's
         * implementation returns, so a slow client slows the caller.
         */
        private static class Proxy implements IONetAdvertiseCallback {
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
            public void onAdvertiseStart(Bundle bundle) throws RemoteException {
                // Pooled parcels are released in finally on every path, including when transact
                // throws RemoteException.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null bundle is allowed; writeTypedObject records its absence.
                    _data.writeTypedObject(bundle, 0);
                    // Flags 0 make this a blocking two-way call rather than one-way.
                    mRemote.transact(Stub.TRANSACTION_onAdvertiseStart, _data, _reply, 0);
                    // Rethrows on this side any exception that the Stub's side wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAdvertiseSuccess(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onAdvertiseSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAdvertiseStopped(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onAdvertiseStopped, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAdvertiseFailure(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onAdvertiseFailure, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPairSuccess(ONetDevice device, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    _data.writeTypedObject(bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onPairSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPairFailure(ONetDevice device, int errorCode, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The argument order is device, errorCode, bundle, the order the Stub reads
                    // them.
                    _data.writeTypedObject(device, 0);
                    _data.writeInt(errorCode);
                    _data.writeTypedObject(bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onPairFailure, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRequestAuthenticate(ONetDevice device, ONetAuthenticateMessage message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    // The message is written with its own writeToParcel, which must mirror its
                    // CREATOR on the reading side.
                    _data.writeTypedObject(message, 0);
                    mRemote.transact(Stub.TRANSACTION_onRequestAuthenticate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRequestConnect(ONetDevice device, ONetConnectMessage message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    _data.writeTypedObject(message, 0);
                    mRemote.transact(Stub.TRANSACTION_onRequestConnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
