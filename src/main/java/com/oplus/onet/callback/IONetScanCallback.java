/*
 * Binder callback through which a client learns of devices found and lost during a scan, and that
 * its scan stopped. A client extends Stub, whose onTransact checks the token and dispatches each
 * code to its own method. For a binder in another process, asInterface returns a Proxy that
 * parcels the arguments in the order the Stub reads them, transacts and waits for the reply.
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
 * A client's scan callback: devices found and lost, and the end of its scan ("scanType" holds the
 * types that stopped).
 */
public interface IONetScanCallback extends IInterface {
    /**
     * Token shared by Proxy writes, Stub checks and local lookup.
     */
    String DESCRIPTOR = "com.oplus.onet.callback.IONetScanCallback";

    void onDeviceFound(ONetDevice device, Bundle bundle) throws RemoteException;

    void onDeviceLost(ONetDevice device, Bundle bundle) throws RemoteException;

    /**
     * Only a Bundle is passed, so everything about the stop rides in it.
     */
    void onScanStop(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IONetScanCallback {
        /**
         * Numbered 0 to 2 in declaration order; both processes must agree.
         */
        static final int TRANSACTION_onDeviceFound = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onDeviceLost = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onScanStop = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in this process, otherwise a Proxy that calls across the binder.
         */
        public static IONetScanCallback asInterface(IBinder obj) {
            // Null in gives null out, not a Proxy.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IONetScanCallback) {
                return (IONetScanCallback) iin;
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
                // Mismatched tokens raise SecurityException before dispatch.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDeviceFound: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    this.onDeviceFound(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeviceLost: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    this.onDeviceLost(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onScanStop: {
                    // onScanStop reads just the Bundle; no device precedes it.
                    Bundle _arg0 = data.readTypedObject(Bundle.CREATOR);
                    this.onScanStop(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sends each call as a synchronous transaction over mRemote, its only state.
         */
        private static class Proxy implements IONetScanCallback {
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
            public void onDeviceFound(ONetDevice device, Bundle bundle) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally even on failure.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    _data.writeTypedObject(bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onDeviceFound, _data, _reply, 0);
                    // Surfaces any exception thrown by the client's implementation.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDeviceLost(ONetDevice device, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    _data.writeTypedObject(bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onDeviceLost, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onScanStop(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null bundle is written as an absence marker and arrives as null.
                    _data.writeTypedObject(bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onScanStop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
