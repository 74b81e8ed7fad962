/*
 * Binder interface that hands out three key byte arrays. The Stub maps transaction code 1 to
 * getAccountKey, 2 to getSecretKey and 3 to getDeviceKey, and replies with a no-exception header
 * followed by the array. A service subclasses Stub and implements the three getters, while Proxy
 * and Default answer every call with null and hold no binder.
 */
package com.oplus.ndsf.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IKeyUtil extends IInterface {

    byte[] getSecretKey();

    byte[] getAccountKey();

    byte[] getDeviceKey();

    public static abstract class Stub extends Binder implements com.oplus.ndsf.common.IKeyUtil {
        public Stub() {
            // Registers this object under the descriptor string, so a queryLocalInterface lookup
            // with the same descriptor in this process finds it.
            attachInterface(this, "com.oplus.ndsf.common.IKeyUtil");
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1)
            {
                if (code != 2)
                {
                    if (code != 3)
                    {
                        // Binder's interface-descriptor query (IBinder.INTERFACE_TRANSACTION) is
                        // answered with the descriptor string alone, without checking an interface
                        // token.
                        if (code == 1598968902) {
                            reply.writeString("com.oplus.ndsf.common.IKeyUtil");
                            return true;
                        }

                        // Any other code falls back to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                    } else {
                        // Rejects a parcel whose interface token does not match this descriptor
                        // before anything else is read.
                        data.enforceInterface("com.oplus.ndsf.common.IKeyUtil");
                        // the incoming array is read but not used
                        data.createByteArray();
                        byte[] key = getDeviceKey();
                        // The caller must read the exception header before the array, matching
                        // this write order.
                        reply.writeNoException();
                        reply.writeByteArray(key);
                        return true;
                    }
                } else {
                    data.enforceInterface("com.oplus.ndsf.common.IKeyUtil");
                    data.createByteArray();
                    byte[] key = getSecretKey();
                    reply.writeNoException();
                    reply.writeByteArray(key);
                    return true;
                }
            } else {
                data.enforceInterface("com.oplus.ndsf.common.IKeyUtil");
                data.createByteArray();
                byte[] key = getAccountKey();
                reply.writeNoException();
                reply.writeByteArray(key);
                return true;
            }
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        /**
         * Returns null from all four methods without contacting any remote object.
         */
        public static class Proxy implements com.oplus.ndsf.common.IKeyUtil {
            @Override
            public final IBinder asBinder() {
                return null;
            }

            @Override
            public byte[] getSecretKey() {
                return null;
            }

            @Override
            public byte[] getAccountKey() {
                return null;
            }

            @Override
            public byte[] getDeviceKey() {
                return null;
            }
        }
    }

    public static class Default implements com.oplus.ndsf.common.IKeyUtil {
        @Override
        public final IBinder asBinder() {
            return null;
        }

        @Override
        public byte[] getSecretKey() {
            return null;
        }

        @Override
        public byte[] getAccountKey() {
            return null;
        }

        @Override
        public byte[] getDeviceKey() {
            return null;
        }
    }
}
