// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The binder the framework's ScanService hands to a binding manager; its sub-services hang off it. */
public interface IDiscoveryNativeService extends IInterface {
    IOOBKService getOOBKService() throws RemoteException;

    abstract class Stub extends Binder implements IDiscoveryNativeService {
        private static final String DESCRIPTOR = "com.heytap.accessory.api.IDiscoveryNativeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDiscoveryNativeService asInterface(IBinder binder) {
            return binder == null ? null : (IDiscoveryNativeService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
