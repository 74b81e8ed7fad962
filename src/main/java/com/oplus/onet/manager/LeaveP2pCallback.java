/*
 * Manager callback that leaves the Wi-Fi P2P connection for a device id once the P2P manager is
 * ready. It prefers the DeviceInfo of a matching connected device. When none matches, it builds
 * one holding just the id, so a leave request is always sent. A RemoteException is logged, and
 * release is only logged.
 */
package com.oplus.onet.manager;

import android.os.RemoteException;

import app.debug.AppUtils;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.discovery.IManagerCallback;
import com.heytap.accessory.discovery.P2pManager;

public final class LeaveP2pCallback implements IManagerCallback {
    public final ONetAccessoryManager manager;
    public final byte[] deviceId;

    public LeaveP2pCallback(ONetAccessoryManager manager, byte[] deviceId) {
        this.manager = manager;
        this.deviceId = deviceId;
    }

    @Override
    public final void onInited() {
        DeviceInfo dvInfo = manager.findWifiP2pConnectedDevices(deviceId);
        // Unlike the join path, a missing connected device does not stop the request; it falls
        // back to an id-only DeviceInfo.
        if (dvInfo == null) {
            AppUtils.logInfo("AccessoryManager", "leaveP2p dvInfo=null");
            dvInfo = new DeviceInfo();
            dvInfo.setDeviceId(deviceId);
        }
        try {
            P2pManager.getInstance().leaveP2p(dvInfo);
        } catch (RemoteException e) {
            StringBuilder sb = logging.ErrorLogger.newBuilder("leaveP2p RemoteException, e=");
            sb.append(e.getLocalizedMessage());
            AppUtils.logError("AccessoryManager", sb.toString());
        }
    }

    @Override
    public final void onReleased() {
        AppUtils.logInfo("AccessoryManager", "P2P manager released");
    }
}
