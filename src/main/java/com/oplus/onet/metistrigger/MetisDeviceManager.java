/*
 * Keeps a tag-keyed cache of nearby devices of type 5 whose ability has bit 0 set, and starts the
 * trigger when such a device appears. initDeviceCache runs on a background thread, started by
 * MetisTrigger.initMetisDvManager. It fills the cache from the online/offline and nearby lists and
 * then registers a callback that keeps the cache current. A null devices map is the shared stop
 * signal: MetisTrigger.clearDeviceCache nulls it, and the scan, the registration and the callback
 * all check for it.
 */
package com.oplus.onet.metistrigger;

import android.os.Bundle;
import android.os.Process;

import app.debug.AppUtils;
import app.nearby.DeviceManager;

import com.oplus.onet.callback.INearbyDevicesCallback;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class MetisDeviceManager {
    /**
     * Set to null only by MetisTrigger.clearDeviceCache; after that this instance stays inert, and
     * the trigger creates a new one.
     */
    public ConcurrentHashMap<String, ONetDevice> devices = new ConcurrentHashMap<>();

    public static void initDeviceCache(MetisDeviceManager manager) {
        if (manager.devices == null) {
            // Cleared by MetisTrigger.clearDeviceCache before this task ran: the feature is off.
            return;
        }
        ArrayList<ONetDevice> list = new ArrayList<>();
        // Online/offline entries qualify only when they are online or discovered, have positive
        // ability, are type 5 and have bit 0 set; nearby entries skip the online check.
        Iterator<ONetInternalDevice> it = DeviceManager.InstanceHolder.instance.getOnlineAndOfflineList().iterator();
        while (it.hasNext()) {
            ONetInternalDevice dv = it.next();
            AppUtils.logDebug("MtDvManager", "getCacheddvByAbility from onoffline: dv=" + dv);
            if (dv.getAbility() > 0) {
                if (dv.isOnline() || dv.isDiscovered()) {
                    if (dv.getDeviceType() == 5) {
                        if (dv.getAbility() <= 0) {
                            continue;
                        } else if ((dv.getAbility() & 1) != 1) {
                            continue;
                        } else {
                            list.add(dv.convertToParent());
                        }
                    }
                }
            }
        }
        Iterator<ONetInternalDevice> it2 = DeviceManager.InstanceHolder.instance.getNearbyDeviceList().iterator();
        while (it2.hasNext()) {
            ONetInternalDevice dv2 = it2.next();
            AppUtils.logDebug("MtDvManager", "getCacheddvByAbility from nearby: dv=" + dv2);
            if (dv2.getAbility() > 0) {
                if (dv2.getDeviceType() == 5) {
                    if ((dv2.getAbility() & 1) != 1) {
                    } else {
                        list.add(dv2.convertToParent());
                    }
                }
            }
        }
        // Read again because clearDeviceCache may have run during the scan; the local copy keeps
        // the loop from failing if the field is nulled midway.
        ConcurrentHashMap<String, ONetDevice> cache = manager.devices;
        if (cache == null) {
            return;
        }
        Iterator<ONetDevice> it3 = list.iterator();
        while (it3.hasNext()) {
            ONetDevice dv3 = it3.next();
            AppUtils.logDebug("MtDvManager", "oNetDvList  dv=" + dv3);
            // Tags are keys, so a device in both lists is stored once, and the nearby entry, added
            // later, replaces the other.
            cache.put(dv3.getTag(), dv3);
        }
        // startMetis is called once for the whole initial set, not once per device.
        if (cache.size() > 0) {
            MetisTrigger.MetisTriggerHolder.instance.startMetis();
        }
        DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
        int myPid = Process.myPid();
        // Drops any callback already registered for this process id before registering a new one
        // under it, so repeated initialisation does not stack callbacks.
        deviceManager.removeCallbackByPid(myPid);
        final MetisDeviceManager cacheOwner = manager;
        deviceManager.registerNearbyDevicesChangedCallback(myPid, new INearbyDevicesCallback.Stub() {
            // Holds the manager it was created for. After the trigger replaces its manager, this
            // callback sees the old, nulled map and ignores events.
            public final MetisDeviceManager manager = cacheOwner;

            @Override
            public final void onStateChanged(int oldState, int newState, ONetDevice device) {
                AppUtils.logInfo("MtDvManager", "oldState=" + oldState + ",newState=" + newState + ",oNetDv=" + device.toString());
                MetisDeviceManager deviceManager = this.manager;
                ConcurrentHashMap<String, ONetDevice> devices = deviceManager.devices;
                if (devices == null) {
                    return;
                }
                Objects.requireNonNull(deviceManager);
                if (device.getDeviceType() != 5) {
                    return;
                }
                if (newState == 1 || newState == 2) {
                    // The positive check comes first: ability -1 has bit 0 set but is rejected,
                    // ability 3 is accepted, and ability 2 is not.
                    if (device.getAbility() <= 0) {
                        return;
                    }
                    if ((device.getAbility() & 1) != 1) {
                        return;
                    }
                    // Only a tag that is not yet cached starts the trigger; repeated reports for a
                    // known device just refresh its entry.
                    if (!devices.containsKey(device.getTag())) {
                        MetisTrigger.MetisTriggerHolder.instance.startMetis();
                    }
                    devices.put(device.getTag(), device);
                    AppUtils.logDebug("MtDvManager", "processStateChange add dv " + device);
                } else if (newState == 3 || newState == 4) {
                    if (devices.containsKey(device.getTag())) {
                        devices.remove(device.getTag());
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
        });
        // If clearDeviceCache ran while this task was registering, its removal may have come
        // before the registration, so the new callback is removed here.
        if (manager.devices == null) {
            deviceManager.removeCallbackByPid(myPid);
        }
    }
}
