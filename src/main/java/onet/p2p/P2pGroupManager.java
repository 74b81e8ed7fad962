/*
 * Tracks the Wi-Fi Direct group state machine for ONetP2pManager and turns connection reports into
 * link updates and posted callbacks. onConnectionChanged compares the new connected flag with the
 * previous one, which lets it run passive link setup or teardown in ONetLinkManager. It then uses
 * the integer status, written by setStatus, to decide which task to post on the manager's handler.
 * Discovery and channel-loss events are also forwarded as posted tasks. p2pEnabled mirrors the
 * platform's P2P enable state and wakes waiting threads when it turns on.
 */
package onet.p2p;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Bundle;

import androidx.appcompat.widget.k0_2;

import app.codec.AppContext;
import app.codec.HexUtils2;
import app.codec.IoUtils;
import app.connect.ConnectStateChangeEvent;
import app.debug.AppUtils;
import app.nearby.DeviceManager;
import p2p.task.Task;

import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.dbr.DbrEventTask2;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.link.ONetLinkManager;
import com.oplus.onet.link.LinkInfo;
import com.oplus.onet.link.LinkRequest;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.ErrorLogger;
import util.P2pUtils;

public final class P2pGroupManager implements P2pChannelListener {
    public final GroupListener listener;
    /**
     * Status 1 is STATUS_NONE, and 2 to 7 carry the names listed in statusName. The field is
     * volatile, so a write by setStatus is visible to readers on other threads.
     */
    public volatile int status = 1;
    public boolean connected = false;
    /**
     * Holds the connected value from the previous report, so the link layer is called only on a
     * change, not on repeated reports.
     */
    public boolean wasConnected = false;
    /**
     * The flag doubles as a monitor for waiters, and its value picks the disconnect reason code.
     */
    public final AtomicBoolean p2pEnabled = new AtomicBoolean(false);

    /**
     * Each path in this class that uses the listener casts it to ONetP2pManager, so any other
     * implementation throws ClassCastException there.
     */
    public interface GroupListener {
        void sendTask(Task task);
    }

    public P2pGroupManager(GroupListener groupListener) {
        this.listener = groupListener;
    }

    /**
     * Runs once for each connection report, where z is the framework's connected flag and the info
     * or group may be null. The first part updates link state on a connect or disconnect change.
     * The second part, which runs only when a listener is set, matches the report against status.
     */
    public final void onConnectionChanged(boolean z, WifiP2pInfo wifiP2pInfo, WifiP2pGroup wifiP2pGroup) {
        AppUtils.logDebug("GroupManager", logging.ErrorLogger.newBuilder("now status:").append(statusName(this.status)).toString());
        // A report with no devices counts as disconnected even when z is true.
        this.connected = P2pUtils.getDeviceSize(z, wifiP2pInfo, wifiP2pGroup) > 0;
        AppUtils.logDebug("GroupManager", " onConnectionChanged, record isConnected : " + this.connected);
        if (!this.connected) {
            P2pUtils.setConnected(false);
        }
        // Connected now but not before means a passive physical P2P link came up. Only tablets
        // build link state for it from the current link request.
        if (this.connected && !this.wasConnected) {
            ONetLinkManager instance = ONetLinkManager.InstanceHolder.INSTANCE;
            Objects.requireNonNull(instance);
            AppUtils.logDebug("LinkManager", "handlePassiveP2pPhysicalConnected");
            if (!IoUtils.isTablet()) {
                AppUtils.logDebug("LinkManager", "handlePassiveP2pPhysicalConnected, not tablet");
            } else {
                LinkRequest currentLinkRequest = instance.getCurrentLinkRequest();
                // Continues only if there is a discovered request whose connect option has channel
                // type 1 and that names a target device.
                if (currentLinkRequest == null || !currentLinkRequest.isDiscovered() || currentLinkRequest.mConnectOption == null || currentLinkRequest.mConnectOption.getChannelType() != 1 || currentLinkRequest.mDevice == null) {
                    AppUtils.logDebug("LinkManager", "handlePassiveP2pPhysicalConnected, no physical request");
                } else if (currentLinkRequest.mDevice != null && currentLinkRequest.mDevice.getDeviceType() == 5) {
                    AppUtils.logDebug("LinkManager", "handlePassiveP2pPhysicalConnected, tv physical request");
                } else {
                    DeviceManager instance2 = DeviceManager.InstanceHolder.instance;
                    ONetInternalDevice findDeviceByDvd2 = instance2.findDeviceByDvd(currentLinkRequest.mDevice.getDvd());
                    if (findDeviceByDvd2 == null) {
                        AppUtils.logError("LinkManager", "handlePassiveP2pPhysicalConnected, not find interDv");
                    } else {
                        // Connection type 2 with 1 is the same pair the disconnect path passes to
                        // getOnlineDvdsByConnectionType, so this link is the one found at
                        // teardown.
                        LinkInfo createLinkInfo = instance.createLinkInfo(findDeviceByDvd2.getDvd(), 2, 1, null);
                        createLinkInfo.linkState = 2;
                        createLinkInfo.addClient(currentLinkRequest.mClientId);
                        createLinkInfo.networkInfo.remotePeerName = findDeviceByDvd2.getPeerDeviceName();
                        AppUtils.logDebug("LinkManager", "handlePassiveP2pPhysicalConnected, linkInfoPhysical: " + createLinkInfo);
                        // Attaches the peer and updates the device state before notifying the
                        // request's callback and the state listeners. Only after that is the
                        // request taken off the queue.
                        findDeviceByDvd2.setPeer(createLinkInfo.toPeer());
                        instance.updateDeviceConnectionState2(findDeviceByDvd2);
                        AppContext.getContext();
                        instance.notifyDeviceConnected(findDeviceByDvd2, currentLinkRequest.mConnectCallback);
                        instance2.notifyConnectStateChanged2(new ConnectStateChangeEvent(findDeviceByDvd2.getCurrentState(), findDeviceByDvd2.getCurrentState(), findDeviceByDvd2));
                        instance.pollLinkRequestSynced();
                        AppUtils.logDebug("LinkManager", "handlePassiveP2pPhysicalConnected onConnected  pollLinkRequestLocked ");
                    }
                }
            }
        } else if (!this.connected && this.wasConnected) {
            ONetLinkManager instance = ONetLinkManager.InstanceHolder.INSTANCE;
            Objects.requireNonNull(instance);
            AppUtils.logDebug("LinkManager", "ONET_TRACK, handlePassiveP2pPhysicalDisconnected");
            List<String> linkKeys = instance.getOnlineDvdsByConnectionType(2, 1);
            if (linkKeys.isEmpty()) {
                AppUtils.logDebug("LinkManager", "ONET_TRACK, handlePassiveP2pPhysicalDisconnected, no link");
            } else {
                ONetInternalDevice device = DeviceManager.InstanceHolder.instance.findDeviceByDvd(HexUtils2.hexToBytes(linkKeys.get(0)));
                // A device that is not found gives a null link info, which ends in the log-only
                // branch.
                LinkInfo linkInfo = device == null ? null : instance.linkInfoManager.findLinkInfoByBytes(device.getDvd(), 2);
                AppUtils.logInfo("LinkManager", "ONET_TRACK, handlePassiveP2pPhysicalDisconnected interDv=" + device);
                if (linkInfo == null) {
                    AppUtils.logInfo("LinkManager", "ONET_TRACK, handlePassiveP2pPhysicalDisconnected, linkInfo == null");
                } else {
                    // The link is set to state 4 and loses its client ids before it is removed
                    // from the connected links.
                    linkInfo.linkState = 4;
                    linkInfo.associatedClientIds.clear();
                    instance.removeConnectedLink(device, 2);
                    // Notify every registered, enabled link callback of the lost device
                    for (Map.Entry<Integer, ILinkManager> entry : instance.linkManagers.entrySet()) {
                        if (entry.getKey() == null || entry.getValue() == null) {
                            AppUtils.logDebug("LinkManager", "handlePassiveP2pPhysicalDisconnected, key or value is null!");
                            continue;
                        }
                        int pid = entry.getKey().intValue();
                        logging.ErrorLogger.logValue("mLinkCallbackMap pid ", pid, "LinkManager");
                        // Only registered pids with a callbackEnabled entry of TRUE are notified.
                        // A missing entry counts as disabled.
                        if (pid == -1 || !Boolean.TRUE.equals(instance.callbackEnabled.get(pid))) {
                            continue;
                        }
                        // An exception from one callback is logged, and the loop moves on to the
                        // next.
                        try {
                            ONetDevice parentDevice = device.convertToParent();
                            parentDevice.setConnectType(2);
                            instance.linkManagers.get(pid).onDeviceDisconnected(parentDevice, new Bundle());
                        } catch (Exception e) {
                            ErrorLogger.logException(e, logging.ErrorLogger.newBuilder("handlePassiveP2pPhysicalDisconnected: Exception="), "LinkManager");
                        }
                    }
                    AppUtils.logInfo("LinkManager", "ONET_TRACK, handlePassiveP2pPhysicalDisconnected, linkInfo != null");
                }
            }
        }
        // This is saved before the listener checks, so change detection still advances when the
        // listener is null.
        this.wasConnected = this.connected;
        if (this.listener == null) {
            AppUtils.logError("GroupManager", logging.ErrorLogger.newBuilder("onConnectionChanged err, isConnected ").append(this.connected).toString());
        } else if (z) {
            // The posted task needs both the info and the group, so a report missing either one
            // leaves status unchanged.
            if (wifiP2pInfo == null || wifiP2pGroup == null) {
                AppUtils.logInfo("GroupManager", "wifiP2pInfo or p2pGroupInfo is null");
            } else if (this.status == 7 || this.status == 2) {
                AppUtils.logInfo("GroupManager", "CONNECT_GROUP success");
                P2pUtils.setConnected(true);
                setStatus(4);
                ONetP2pManager oNetP2pManager = (ONetP2pManager) this.listener;
                oNetP2pManager.handler.post(new DbrEventTask2(oNetP2pManager, wifiP2pGroup, wifiP2pInfo, 1));
            } else {
                AppUtils.logError("GroupManager", logging.ErrorLogger.newBuilder(" onConnectionChanged, isConnected, But current status is ").append(this.status).toString());
            }
        } else {
            AppUtils.logInfo("GroupManager", logging.ErrorLogger.newBuilder("onConnectionChanged: disconnected status ").append(statusName(this.status)).toString());
            // This reason code is posted to the pending callbacks. It is 2 by default and 3 when
            // P2P was last reported disabled.
            int i = 2;
            // Status 3 means a requested group removal has finished. Status goes back to 1 and a
            // kind-1 GroupCallbackTask reports success.
            if (this.status == 3) {
                AppUtils.logInfo("GroupManager", "REMOVE_GROUP success");
                setStatus(1);
                ONetP2pManager oNetP2pManager2 = (ONetP2pManager) this.listener;
                oNetP2pManager2.handler.post(new GroupCallbackTask(oNetP2pManager2, 1));
            } else if (this.status == 4 || this.status == 6) {
                setStatus(1);
                if (!this.p2pEnabled.get()) {
                    i = 3;
                }
                AppUtils.logInfo("GroupManager", "disconnect for " + i);
                ONetP2pManager oNetP2pManager3 = (ONetP2pManager) this.listener;
                Objects.requireNonNull(oNetP2pManager3);
                AppUtils.logDebug("ONetP2pManager", "onDisconnected " + i);
                oNetP2pManager3.handler.post(new PermissionTask(oNetP2pManager3, i, 0));
            } else {
                AppUtils.logError("GroupManager", logging.ErrorLogger.newBuilder(" onConnectionChanged, is not Connected, current status is ").append(this.status).toString());
            }
        }
    }

    /**
     * Reports for discovery on and off are dropped when there is no listener.
     */
    public final void onPeersDiscoveryEnabled(boolean z) {
        if (this.listener == null) {
            AppUtils.logDebug("GroupManager", "onPeersDiscoveryEnabled , but listener is null");
            return;
        }
        AppUtils.logInfo("GroupManager", "onPeersDiscoveryEnabled: " + z);
        ONetP2pManager oNetP2pManager = (ONetP2pManager) this.listener;
        oNetP2pManager.handler.post(new DiscoveryEnableTask(oNetP2pManager, z));
    }

    public final void onP2pStateReport(boolean z) {
        ErrorLogger.logValue("onP2pStateReport, enable: ", z, "GroupManager");
        // The state is written only when it changes. A change from false to true wakes every
        // thread waiting on the flag, and the monitor is held because notifyAll requires it.
        if (this.p2pEnabled.get() != z) {
            this.p2pEnabled.set(z);
            if (this.p2pEnabled.get()) {
                synchronized (this.p2pEnabled) {
                    this.p2pEnabled.notifyAll();
                }
            }
        }
    }

    /**
     * Assigns without checking the transition, so callers are responsible for keeping the state
     * machine consistent.
     */
    public final void setStatus(int i) {
        AppUtils.logInfo("GroupManager", logging.ErrorLogger.newBuilder("setStatus status change: ").append(statusName(i)).toString());
        this.status = i;
    }

    @Override
    public final void onChannelDisconnected() {
        // Channel loss is handled only in STATUS_RUNNING (4). In any other status it is logged and
        // ignored.
        if (this.listener == null || this.status != 4) {
            AppUtils.logDebug("GroupManager", "onChannelDisconnected , but listener is null");
            return;
        }
        AppUtils.logInfo("GroupManager", "onChannelDisconnected");
        ONetP2pManager oNetP2pManager = (ONetP2pManager) this.listener;
        Objects.requireNonNull(oNetP2pManager);
        AppUtils.logDebug("ONetP2pManager", "onChannelDisconnected");
        oNetP2pManager.handler.post(new k0_2(oNetP2pManager, 3));
    }

    /**
     * Status 1 and any unknown code both map to STATUS_NONE.
     */
    public final String statusName(int i) {
        String str;
        switch (i) {
            case 2:
                str = "CONNECT_SSD";
                break;
            case 3:
                str = "REMOVE_GROUP";
                break;
            case 4:
                str = "STATUS_RUNNING";
                break;
            case 5:
                str = "DISCOVERY";
                break;
            case 6:
                str = "STOP_DISCOVERY";
                break;
            case 7:
                str = "CONNECT_MAC";
                break;
            default:
                str = "STATUS_NONE";
                break;
        }
        return str;
    }
}
