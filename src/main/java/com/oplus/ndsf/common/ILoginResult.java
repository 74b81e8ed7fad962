/*
 * Binder callback interface whose Stub maps transaction code 1 to notifyLoginResult and replies
 * with only a no-exception header. Proxy and Default do nothing and return a null binder.
 */
package com.oplus.ndsf.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILoginResult extends IInterface {

    void notifyLoginResult();

    public static abstract class Stub extends Binder implements com.oplus.ndsf.common.ILoginResult
    {
        public Stub() {
            attachInterface(this, "com.oplus.ndsf.common.ILoginResult");
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // The interface-descriptor query returns the descriptor without requiring an
                // interface token.
                if (code == 1598968902) {
                    reply.writeString("com.oplus.ndsf.common.ILoginResult");
                    return true;
                }

                // Other codes go to Binder's default handling, which returns false for codes it
                // does not know.
                return super.onTransact(code, data, reply, flags);
            }

            // A sender writes the token followed by one int, and the token is checked here before
            // the callback runs.
            data.enforceInterface("com.oplus.ndsf.common.ILoginResult");
            // the incoming value is read but not used
            data.readInt();
            notifyLoginResult();
            reply.writeNoException();
            return true;
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        /**
         * Holds no remote binder, so calls through it reach no other process.
         */
        public static class Proxy implements com.oplus.ndsf.common.ILoginResult {
            @Override
            public final IBinder asBinder() {
                return null;
            }

            @Override
            public void notifyLoginResult() {
            }
        }
    }

    public static class Default implements com.oplus.ndsf.common.ILoginResult {
        @Override
        public final IBinder asBinder() {
            return null;
        }

        @Override
        public void notifyLoginResult() {
        }
    }
}
