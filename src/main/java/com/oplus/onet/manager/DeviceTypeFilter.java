/*
 * Predicate that matches a peer accessory only when its device type equals the value given at
 * construction, for use wherever a Predicate of PeerAccessory is accepted.
 */
package com.oplus.onet.manager;

import com.heytap.accessory.bean.PeerAccessory;

import java.util.function.Predicate;

public final class DeviceTypeFilter implements Predicate<PeerAccessory> {
    public final int deviceType;

    public DeviceTypeFilter(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public final boolean test(PeerAccessory accessory) {
        return accessory.getDeviceType() == this.deviceType;
    }
}
