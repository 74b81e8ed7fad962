// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Callback the OOBK service calls; an in-process binder (the service stand-in runs in this process). */
public interface IOOBKAidlCallback extends IInterface {
    void onOOBKNegoReceived(byte[] peer) throws RemoteException;

    void onOOBKReady() throws RemoteException;

    abstract class Stub extends Binder implements IOOBKAidlCallback {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IOOBKAidlCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOOBKAidlCallback asInterface(IBinder binder) {
            return binder == null ? null : (IOOBKAidlCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
