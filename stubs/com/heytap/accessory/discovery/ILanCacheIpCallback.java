// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.Message;

public interface ILanCacheIpCallback {
    /** deviceInfo and message are null when no device with that id was seen; the IP is the extra "extra_provider_ip". */
    void onLanCacheIpFinished(DeviceInfo deviceInfo, Message message);
}
