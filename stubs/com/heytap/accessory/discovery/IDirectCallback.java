// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.Message;

public interface IDirectCallback {
    void onPairSuccess(DeviceInfo deviceInfo, Message message);

    void onPairFailure(DeviceInfo deviceInfo, Message message);
}
