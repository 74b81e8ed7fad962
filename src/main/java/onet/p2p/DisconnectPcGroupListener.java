/*
 * Handles the group-info reply that comes before a connection with a stored WifiP2pConfig. With no
 * group it connects at once. With a group it first closes the accessory channel of at most one
 * online device, removes the group, then connects. Both paths end in the setup's connectWithConfig
 * with its ssidConnectListener.
 */
package onet.p2p;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import app.debug.AppUtils;
import app.nearby.DeviceManager;

import com.heytap.accessory.bean.DeviceInfo;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.link.LinkInfo;
import com.oplus.onet.link.ONetLinkManager;
import com.oplus.onet.manager.ONetAccessoryManager;

import java.util.List;
import java.util.Objects;

public final class DisconnectPcGroupListener implements WifiP2pManager.GroupInfoListener {
    public final WifiP2pConfig config;
    public final WifiSetupManager setup;

    public DisconnectPcGroupListener(WifiSetupManager wifiSetupManager, WifiP2pConfig wifiP2pConfig) {
        this.setup = wifiSetupManager;
        this.config = wifiP2pConfig;
    }

    @Override
    public final void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
        // A null group leaves nothing to tear down, so the connection starts immediately.
        if (wifiP2pGroup == null) {
            AppUtils.logDebug("WifiSetupManager", "requestGroupInfo and onGroupInfoAvailable , wifiP2pGroup is null");
            WifiSetupManager wifiSetupManager = this.setup;
            wifiSetupManager.connectWithConfig(this.config, wifiSetupManager.ssidConnectListener);
            return;
        }
        AppUtils.logDebug("WifiSetupManager", "onGroupInfoAvailable, wifiP2pGroup exit!");
        ONetLinkManager linkManager = ONetLinkManager.InstanceHolder.INSTANCE;
        Objects.requireNonNull(linkManager);
        AppUtils.logDebug("LinkManager", "disconnectPcP2PConnection");
        if (linkManager.getOnlineDvdsByConnectionType(2, new int[]{0}).size() >= 0) {
            List<ONetInternalDevice> connectedDeviceList = DeviceManager.InstanceHolder.instance.getOnlineDeviceList();
            for (int i = 0; i < connectedDeviceList.size(); i++) {
                ONetInternalDevice device = connectedDeviceList.get(i);
                // Link info is looked up by the device's dvd bytes with link type 2; devices
                // without an entry are logged and skipped.
                LinkInfo linkInfo = linkManager.linkInfoManager.findLinkInfoByBytes(device.getDvd(), 2);
                if (linkInfo == null) {
                    AppUtils.logDebug("LinkManager", "disconnectPcP2PConnection: linkInfo is null!");
                } else {
                    // Network info is copied onto the device even if the device is then skipped
                    // for missing device info or for its type.
                    device.setNetworkInfo(linkInfo.networkInfo);
                    DeviceInfo deviceInfo = (DeviceInfo) device.getDeviceInfo();
                    if (deviceInfo == null) {
                        AppUtils.logDebug("LinkManager", "disconnectPcP2PConnection: deviceInfo is null!");
                    } else if (device.getDeviceType() == 6) {
                        AppUtils.logDebug("LinkManager", "disconnectPcP2PConnection: disconnect!");
                        ONetAccessoryManager.getInstance().disconnectAccessoryChannel(deviceInfo, 2);
                        break;
                    }
                }
            }
        }
        // Removal of the existing group is requested before the new connection is.
        this.setup.removeGroupImpl();
        WifiSetupManager wifiSetupManager2 = this.setup;
        wifiSetupManager2.connectWithConfig(this.config, wifiSetupManager2.ssidConnectListener);
    }
}
