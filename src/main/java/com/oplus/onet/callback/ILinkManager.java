/*
 * Binder callback through which another process tells a client that its devices connected,
 * disconnected, hit an error or changed dormancy, that the link manager is ready, and asks the
 * client for pair data and a pair type. The client extends Stub and hands out its binder.
 * Stub.onTransact unpacks each incoming Parcel in a fixed order and calls the matching method on
 * itself. The calling side gets a Proxy from asInterface when the binder lives elsewhere, and each
 * Proxy method writes the token and arguments in that same order, transacts synchronously and
 * reads back any exception and result.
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
 * A client's link callback: connects, disconnects and errors of its devices, dormancy, and the
 * pair data and pair type it chooses when a pairing asks.
 */
public interface ILinkManager extends IInterface {
    /**
     * Interface token written first by every Proxy call and checked by enforceInterface in
     * onTransact. asInterface also looks it up to find a same-process object, so both ends must
     * use the same string.
     */
    String DESCRIPTOR = "com.oplus.onet.callback.ILinkManager";

    /**
     * Device and bundle may each arrive null, because writeTypedObject and readTypedObject carry a
     * presence marker ahead of the object.
     */
    void onDeviceConnected(ONetDevice device, Bundle bundle) throws RemoteException;

    void onDeviceDisconnected(ONetDevice device, Bundle bundle) throws RemoteException;

    void onError(ONetDevice device, int errorCode, Bundle bundle) throws RemoteException;

    void onDormant(ONetDevice device, boolean dormant, Bundle bundle) throws RemoteException;

    void onLinkManagerReady() throws RemoteException;

    /**
     * The returned bytes go back in the reply through writeByteArray. A null array is written as
     * length -1 and comes out of createByteArray as null on the calling side.
     */
    byte[] onPairData(int pairType, int dataType, Bundle bundle) throws RemoteException;

    /**
     * The int returned here is exactly what the Proxy caller receives, and
     * supportedConnectionTypes is passed through as a plain int that nothing in this file checks.
     */
    int onPairTypeReceived(ONetDevice device, int supportedConnectionTypes) throws RemoteException;

    abstract class Stub extends Binder implements ILinkManager {
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION in declaration order, with
         * onDeviceConnected at + 0 through onPairTypeReceived at + 6. Both processes must share
         * this numbering, or a call lands on the wrong method.
         */
        static final int TRANSACTION_onDeviceConnected = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onDeviceDisconnected = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onDormant = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onLinkManagerReady = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onPairData = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onPairTypeReceived = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface returns it in the
            // same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in this process, otherwise a Proxy that calls across the binder.
         */
        public static ILinkManager asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy, so callers must check the result.
            if (obj == null) {
                return null;
            }
            // In the same process this finds the Stub itself, so calls become direct Java calls
            // with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ILinkManager) {
                return (ILinkManager) iin;
            }
            // Otherwise every call goes through a Proxy and crosses the binder.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only application call codes carry the token. System codes such as
            // INTERFACE_TRANSACTION skip the check, and enforceInterface throws SecurityException
            // when the token read from data differs from DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDeviceConnected: {
                    // Reads must follow the Proxy's write order exactly, device then bundle;
                    // swapping them misparses the Parcel.
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    this.onDeviceConnected(_arg0, _arg1);
                    // The no-exception header goes out only after the callback returns, and the
                    // Proxy's readException consumes it before anything else.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDeviceDisconnected: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    Bundle _arg1 = data.readTypedObject(Bundle.CREATOR);
                    this.onDeviceDisconnected(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    int _arg1 = data.readInt();
                    Bundle _arg2 = data.readTypedObject(Bundle.CREATOR);
                    this.onError(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDormant: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    // The boolean travels as an int, and any nonzero value reads as true, which
                    // matches the 1 or 0 that the Proxy writes.
                    boolean _arg1 = (0 != data.readInt());
                    Bundle _arg2 = data.readTypedObject(Bundle.CREATOR);
                    this.onDormant(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLinkManagerReady: {
                    this.onLinkManagerReady();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPairData: {
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    Bundle _arg2 = data.readTypedObject(Bundle.CREATOR);
                    // The result is written after writeNoException because the Proxy reads the
                    // exception header first and the array second.
                    byte[] _result = this.onPairData(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_onPairTypeReceived: {
                    ONetDevice _arg0 = data.readTypedObject(ONetDevice.CREATOR);
                    int _arg1 = data.readInt();
                    int _result = this.onPairTypeReceived(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    // Other codes go to Binder.onTransact, which handles the remaining system
                    // codes and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Calling-side wrapper whose only state is mRemote. Every call is a blocking transaction
         * with flags 0, so the caller waits until the client's method returns.
         */
        private static class Proxy implements ILinkManager {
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
            public void onDeviceConnected(ONetDevice device, Bundle bundle) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first, then the arguments in the order the Stub reads them.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    _data.writeTypedObject(bundle, 0);
                    // Blocks until the remote onTransact finishes. If the remote process has died,
                    // this throws a RemoteException (DeadObjectException).
                    mRemote.transact(Stub.TRANSACTION_onDeviceConnected, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDeviceDisconnected(ONetDevice device, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    _data.writeTypedObject(bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onDeviceDisconnected, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(ONetDevice device, int errorCode, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    _data.writeInt(errorCode);
                    _data.writeTypedObject(bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDormant(ONetDevice device, boolean dormant, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    // Encodes dormant as 1 or 0 for the Stub's nonzero test.
                    _data.writeInt(((dormant) ? (1) : (0)));
                    _data.writeTypedObject(bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onDormant, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLinkManagerReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, and the Stub's enforceInterface still checks it.
                    mRemote.transact(Stub.TRANSACTION_onLinkManagerReady, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] onPairData(int pairType, int dataType, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pairType);
                    _data.writeInt(dataType);
                    _data.writeTypedObject(bundle, 0);
                    mRemote.transact(Stub.TRANSACTION_onPairData, _data, _reply, 0);
                    _reply.readException();
                    // The array is read before finally recycles _reply; createByteArray returns a
                    // new array, so it stays valid after that.
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int onPairTypeReceived(ONetDevice device, int supportedConnectionTypes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeTypedObject(device, 0);
                    _data.writeInt(supportedConnectionTypes);
                    mRemote.transact(Stub.TRANSACTION_onPairTypeReceived, _data, _reply, 0);
                    _reply.readException();
                    // The int is read inside try for the same reason. _result is assigned only
                    // when nothing threw, so the return after finally never sees an unset value.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
