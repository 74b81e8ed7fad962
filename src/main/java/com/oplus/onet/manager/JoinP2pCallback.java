/*
 * Manager callback that joins a Wi-Fi P2P connection for a device id once the P2P manager is
 * ready. A new device gets a fresh DeviceInfo carrying only the id; a known device is looked up
 * among the accessory manager's Wi-Fi P2P connected devices. Release is only logged.
 */
package com.oplus.onet.manager;

import android.os.RemoteException;

import app.debug.AppUtils;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.discovery.IManagerCallback;
import com.heytap.accessory.discovery.P2pManager;

public final class JoinP2pCallback implements IManagerCallback {
    public final byte[] deviceId;
    public final boolean newDevice;
    public final ONetAccessoryManager manager;

    public JoinP2pCallback(ONetAccessoryManager manager, boolean newDevice, byte[] deviceId) {
        this.manager = manager;
        this.newDevice = newDevice;
        this.deviceId = deviceId;
    }

    @Override
    public final void onInited() {
        DeviceInfo dvInfo;
        if (newDevice) {
            dvInfo = new DeviceInfo();
            dvInfo.setDeviceId(deviceId);
        } else {
            // If no connected device matches the id this returns null, and the join is skipped
            // without any log.
            dvInfo = manager.findWifiP2pConnectedDevices(deviceId);
        }
        if (dvInfo != null) {
            try {
                // A RemoteException from the join is logged and not propagated.
                P2pManager.getInstance().joinP2p(dvInfo);
            } catch (RemoteException e) {
                StringBuilder sb = logging.ErrorLogger.newBuilder("joinP2p RemoteException, e=");
                sb.append(e.getLocalizedMessage());
                AppUtils.logError("AccessoryManager", sb.toString());
            }
        }
    }

    @Override
    public final void onReleased() {
        AppUtils.logInfo("AccessoryManager", "P2P manager released");
    }
}
