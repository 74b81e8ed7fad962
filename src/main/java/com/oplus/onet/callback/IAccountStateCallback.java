/*
 * Reports one of three account states across a binder. The receiver subclasses Stub and implements
 * onLogin, onLogout and onError, and the sender wraps the receiver's IBinder with asInterface.
 * Each method maps to its own transaction code. Proxy sends that code with only the interface
 * token and no arguments, and Stub.onTransact checks the token and calls the matching method.
 * Every call is a blocking two-way transaction, so the sender waits until the receiver's method
 * returns.
 */
package com.oplus.onet.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The answer to an online account status query.
 */
public interface IAccountStateCallback extends IInterface {
    String DESCRIPTOR = "com.oplus.onet.callback.IAccountStateCallback";

    void onLogin() throws RemoteException;

    void onLogout() throws RemoteException;

    void onError() throws RemoteException;

    abstract class Stub extends Binder implements IAccountStateCallback {
        /**
         * Codes are assigned by position: onLogin is FIRST_CALL_TRANSACTION, onLogout is one more
         * and onError is two more. Inserting or reordering a method changes the numbers both sides
         * must agree on.
         */
        static final int TRANSACTION_onLogin = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onLogout = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // queryLocalInterface finds this object under DESCRIPTOR only after it is attached.
            // That is what lets same-process callers of asInterface skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object itself in this process, otherwise a Proxy that calls across the binder.
         */
        public static IAccountStateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAccountStateCallback) {
                return (IAccountStateCallback) iin;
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
                // Verifies the interface token for the three method codes. INTERFACE_TRANSACTION
                // lies outside the checked range and only answers with the descriptor.
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onLogin: {
                    this.onLogin();
                    // Marks the reply as exception-free, which lets the Proxy's readException
                    // return normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLogout: {
                    this.onLogout();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    this.onError();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling instead of being taken as one
                    // of the three methods.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAccountStateCallback {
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
            public void onLogin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 block until onLogin has run on the receiver. Any exception it
                    // reports is rethrown by readException.
                    mRemote.transact(Stub.TRANSACTION_onLogin, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels come from Parcel.obtain and are recycled in finally, even if
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLogout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onLogout, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The token-then-code sequence matches onLogin except for the constant.
                    // Passing a different TRANSACTION_ value here would make the receiver run a
                    // different method.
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
