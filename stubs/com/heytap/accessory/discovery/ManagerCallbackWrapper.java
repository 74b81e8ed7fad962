// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

/** An initAsync caller waiting for the service, and whether it has been told it is connected. */
public class ManagerCallbackWrapper {
    public boolean mConnected;
    public final IManagerCallback mCallback;

    public ManagerCallbackWrapper(boolean connected, IManagerCallback callback) {
        this.mConnected = connected;
        this.mCallback = callback;
    }
}
