// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

import com.heytap.accessory.bean.DeviceInfo;

public interface IScanCallback {
    void onDeviceFound(DeviceInfo deviceInfo);

    /** The scan was cancelled by the caller. */
    void onCancel();

    /** The scan of these kinds (bit mask of the setting's scanType) ran out its duration. */
    void onCancel(int scanType);
}
