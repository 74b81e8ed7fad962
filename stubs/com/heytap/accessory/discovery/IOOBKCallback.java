// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

public interface IOOBKCallback {
    void onOOBKNegoReceived(byte[] data);

    void onOOBKReady();
}
