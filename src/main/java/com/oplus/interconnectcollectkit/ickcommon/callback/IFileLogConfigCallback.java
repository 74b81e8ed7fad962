/*
 * Binder server side for a log-configuration callback. Stub attaches itself under DESCRIPTOR,
 * answers descriptor queries and dispatches transaction codes 1002 to 1004. Proxy only wraps a
 * remote IBinder, and Default returns no binder. Each handled call first checks the interface
 * token, reads its arguments and then writes a no-exception reply.
 */
package com.oplus.interconnectcollectkit.ickcommon.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oplus.interconnectcollectkit.sdk.LogCaptureConnector;

import java.util.Objects;

public interface IFileLogConfigCallback extends IInterface {

    abstract class Stub extends Binder implements IFileLogConfigCallback {
        /**
         * Interface token that callers must write first; enforceInterface rejects a parcel
         * carrying any other token.
         */
        private final String DESCRIPTOR = "com.oplus.interconnectcollectkit.ickcommon.callback.IFileLogConfigCallback";

        public static class Proxy implements IFileLogConfigCallback {
            public IBinder remote;

            public Proxy(IBinder remote2) {
                this.remote = remote2;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, this.DESCRIPTOR);
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is IBinder.INTERFACE_TRANSACTION; the reply holds only the descriptor
            // string.
            if (code == 1598968902) {
                reply.writeString(this.DESCRIPTOR);
                return true;
            } else if (code == 1002) {
                data.enforceInterface(this.DESCRIPTOR);
                // Reads the string argument the caller wrote; the value is not kept.
                data.readString();
                // Codes 1002 to 1004 cast this to LogCaptureConnector.LogConfigCallback, the one
                // subclass; any other would throw ClassCastException on them.
                Objects.requireNonNull(((LogCaptureConnector.LogConfigCallback) this).callback);
                reply.writeNoException();
                return true;
            } else if (code == 1003) {
                data.enforceInterface(this.DESCRIPTOR);
                data.createStringArrayList();
                Objects.requireNonNull(((LogCaptureConnector.LogConfigCallback) this).callback);
                reply.writeNoException();
                return true;
            } else if (code != 1004) {
                // Codes other than 1002 to 1004 and the descriptor query go to Binder's default
                // handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                data.enforceInterface(this.DESCRIPTOR);
                Objects.requireNonNull(((LogCaptureConnector.LogConfigCallback) this).callback);
                reply.writeNoException();
                // The empty string follows the no-exception header, so a caller reads the
                // exception header before the string.
                reply.writeString("");
                return true;
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null.
     */
    class Default implements IFileLogConfigCallback {
        @Override
        public final IBinder asBinder() {
            return null;
        }
    }
}
