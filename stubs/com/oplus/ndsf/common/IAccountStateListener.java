// Stand-in for the ndsf account SDK's state-listener binder interface: only the members this app
// calls or implements. The account service stand-in calls it when its account state changes.
package com.oplus.ndsf.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAccountStateListener extends IInterface {
    String DESCRIPTOR = "com.oplus.ndsf.common.IAccountStateListener";

    void onReady() throws RemoteException;

    void onLogout() throws RemoteException;

    abstract class Stub extends Binder implements IAccountStateListener {
        static final int TRANSACTION_onReady = 1;
        static final int TRANSACTION_onLogout = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAccountStateListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAccountStateListener) {
                return (IAccountStateListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onReady || code == TRANSACTION_onLogout) {
                data.enforceInterface(DESCRIPTOR);
                if (code == TRANSACTION_onReady) {
                    onReady();
                } else {
                    onLogout();
                }
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements IAccountStateListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onReady() throws RemoteException {
                call(TRANSACTION_onReady);
            }

            @Override
            public void onLogout() throws RemoteException {
                call(TRANSACTION_onLogout);
            }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
