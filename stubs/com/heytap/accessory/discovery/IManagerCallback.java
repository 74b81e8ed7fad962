// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

/** Told when a manager's link to the framework service is up, released, or could not be made. */
public interface IManagerCallback {
    void onInited();

    void onReleased();

    default void onConnectFailed() {
    }
}
