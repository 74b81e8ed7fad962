/*
 * Binder interface through which a file transfer reports per-file outcomes to a caller, each call
 * carrying a string id and an int code. A Stub subclass receives the calls: onTransact checks the
 * interface token, reads the string and then the int, and calls the matching method. Proxy writes
 * the same two values in the same order for the other side's Stub. asInterface decides which of
 * the two a caller gets, so the descriptor, the transaction codes and the argument order must
 * match on both ends.
 */
package com.oplus.onet.dbr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The result of a DBR file transfer.
 */
public interface IFileTransferResultCallback extends IInterface {
    /**
     * Proxy writes this as the interface token and onTransact checks it; it is also the answer to
     * INTERFACE_TRANSACTION, so two processes that disagree on it cannot call each other.
     */
    String DESCRIPTOR = "com.oplus.onet.dbr.IFileTransferResultCallback";

    /** Progress of the file being sent: file id, percent. */
    void onFileTransferred(String onetId, int errorCode) throws RemoteException;

    /** The file was sent: file id, the result (0 = success). */
    void onFileTransferFailed(String onetId, int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IFileTransferResultCallback {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION (+0 and +1); Proxy sends them and
         * onTransact switches on them, so renumbering one side alone would route onFileTransferred
         * calls to onFileTransferFailed.
         */
        static final int TRANSACTION_onFileTransferred = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onFileTransferFailed = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it for callers in the same process and they skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in this process, otherwise a Proxy that calls across the binder.
         */
        public static IFileTransferResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IFileTransferResultCallback) {
                return (IFileTransferResultCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the call range carries a token; INTERFACE_TRANSACTION lies outside it and is
            // answered without one, while enforceInterface throws SecurityException on a
            // mismatched token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onFileTransferred: {
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.onFileTransferred(_arg0, _arg1);
                    // Tells Proxy's readException that the call returned normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFileTransferFailed: {
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.onFileTransferFailed(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder, which handles its own system codes and returns
                    // false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFileTransferResultCallback {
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
            public void onFileTransferred(String onetId, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(onetId);
                    _data.writeInt(errorCode);
                    // Flags 0 make this a two-way call: the thread blocks until the remote method
                    // returns, and readException then rethrows any exception the remote side
                    // wrote.
                    mRemote.transact(Stub.TRANSACTION_onFileTransferred, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws RemoteException.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFileTransferFailed(String onetId, int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(onetId);
                    _data.writeInt(errorCode);
                    mRemote.transact(Stub.TRANSACTION_onFileTransferFailed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
