package com.oplus.onet.metistrigger;

import android.os.Bundle;

import app.debug.AppUtils;

import com.oplus.onet.callback.INearbyDevicesCallback;
import com.oplus.onet.device.ONetDevice;

import java.util.Objects;

class MetisDeviceManager$1 extends INearbyDevicesCallback.Stub {
    public final MetisDeviceManager manager;

    public MetisDeviceManager$1(MetisDeviceManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onStateChanged(int oldState, int newState, ONetDevice device) {
        AppUtils.logInfo("MtDvManager", "oldState=" + oldState + ",newState=" + newState + ",oNetDv=" + device.toString());
        MetisDeviceManager deviceManager = this.manager;
        if (deviceManager.devices == null) {
            return;
        }
        Objects.requireNonNull(deviceManager);
        if (device.getDeviceType() != 5) {
            return;
        }
        if (newState == 1 || newState == 2) {
            if (device.getAbility() <= 0) {
                return;
            }
            if ((device.getAbility() & 1) != 1) {
                return;
            }
            if (!deviceManager.devices.containsKey(device.getTag())) {
                MetisTrigger.MetisTriggerHolder.instance.startMetis();
            }
            deviceManager.devices.put(device.getTag(), device);
            AppUtils.logDebug("MtDvManager", "processStateChange add dv " + device);
        } else if (newState == 3 || newState == 4) {
            if (deviceManager.devices.containsKey(device.getTag())) {
                deviceManager.devices.remove(device.getTag());
                AppUtils.logDebug("MtDvManager", "processStateChange remove dv " + device);
            } else {
                AppUtils.logDebug("MtDvManager", "processStateChange tag not exists in cache list");
            }
        }
    }

    @Override
    public final void onStatusChanged(int type, Bundle extraData) {
        AppUtils.logDebug("MtDvManager", "onStatusChanged:type=" + type + "extraData=" + extraData);
    }
}
