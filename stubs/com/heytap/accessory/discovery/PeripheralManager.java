// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

import android.content.Context;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.bean.AdvertiseSetting;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.DiscoveryException;
import com.heytap.accessory.bean.SdkUnsupportedException;

/** Advertiser side: makes this device visible and answers peers that ask to connect. */
public class PeripheralManager {
    private static final PeripheralManager INSTANCE = new PeripheralManager();

    private PeripheralManager() {
    }

    public static PeripheralManager getInstance() {
        return INSTANCE;
    }

    public void initAsync(Context context, IManagerCallback callback) throws SdkUnsupportedException {
        AccessoryHost.get().initAsync(context, callback);
    }

    public void startAdvertise(AdvertiseSetting setting, IPeplCallback callback) throws DiscoveryException {
        AccessoryHost.get().startAdvertise(setting, callback);
    }

    public void stopAdvertise() throws DiscoveryException {
        AccessoryHost.get().stopAdvertise();
    }

    /** Answers a peer's pending connect request (0 = accept). */
    public void responseConnect(DeviceInfo deviceInfo, int responseCode) throws DiscoveryException {
        AccessoryHost.get().responseConnect(deviceInfo, responseCode);
    }

    /** Model ids this device advertises by default (the second one for its secondary role). */
    public void saveModelId(byte[] modelId, byte[] secondaryModelId) {
        AccessoryHost.get().modelIds = new byte[][] {modelId, secondaryModelId};
    }
}
