package app.nearby;

import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.ONetScanManager;

import app.debug.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

/**
 * DeviceManager's aging timer (every 2 s): a nearby device no longer seen by any scan type drops
 * out of the nearby list, and a discovered device in the online/offline list goes offline (3).
 * Both go offline (3) through DeviceManager.setDeviceState2, which tells the nearby-devices clients;
 * scan clients hear of both as removed devices. The timer stops once nothing is nearby.
 */
public final class MacConnectActionListener extends TimerTask {
    public final DeviceManager deviceManager;

    public MacConnectActionListener(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    @Override
    public void run() {
        DeviceManager manager = this.deviceManager;
        ArrayList<ONetInternalDevice> agedDevices = new ArrayList<>();
        synchronized (manager) {
            Iterator<Map.Entry<String, ONetInternalDevice>> nearby = manager.nearbyDeviceMap.entrySet().iterator();
            while (nearby.hasNext()) {
                ONetInternalDevice device = nearby.next().getValue();
                if (manager.getScanTypeIfDeviceAged2(device) == 0) {
                    nearby.remove();
                    agedDevices.add(device);
                }
            }
            for (ONetInternalDevice device : manager.onlineAndOfflineDeviceMap.values()) {
                if (device.getCurrentState() == 1 && manager.getScanTypeIfDeviceAged2(device) == 0) {
                    agedDevices.add(device);
                }
            }
            if (manager.nearbyDeviceMap.isEmpty() && manager.timer != null) {
                AppUtils.logVerbose("DeviceManager", "stopOldTimer() ---");
                manager.timer.cancel();
                manager.timer = null;
                manager.timerTask = null;
            }
        }
        if (!agedDevices.isEmpty()) {
            AppUtils.logDebug("DeviceManager", "aged devices size=" + agedDevices.size());
            for (ONetInternalDevice device : agedDevices) {
                manager.setDeviceState2(device, 3);
            }
            ONetScanManager.getInstance().callbackDevicesEvent(agedDevices, 2);
        }
    }
}
