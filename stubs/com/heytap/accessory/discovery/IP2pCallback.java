// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

import com.heytap.accessory.bean.DeviceInfo;

public interface IP2pCallback {
    /** A device's P2P state changed; 1 = connected. */
    void onStateChange(DeviceInfo deviceInfo, int preState, int nowState);
}
