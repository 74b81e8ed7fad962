package com.oplus.onet.link;

import accessory.AccessoryStateListener;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import app.codec.AppContext;
import app.codec.HexUtils2;
import app.codec.IoUtils;
import app.codec.MessageQueue;
import com.heytap.accessory.bean.PeerAccessory;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.CentralManagerListener;
import com.oplus.onet.manager.ONetCoreManager;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import java.util.LinkedList;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import logging.ErrorLogger;
import app.nearby.DeviceManager;
import app.nearby.P2pController;

public final class ONetLinkManager implements Observer {
    /**
     * Holder idiom: the singleton is built when InstanceHolder is first touched, and JVM class
     * initialization makes that happen once even across threads.
     */
    public static final class InstanceHolder {
        public static final ONetLinkManager instance = new ONetLinkManager();
    }

    public final class AccessoryCallback implements AccessoryStateListener {
        public Context context;
        public ILinkManager callback;

        public AccessoryCallback(Context context, ILinkManager iLinkManager) {
            this.context = context;
            this.callback = iLinkManager;
        }

        /**
         * Called for an accessory whose BT side is gone, to decide whether its P2P link should
         * also be dropped.
         */
        public final void disconnectP2pWhenBtAbsent(PeerAccessory peerAccessory) {
            AppUtils.logDebug("LinkManager", "disconnectP2PWhenBTNotExist, accessory=" + peerAccessory);
            boolean freeP2pConnection = ONetLinkManager.this.shouldFreeP2pConnection(peerAccessory.getDeviceId(), peerAccessory.getDeviceType());
            AppUtils.logDebug("LinkManager", "disconnectP2PWhenBTNotExist, freeP2PConnection=" + freeP2pConnection);
            // The P2P link is freed only when keep-alive is off and shouldFreeP2pConnection agrees
            // for this accessory.
            if (!IoUtils.keepsP2pAlive() && freeP2pConnection) {
                // Only the online list is searched, so an accessory whose device is not online has
                // nothing to disconnect.
                ONetInternalDevice findOnlineDeviceByDvd = DeviceManager.InstanceHolder.instance.findOnlineDeviceByDvd(peerAccessory.getDeviceId());
                if (findOnlineDeviceByDvd == null) {
                    AppUtils.logDebug("LinkManager", "disconnectP2PWhenBTNotExist, interDv is null, return");
                    return;
                }
                AppUtils.logDebug("LinkManager", "ONET_TRACK, disconnectP2PWhenBTNotExist, interDv=" + findOnlineDeviceByDvd);
                ONetLinkManager.this.disconnectDevice(findOnlineDeviceByDvd);
            }
        }
    }

    public final class ConnectionCallback implements P2pConnectListener {
        @Override
        public final void onLinkStateChanged(int i) {
        }

        @Override
        public final void onDeviceDisconnected(ONetDevice oNetDevice, int code) {
            AppUtils.logDebug("LinkManager", "P2pConnectLister onDisconnected");
            ONetLinkManager manager = ONetLinkManager.this;
            ONetInternalDevice oNetInternalDevice = (ONetInternalDevice) oNetDevice;
            if (oNetInternalDevice == null) {
                AppUtils.logDebug("LinkManager", "Invalid device");
            } else {
                // The group removal runs even while a link request for this device is pending.
                // Only the link bookkeeping and client callbacks below are skipped in that case.
                manager.safeRemoveP2pGroup(2, oNetInternalDevice, null, true);
                if (!manager.hasLinkRequest(oNetInternalDevice.getDvd())) {
                    LinkInfo linkInfo = manager.linkInfoManager.findLinkInfoByBytes(oNetInternalDevice.getDvd(), 2);
                    AppUtils.logDebug("LinkManager", "ONET_TRACK, handleP2pDeviceDisconnected interDv=" + oNetInternalDevice);
                    if (linkInfo == null) {
                        AppUtils.logDebug("LinkManager", "ONET_TRACK, handleP2pDeviceDisconnected, linkInfo == null");
                    } else {
                        // State and client ids are updated before toPeer(), so the peer attached
                        // to the device carries the disconnected state.
                        linkInfo.linkState = 4;
                        linkInfo.associatedClientIds.clear();
                        oNetInternalDevice.setPeer(linkInfo.toPeer());
                        manager.removeConnectedLink(oNetInternalDevice, 2);
                        AppUtils.logInfo("LinkManager", "ONET_TRACK, handleP2pDeviceDisconnected, linkInfo != null");
                        for (Map.Entry<Integer, ILinkManager> entry : manager.linkManagers.entrySet()) {
                            if (entry.getKey() == null || entry.getValue() == null) {
                                AppUtils.logDebug("LinkManager", "handleWifiP2pDeviceDisconnected, key or value is null!");
                            } else {
                                int intValue = entry.getKey().intValue();
                                // A client is notified only when its flag is exactly TRUE; a
                                // missing entry counts as disabled. Each call has its own try
                                // block, so one throwing client does not stop the others.
                                if (Boolean.TRUE.equals(manager.callbackEnabled.get(intValue))) {
                                    try {
                                        AppUtils.logDebug("LinkManager", "ONET_TRACK, Trigger caller callback::onDeviceDisconnected");
                                        AppUtils.logDebug("LinkManager", "track onDeviceDisconnected ConnectType" + oNetInternalDevice.getConnectType());
                                        // Every client receives its own new, empty Bundle.
                                        entry.getValue().onDeviceDisconnected(oNetInternalDevice.convertToParent(), new Bundle());
                                    } catch (Exception e) {
                                        ErrorLogger.logException(e, logging.ErrorLogger.newBuilder("handleWifiP2pDeviceDisconnected: Exception="), "LinkManager");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public final void onDeviceConnected(ONetDevice oNetDevice) {
            AppUtils.logDebug("LinkManager", "P2pConnectLister onConnected");
            ONetLinkManager manager = ONetLinkManager.this;
            ONetInternalDevice oNetInternalDevice = (ONetInternalDevice) oNetDevice;
            if (oNetInternalDevice == null) {
                AppUtils.logDebug("LinkManager", "Invalid device");
            } else if (oNetInternalDevice.getDvd() != null && oNetInternalDevice.getDvd().length != 0) {
                if (!manager.hasLinkRequest(oNetInternalDevice.getDvd())) {
                    LinkInfo findLinkInfoByBytes = manager.linkInfoManager.findLinkInfoByBytes(oNetInternalDevice.getDvd(), 2);
                    AppUtils.logDebug("LinkManager", "ONET_TRACK, WifiP2p interDv=" + oNetInternalDevice);
                    if (findLinkInfoByBytes == null) {
                        AppUtils.logDebug("LinkManager", "ONET_TRACK, handleWifiP2pDeviceConnected, none linkInfo");
                    } else {
                        // The state is set before toPeer() so the peer snapshot reflects the
                        // connected link.
                        findLinkInfoByBytes.linkState = 2;
                        oNetInternalDevice.setPeer(findLinkInfoByBytes.toPeer());
                        AppUtils.logInfo("LinkManager", "ONET_TRACK, handleWifiP2pDeviceConnected, linkInfo added already");
                    }
                    // The device is moved online and its state updated even when no LinkInfo
                    // exists; only a pending link request skips this.
                    DeviceManager.InstanceHolder.instance.moveToOnlineList(oNetInternalDevice);
                    manager.updateDeviceConnectionState(oNetInternalDevice);
                }
            } else {
                AppUtils.logInfo("LinkManager", "Online dv invalid");
            }
        }
    }

    public final class CentralListener implements CentralManagerListener {
        public Context context;
        public ILinkManager linkCallback;

        public CentralListener(Context context, ILinkManager iLinkManager) {
            this.context = context;
            this.linkCallback = iLinkManager;
        }

        @Override
        public final void onInitialized() {
            AppUtils.logDebug("LinkManager", "CentralManager initialized");
        }

        @Override
        public final void onReleased() {
            // Post-release work runs on the main thread 2000 ms later, not inside this callback.
            ONetLinkManager.this.mainHandler.postDelayed(new androidx.core.app.a_2(this, 6), 2000L);
        }
    }

    public final class DbrCallback implements com.oplus.onet.dbr.LinkEventListener {
        @Override
        public final void onConnected(String str, int i) {
            AppUtils.logDebug("LinkManager", "LinkEventListenerImpl onConnected onetId :" + DebugFormatter.formatString(str) + "; connectionType " + i);
            // The id arrives as a hex string and is converted to bytes, because devices are looked
            // up by their dvd bytes.
            ONetInternalDevice findDeviceByDvd = DeviceManager.InstanceHolder.instance.findDeviceByDvd(HexUtils2.hexToBytes(str));
            // Events for unknown devices, or for devices of any type other than 6, are ignored.
            if (findDeviceByDvd != null && findDeviceByDvd.getDeviceType() == 6) {
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    // A connect event of type 2 tears down an existing type 32 link for the same
                    // device, and a type 32 event tears down a type 2 link. Only the type 2 branch
                    // waits before disconnecting.
                    if (i == 2) {
                        boolean isLinkConnected = ONetLinkManager.this.linkInfoManager.isLinkConnected(findDeviceByDvd.getDvd(), 32);
                        AppUtils.logDebug("LinkManager", "LinkEventListenerImpl BT getConnectionStatus " + isLinkConnected);
                        if (isLinkConnected) {
                            ONetConnectOption oNetConnectOption = new ONetConnectOption(32);
                            oNetConnectOption.setChannelType(0);
                            // Both the current and the resume connect type become 32. The BT
                            // address is stored only when a type 32 LinkInfo exists; otherwise the
                            // key is left untouched.
                            findDeviceByDvd.setResumeConnectType(32);
                            findDeviceByDvd.setConnectType(32);
                            LinkInfo findLinkInfoByBytes = ONetLinkManager.this.linkInfoManager.findLinkInfoByBytes(findDeviceByDvd.getDvd(), 32);
                            if (findLinkInfoByBytes != null) {
                                AppUtils.logDebug("LinkManager", "getBtMacAddress " + findLinkInfoByBytes.networkInfo.macAddress);
                                findDeviceByDvd.getCustomizedData().putString("connect_bt_resume_address", findLinkInfoByBytes.networkInfo.macAddress);
                            }
                            AppUtils.logDebug("LinkManager", "LinkEventListenerImpl DISCONNECT BT INSECURE delay");
                            // Double-checked creation keeps two threads from each building a
                            // MessageQueue. The unsynchronized check avoids locking once the
                            // instance exists.
                            if (MessageQueue.instance == null) {
                                synchronized (MessageQueue.class) {
                                    if (MessageQueue.instance == null) {
                                        MessageQueue.instance = new MessageQueue(0);
                                    }
                                }
                            }
                            MessageQueue messageQueue = MessageQueue.instance;
                            // The BT link is dropped a little later, once P2P has taken over.
                            Runnable disconnectTask = new Runnable() {
                                @Override
                                public final void run() {
                                    try {
                                        if (false) {
                                            throw (RemoteException) null;
                                        }
                                        AppUtils.logDebug("LinkManager", "LinkEventListenerImpl DISCONNECT BT INSECURE impl");
                                        // The internal callback is registered under client id -1
                                        // and enabled before the request is produced. The
                                        // disconnect loop in ConnectionCallback only notifies
                                        // entries that are both present and enabled, so id -1 must
                                        // be in both maps.
                                        ONetLinkManager.this.linkManagers.put(-1, ONetLinkManager.this.internalCallback);
                                        ONetLinkManager.this.callbackEnabled.put(-1, Boolean.TRUE);
                                        LinkRequest.Builder linkRequestBuilder = new LinkRequest.Builder();
                                        linkRequestBuilder.context = AppContext.getContext();
                                        linkRequestBuilder.requestType = 1;
                                        linkRequestBuilder.device = findDeviceByDvd;
                                        linkRequestBuilder.connectOption = oNetConnectOption;
                                        linkRequestBuilder.clientId = -1;
                                        linkRequestBuilder.connectCallback = ONetLinkManager.this.internalCallback;
                                        linkRequestBuilder.clientName = "disconnect_bt_by_p2p_connected";
                                        linkRequestBuilder.enabled = true;
                                        LinkRequest linkRequest = linkRequestBuilder.build();
                                        ONetLinkManager.this.produceLinkRequest(linkRequest);
                                    } catch (RemoteException e) {
                                        AppUtils.logError("LinkManager", "RemoteException  e " + e.getLocalizedMessage());
                                    }
                                }
                            };
                            Handler queueHandler = messageQueue.handler;
                            // If the queue has no handler, the delayed disconnect is dropped
                            // without any log.
                            if (queueHandler != null) {
                                queueHandler.postDelayed(disconnectTask, 3000L);
                            }
                        }
                    } else if (i == 32) {
                        // The P2P link is torn down only when its status is exactly 2; any other
                        // status leaves it alone.
                        int connectionStatus = ONetCoreManager.getInstance().getConnectionStatus(findDeviceByDvd, 2);
                        AppUtils.logDebug("LinkManager", "LinkEventListenerImpl P2P getConnectionStatus " + connectionStatus);
                        if (2 == connectionStatus) {
                            ONetConnectOption oNetConnectOption2 = new ONetConnectOption(2);
                            oNetConnectOption2.setChannelType(0);
                            findDeviceByDvd.setConnectType(2);
                            try {
                                if (false) {
                                    throw (RemoteException) null;
                                }
                                AppUtils.logDebug("LinkManager", "LinkEventListenerImpl DISCONNECT P2P");
                                ONetLinkManager.this.linkManagers.put(-1, ONetLinkManager.this.internalCallback);
                                ONetLinkManager.this.callbackEnabled.put(-1, Boolean.TRUE);
                                LinkRequest.Builder linkRequestBuilder2 = new LinkRequest.Builder();
                                linkRequestBuilder2.context = AppContext.getContext();
                                linkRequestBuilder2.requestType = 1;
                                linkRequestBuilder2.device = findDeviceByDvd;
                                linkRequestBuilder2.connectOption = oNetConnectOption2;
                                linkRequestBuilder2.clientId = -1;
                                linkRequestBuilder2.connectCallback = ONetLinkManager.this.internalCallback;
                                linkRequestBuilder2.clientName = "disconnect_p2p_by_bt_connected";
                                linkRequestBuilder2.enabled = true;
                                LinkRequest linkRequest2 = linkRequestBuilder2.build();
                                ONetLinkManager.this.produceLinkRequest(linkRequest2);
                            } catch (RemoteException e) {
                                AppUtils.logError("LinkManager", "RemoteException  e " + e.getLocalizedMessage());
                            }
                        }
                    }
                } catch (RemoteException e) {
                    AppUtils.logError("LinkManager", "RemoteException  e " + e.getLocalizedMessage());
                }
            }
        }

        @Override
        public final void onDisconnected(String str, int i) {
            AppUtils.logDebug("LinkManager", "LinkEventListenerImpl onDisconnected onetId :" + DebugFormatter.formatString(str) + "; connectionType" + i);
        }
    }

    public CentralListener managerCallback;
    public ConnectionCallback connectCallback;
    public AccessoryCallback accessoryCallback;

    /**
     * Keyed by the same client ids as linkManagers. A client gets disconnect callbacks only when
     * it has an entry here with TRUE.
     */
    public final ConcurrentHashMap<Integer, Boolean> callbackEnabled = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, ILinkManager> linkManagers = new ConcurrentHashMap<>();
    public final LinkInfoManager linkInfoManager = new LinkInfoManager();
    /**
     * linkRequests and pendingLinkRequests are plain LinkedLists, unlike the concurrent maps
     * above.
     */
    public final LinkedList<LinkRequest> linkRequests = new LinkedList<>();
    public final LinkedList<LinkRequest> pendingLinkRequests = new LinkedList<>();
    /**
     * Bound to the main looper, so anything posted here runs on the main thread whatever thread
     * posts it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public P2pController connectionCallback = null;
}
