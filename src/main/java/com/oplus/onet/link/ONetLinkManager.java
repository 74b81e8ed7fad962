/*
 * Queues connect and disconnect requests from client processes and drives each one through
 * pairing, accessory-channel connect or disconnect and P2P group handling. Results go to the
 * ILinkManager callbacks registered per client id. Requests enter through connect,
 * createLinkRequest and internal producers and pass the admission checks of produceLinkRequest2;
 * processLinkRequest then dispatches the head. The head stays queued until a completion callback,
 * an error path or the main-thread timeout polls it, and each poll starts work on the next
 * request. The nested listeners turn accessory, pairing, P2P and DBR events into link info, device
 * state and client callbacks.
 */
package com.oplus.onet.link;

import static app.debug.AppUtils.logDebug;
import static app.debug.AppUtils.logError;
import static app.debug.AppUtils.logInfo;
import static app.debug.AppUtils.logDebugTagged;
import static app.debug.AppUtils.logVerbose;
import static app.debug.AppUtils.logWarn;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.PeerAccessory;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.discovery.CentralManager;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.DirectConnectOption;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.InitListener;
import com.oplus.onet.manager.InnerScanCallback;
import com.oplus.onet.manager.ONetAccessoryManager;
import com.oplus.onet.manager.ONetScanManager;
import com.oplus.onet.profile.PairInfo;
import com.oplus.onet.senseless.SenselessConnectionManager;
import app.connect.ConnectStateChangeEvent;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import logging.ErrorLogger;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import app.nearby.DeviceManager;
import onet.p2p.WifiSetupManager;
import p2p.P2pPairState;
import onet.session.SessionManager;
import app.codec.AppContext;
import app.codec.IoUtils;
import app.codec.HexUtils2;
import android.os.RemoteException;
import android.os.SystemClock;
import com.google.gson.JsonObject;
import com.heytap.accessory.Config;
import com.heytap.accessory.bean.PairSetting;
import com.oplus.onet.device.GenericDeviceInfo;
import com.oplus.onet.manager.PairSettingCallback;
import app.nearby.P2pController;
import util.P2pUtils;
import stats.ConnectStats;
import app.codec.GameModeUtils;
import utils.Utils;
import onet.p2p.P2pGroupManager;
import app.util.WorkExecutor;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import android.app.ActivityManager;
import android.os.BaseBundle;
import topology2.NeighborProperty;
import app.codec.BackgroundExecutor;
import app.datachannel.ChannelFunction;
import app.datachannel.DataChannelInfo;
import app.datachannel.ConnectionEventListener;
import app.datachannel.DataChannelManager;
import app.datasync.DataSyncManager;
import metrics.MetricsTracker;
import app.onet.account.AccountManager;
import com.oplus.onet.dbr.DbrClientManager;
import com.oplus.onet.dbr.DbrProtocolManager;
import com.oplus.onet.dbr.LinkChannelManager;
import java.util.Arrays;
import app.codec.PermissionPreferences;
import app.zenrenex.AddBlacklistTask;
import android.net.wifi.WifiManager;
import wifi.compat.WifiManagerNative;
import com.oplus.onet.manager.ONetCoreManager;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Iterator;
import android.os.Binder;
import util.CallingPackageResolver;
import onet.p2p.ONetP2pManager;
import android.bluetooth.BluetoothManager;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import bluetooth.BluetoothSetupManager;
import com.heytap.accessory.accessorymanager.AccessoryManager;
import com.heytap.accessory.accessorymanager.ConnectConfig;
import com.heytap.accessory.bean.ClassScanFilter;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.bean.StateScanFilter;
import com.oplus.onet.manager.DirectPairApCallback;
import com.oplus.onet.manager.PairDeviceCallback;
import onet.p2p.DisconnectPcGroupListener;
import onet.p2p.GroupMacMatchListener;
import app.bluetooth.pair.BluetoothPairCallback;
import app.bluetooth.pair.ScanConfig;
import com.heytap.accessory.bean.DirectPairInfo;
import com.oplus.onet.manager.DirectPairCallback;
import stats.ConnectStatsInfo;
import com.heytap.accessory.bean.Message;
import com.heytap.accessory.discovery.IDirectCallback;
import com.heytap.accessory.discovery.ILanCacheIpCallback;
import com.heytap.accessory.discovery.IPairCallback;
import app.codec.MessageQueue;
import app.gamemode.GameModeClient;
import app.p2p.DeviceSwitch;
import java.util.Collections;

/**
 * Process-wide singleton reached through InstanceHolder. The head of linkRequests is the request
 * being worked on. The shown code reads and polls that queue only while holding the linkRequests
 * monitor.
 * <p>
 * ONetLinkManager handles connect requests from applications and queues them as link requests
 * per calling process.
 * <p>
 * This class picks and starts a link for a device by connection type. Per-link state is kept in
 * linkInfoManager, and connectionMonitor carries the Wi-Fi P2P session parameters to the posted
 * listeners.
 * <p>
 * Observes client processes: when SessionManager reports an Integer pid, the resources held for
 * that process are released. Per-client callbacks are keyed by client id, and the id -1 is used
 * for requests raised internally.
 * <p>
 * The callbacks below all act on the head of linkRequests. They copy what they need under the lock
 * and do slow work outside it.
 * <p>
 * This class is link manager which manager the link between different operations
 */
public final class ONetLinkManager implements Observer {
    /**
     * Both tags hold the same text. Methods below use TAG, LINK_MANAGER_TAG or the literal
     * interchangeably, so filtering logs on that one tag covers the whole class.
     */
    private static final String TAG = "LinkManager";
    private static final String LINK_MANAGER_TAG = "LinkManager";
    /**
     * Request type passed by connect. createLinkRequest, disconnectSenselessConnection and the
     * DBR-triggered requests pass 1 instead. processDisconnectCallback2 acts only on type 1, and
     * uploadDeviceConnectResult reports type 1 as 2 and any other type as 1.
     */
    private static final int LINK = 0;


    /**
     * Init listener that registerCallback hands to ONetAccessoryManager. It keeps the context and
     * callback given at construction, so that after the central manager is released
     * InitManagerTask can be rebuilt with the same arguments. registerCallback replaces the
     * instance on every registration.
     */
    public final class CentralListener implements InitListener {
        public Context context;
        public ILinkManager linkCallback;

        public CentralListener(Context context, ILinkManager linkCallback) {
            this.context = context;
            this.linkCallback = linkCallback;
        }

        @Override
        public final void onReleased2() {
            // A release is answered only after a 2000 ms delay on the main looper, and
            // InitManagerTask is then moved to BackgroundExecutor, so the main thread only
            // schedules the work. Each release posts its own delayed re-init; nothing here cancels
            // an earlier one.
            ONetLinkManager.this.mainHandler.postDelayed(() -> {
                logInfo("LinkManager", "Reinit CentralManager");
                BackgroundExecutor.execute(new InitManagerTask(ONetLinkManager.this, context, linkCallback));
            }, 2000L);
        }

        @Override
        public final void onInitialized() {
            AppUtils.logDebug("LinkManager", "CentralManager initialized");
        }
    }

    /**
     * Connect state callback
     */
    public final class AccessoryCallback implements channel.LinkListener {
        /**
         * The context and callback are stored at construction. The handlers below work through the
         * outer manager's maps and queue rather than through these two fields.
         */
        public Context context;
        public ILinkManager callback;

        public AccessoryCallback(Context context, ILinkManager iLinkManager) {
            this.context = context;
            this.callback = iLinkManager;
        }

        /**
         * Tears down the whole accessory connection of a peer when shouldFreeP2pConnection reports
         * a qualifying device that has only a type-2 link left, unless IoUtils.keepsP2pAlive is
         * set. The device is looked up among online devices only, so an offline device is left
         * alone. onConnected and onDisconnected call this after their link info and device state
         * were updated.
         */
        public final void disconnectP2pWhenBtAbsent(PeerAccessory peerAccessory) {
            AppUtils.logDebug("LinkManager", "disconnectP2PWhenBTNotExist, accessory=" + peerAccessory);
            boolean freeP2pConnection = ONetLinkManager.this.shouldFreeP2pConnection(peerAccessory.getDeviceId(), peerAccessory.getDeviceType());
            AppUtils.logDebug("LinkManager", "disconnectP2PWhenBTNotExist, freeP2PConnection=" + freeP2pConnection);
            // Example: a qualifying device whose connected mask is 2 gets its connection freed. A
            // mask of 34 keeps it because a type-32 link is present, and a mask of 0 keeps it
            // because no type-2 link exists.
            if (!IoUtils.keepsP2pAlive() && freeP2pConnection) {
                ONetInternalDevice findOnlineDeviceByDvd = DeviceManager.InstanceHolder.instance.findOnlineDeviceByDvd(peerAccessory.getDeviceId());
                if (findOnlineDeviceByDvd == null) {
                    AppUtils.logDebug("LinkManager", "disconnectP2PWhenBTNotExist, interDv is null, return");
                    return;
                }
                AppUtils.logDebug("LinkManager", "ONET_TRACK, disconnectP2PWhenBTNotExist, interDv=" + findOnlineDeviceByDvd);
                ONetLinkManager.this.disconnectDevice(findOnlineDeviceByDvd);
            }
        }

        /**
         * The link manager this callback belongs to.
         */
        public final ONetLinkManager getParent() {
            return ONetLinkManager.this;
        }

        /**
         * Handles every accessory link that comes up. processActiveEndpointLinkResult decides
         * whether the link completes the head request; if so the head is polled, otherwise the
         * passive branch registers the device and link itself and notifies clients. Both branches
         * then share a tail: game-mode observation for types 1 and 32, DeviceSwitch for type 2, a
         * possible teardown of a leftover P2P link and a fresh inner-scan decision. A null
         * accessory returns before any of this.
         */
        @Override
        public final void onConnected(PeerAccessory peerAccessory) {
            if (peerAccessory == null) {
                AppUtils.logError("LinkManager", "onConnected： peerAccessory == null!");
                return;
            }
            // On a phone a connected peer's id leaves the senseless blacklist; on a tablet
            // senseless advertising stops instead. The passive branch below repeats the same
            // split.
            if (!IoUtils.isTablet()) {
                if(peerAccessory.getDeviceId() != null) {
                    AppUtils.logDebug("LinkManager", "ONET_TRACK, onConnected removeBlacklist ");
                    SenselessConnectionManager.getInstance().removeBlacklist(peerAccessory.getDeviceId());
                }
            } else {
                SenselessConnectionManager.getInstance().stopAdvertise();
            }
            AppUtils.logInfo("LinkManager", "ONET_TRACK, AF onConnected start:" + peerAccessory);
            boolean isActiveEndpoint;
            try {
                // processActiveConnect does not declare RemoteException
                if (false) {
                    throw (RemoteException) null;
                }
                // True only when the head request matches this peer. In that case
                // processConnectCallback2 has already run under the queue lock, so only the poll
                // remains to be done here. A RemoteException is treated as a passive link.
                isActiveEndpoint = ONetLinkManager.processActiveEndpointLinkResult(ONetLinkManager.this, peerAccessory);
            } catch (RemoteException exception) {
                AppUtils.logError("LinkManager", "onConnected: RemoteException");
                isActiveEndpoint = false;
            }

            // The head is finished by this link, so it is polled. pollLinkRequest also cancels the
            // pending request timeout and starts ProcessLinkTask for the next queued request.
            if (isActiveEndpoint) {
                AppUtils.logDebug("LinkManager", "onConnected isActiveEndpoint");
                // Check out pending request
                pollLinkRequestSynced();
            } else {
                // add new link info for passive endpoint
                ONetLinkManager manager = ONetLinkManager.this;
                AppUtils.logDebug("LinkManager", "ONET_TRACK, processPassiveEndpointConnectResult");
                // The peer's device id is both the key for link info and, hex-encoded, the device
                // tag. Without it the passive link cannot be registered, and only the shared tail
                // below runs.
                if (peerAccessory.getDeviceId() == null) {
                    AppUtils.logError("LinkManager", "processPassiveEndpointLinkResult getDvd==null!");
                } else {
                    byte[] deviceId = peerAccessory.getDeviceId();
                    if (!IoUtils.isTablet()) {
                        AppUtils.logDebug("LinkManager",
                                "ONET_TRACK, processPassiveEndpointConnectResult removeBlacklist ");
                        SenselessConnectionManager.getInstance().removeBlacklist(deviceId);
                    } else {
                        SenselessConnectionManager.getInstance().stopAdvertise();
                    }
                    // bytesToHex of an empty array gives an empty tag, which is rejected the same
                    // way as a missing id.
                    String tag = HexUtils2.bytesToHex(deviceId);
                    if (tag.isEmpty()) {
                        AppUtils.logError("LinkManager", "processPassiveEndpointConnectResult empty tag");
                    } else {
                        DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
                        deviceManager.dumpDeviceMaps();
                        // Lookup goes by device id, then by tag, and only then creates a new
                        // device with an empty DeviceInfo, tagged with the peer's hex id. A new
                        // device enters the online list through moveToOnlineList further down.
                        ONetInternalDevice interDv = deviceManager.findDeviceByDvd(deviceId);
                        if (interDv == null) {
                            interDv = deviceManager.findDeviceByTag(tag);
                            if (interDv == null) {
                                AppUtils.logDebug("DeviceManager", "Device is not found, add a new one");
                                interDv = new ONetInternalDevice<>(new DeviceInfo());
                                interDv.setTag(tag);
                            }
                        }
                        int connectionType = ONetConnectOption.convertToConnectionType(
                                peerAccessory.getTransportType(), peerAccessory.getUUIDType());
                        // An artificial device (creation type 1) reached over type 2 may be
                        // swapped for the real device. The accessory channel is initialised, the
                        // accessory manager is asked for a Wi-Fi P2P connected DeviceInfo with
                        // this id, and the device stored under that info's tag replaces interDv
                        // when one exists.
                        if (interDv.getCreationType() == 1 && connectionType == 2) {
                            ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
                            accessoryManager.initAccessoryChannel(AppContext.getContext(), accessoryManager.channelCallback);
                            DeviceInfo info = accessoryManager.findWifiP2pConnectedDevices(deviceId);
                            if (info != null) {
                                ONetInternalDevice result = deviceManager.findDeviceByTag(info.getTag());
                                AppUtils.logError("LinkManager", "interDv=" + interDv + " ; result=" + result);
                                if (result != null) {
                                    interDv = result;
                                }
                            }
                        }
                        // update the device info from the peer
                        DeviceInfo deviceInfo = (DeviceInfo) interDv.getDeviceInfo();
                        // The DeviceInfo inside interDv is rewritten with the peer's tag, id,
                        // derived connection type and name. The stored device thus mirrors the
                        // accessory even when it was found under an older tag.
                        AppUtils.logDebug("AccessoryManager", "updateDeviceInfoByPeer");
                        byte[] peerDvd = peerAccessory.getDeviceId();
                        String peerTag = HexUtils2.bytesToHex(peerDvd);
                        int peerConnectionType = ONetConnectOption.convertToConnectionType(
                                peerAccessory.getTransportType(), peerAccessory.getUUIDType());
                        deviceInfo.setTag(peerTag);
                        deviceInfo.setDeviceId(peerDvd);
                        deviceInfo.setConnectType(peerConnectionType);
                        deviceInfo.setName(peerAccessory.getName());
                        interDv.setConnectType(connectionType);
                        AppUtils.logDebug("LinkManager",
                                "processPassiveEndpointConnectResult: interDv.getDeviceType=" + interDv.getDeviceType()
                                + ", accessory.getDeviceType=" + peerAccessory.getDeviceType());
                        // The device type is taken from the peer, except when the stored device is
                        // type 10 and the peer reports 8. Example: stored 10 with peer 8 keeps 10;
                        // stored 6 with peer 8 becomes 8; stored 10 with peer 6 becomes 6.
                        if (interDv.getDeviceType() != 10 || peerAccessory.getDeviceType() != 8) {
                            interDv.setDeviceType(peerAccessory.getDeviceType());
                        }
                        interDv.setPeerDeviceName(peerAccessory.getName());
                        // A senseless connection marks the device with same-account flag 1, as
                        // processActiveEndpointLinkResult does for active links.
                        if (SenselessConnectionManager.getInstance().isSenselessConnection(interDv)) {
                            interDv.setSameAccountFlag(1);
                        }
                        AppUtils.logDebug("LinkManager", "ONET_TRACK, interDv=" + interDv);
                        deviceManager.moveToOnlineList(interDv);
                        deviceManager.dumpDeviceMaps();
                        int linkConnectionType = ONetConnectOption.convertToConnectionType(
                                peerAccessory.getTransportType(), peerAccessory.getUUIDType());
                        // An existing link info for this id and type is reused; otherwise a fresh
                        // one is filled from the accessory. A fresh entry is stored only by
                        // addLinkInfoByBytes further down, after its client and state are set.
                        LinkInfo linkInfo = manager.linkInfoManager.findLinkInfoByBytes(interDv.getDvd(),
                                linkConnectionType);
                        interDv.setConnectType(linkConnectionType);
                        if (linkInfo == null) {
                            linkInfo = new LinkInfo();
                            linkInfo.updateFromAccessory(peerAccessory);
                            linkInfo.connectionType = linkConnectionType;
                            AppUtils.logInfo("LinkManager", "Connect, linkInfo=" + linkInfo);
                        }
                        // connectionCallback is the P2pController cached by the GO-message success
                        // path in handleP2pByBtRequest. It carries the elapsed time of that
                        // success and the client that asked, so the passive link can be credited
                        // to that client.
                        P2pController cachedDataBean = manager.connectionCallback;
                        if (cachedDataBean == null) {
                            AppUtils.logDebug("LinkManager", "cachedDataBean is null!");
                        } else {
                            AppUtils.logDebug("LinkManager",
                                    "addCachedClientIdByLinkInfo: linkInfo=" + linkInfo + ", cachedDataBean="
                                    + cachedDataBean);
                            // Example: cached at elapsed 100000 ms and checked at 110000, the gap
                            // is 10000, within 18000, so the client is added. Checked at 120000,
                            // the gap is 20000 and it is not. In both cases the cache is cleared,
                            // so one cached entry serves at most one passive link.
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            long cachedTime = cachedDataBean.timestamp;
                            int clientId = cachedDataBean.clientId;
                            // the cached client id is only taken over when it is recent enough
                            if (Math.abs(elapsedRealtime - cachedTime) <= 18000L && !linkInfo.hasClient(clientId)) {
                                linkInfo.addClient(clientId);
                            }
                            manager.connectionCallback = null;
                        }
                        // State 2 is set before toPeer, so the peer copy placed on the device
                        // already reports the link as connected.
                        linkInfo.linkState = 2;
                        interDv.setPeer(linkInfo.toPeer());
                        AppUtils.logInfo("LinkManager", "ONET_TRACK, interDv=" + interDv);
                        AppUtils.logInfo("LinkManager", "ONET_TRACK,  LINK_STATE_CONNECTED, accessory=" + peerAccessory);
                        AppUtils.logDebug("LinkManager", "updateDeviceWithAccessory");
                        if (peerAccessory.getDeviceId() == null) {
                            AppUtils.logError("LinkManager", "updateDeviceWithAccessory, dvd is null");
                        } else {
                            // The tag and device type are refreshed only when the device has no
                            // tag yet. The id and connect type are overwritten from the accessory
                            // whenever it has an id.
                            if (TextUtils.isEmpty(interDv.getTag())) {
                                AppUtils.logError("LinkManager", "device Tag is null");
                                AppUtils.logDebug("LinkManager",
                                        "updateDeviceWithAccessory: device.getDeviceType=" + interDv.getDeviceType()
                                        + ", accessory.getDeviceType=" + peerAccessory.getDeviceType());
                                if (interDv.getDeviceType() != 10 || peerAccessory.getDeviceType() != 8) {
                                    interDv.setDeviceType(peerAccessory.getDeviceType());
                                }
                                interDv.setTag(HexUtils2.bytesToHex(peerAccessory.getDeviceId()));
                            }
                            interDv.setDeviceId(peerAccessory.getDeviceId());
                            interDv.setConnectType(ONetConnectOption.convertToConnectionType(
                                    peerAccessory.getTransportType(), peerAccessory.getUUIDType()));
                            if (TextUtils.isEmpty(interDv.getPeerDeviceName())
                                    || interDv.getPeerDeviceName().startsWith("name_")) {
                                interDv.setPeerDeviceName(peerAccessory.getName());
                            }
                        }
                        // The link is stored before updateDeviceConnectionState2, which derives
                        // the state from linkInfoManager.isDeviceOnline. Computed earlier, the
                        // device would still be judged by its old links.
                        manager.linkInfoManager.addLinkInfoByBytes(interDv.getDvd(), linkInfo);
                        manager.updateDeviceConnectionState2(interDv);
                        AppUtils.logInfo("LinkManager", "ONET_TRACK, interDv=" + interDv);
                        deviceManager.dumpDeviceMaps();
                        AppUtils.logDebug("LinkManager", "ONET_TRACK, connectionType=" + linkConnectionType);
                        if (linkConnectionType == 2) {
                            // A passive P2P link joins the peer's P2P data network, as an active one does in
                            // notifyConnected.
                            ONetAccessoryManager.getInstance().joinP2p(manager.buildPeerInfo(peerAccessory, interDv));
                        }
                        AppUtils.logDebug("LinkManager", "initPassiveChannel, connectionType=" + linkConnectionType);
                        // The data channel is opened with a parent copy whose connect type is the
                        // link's type, because initDataChannel takes the connection type from the
                        // device it receives.
                        ONetDevice parentDevice = interDv.convertToParent();
                        parentDevice.setConnectType(linkConnectionType);
                        manager.initDataChannel(parentDevice);
                        // shouldIgnoreConnection repeats shouldFreeP2pConnection. Clients are
                        // therefore not told about a link that disconnectP2pWhenBtAbsent is about
                        // to tear down in the shared tail.
                        if (manager.shouldIgnoreConnection(interDv.getDvd(), interDv.getDeviceType())) {
                            AppUtils.logInfo("LinkManager", "ONET_TRACK,  ignore callback");
                        } else {
                            List<ONetInternalDevice> onlineDevices = deviceManager.getOnlineDeviceList();
                            AppUtils.logDebug("LinkManager",
                                    logging.ErrorLogger.newBuilder("handleDuplicatedBTLink online devices size : ")
                                    .append(onlineDevices.size()).toString());
                            boolean needCallback;
                            // With more than one online device only one senseless link is kept. If
                            // this link is senseless, it is itself queued for disconnection and
                            // clients hear nothing. Otherwise every senseless online device is
                            // queued for disconnection and clients are notified. Example: a manual
                            // link arriving while a senseless one is online removes the senseless
                            // one.
                            if (onlineDevices.size() > 1) {
                                ONetInternalDevice currentDevice = deviceManager.findDeviceByDvd(peerAccessory.getDeviceId());
                                if (SenselessConnectionManager.getInstance().isSenselessConnection(currentDevice)) {
                                    AppUtils.logDebug("LinkManager", "handleDuplicatedBTLink current link is Bt_senseless");
                                    manager.disconnectSenselessConnection(currentDevice);
                                    needCallback = false;
                                } else {
                                    AppUtils.logDebug("LinkManager", "handleDuplicatedBTLink current link is Bt_manual");
                                    for (ONetInternalDevice onlineDevice : onlineDevices) {
                                        if (SenselessConnectionManager.getInstance().isSenselessConnection(onlineDevice)) {
                                            manager.disconnectSenselessConnection(onlineDevice);
                                        }
                                    }
                                    needCallback = true;
                                }
                            } else {
                                needCallback = true;
                            }
                            if (!needCallback) {
                                AppUtils.logDebug("LinkManager", "current link needn't callback");
                            } else {
                                // Every registered client whose enabled flag is TRUE is told,
                                // including client -1 when disconnectSenselessConnection or the
                                // DBR listener registered it. Each client gets its own parent copy
                                // with state 2. An exception from one client is logged without
                                // stopping the others.
                                for (Map.Entry<Integer, ILinkManager> entry : manager.linkManagers.entrySet()) {
                                    if (entry.getKey() != null && entry.getValue() != null) {
                                        int pid = entry.getKey();
                                        if (Boolean.TRUE.equals(manager.callbackEnabled.get(pid))) {
                                            try {
                                                ONetDevice callbackDevice = interDv.convertToParent();
                                                callbackDevice.setConnectType(linkConnectionType);
                                                callbackDevice.setCurrentState(2);
                                                entry.getValue().onDeviceConnected(callbackDevice, new Bundle());
                                            } catch (Exception exception) {
                                                ErrorLogger.logException(exception,
                                                        logging.ErrorLogger.newBuilder("processPassiveConnectCallback: Exception="),
                                                        "LinkManager");
                                            }
                                        }
                                    } else {
                                        AppUtils.logDebug("LinkManager",
                                                "processPassiveConnectCallback, key or value is null!");
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Shared tail. Types 1 and 32 record the device id and, when game mode is supported,
            // register a game-mode observer for its hex id; type 2 enables DeviceSwitch.
            // onDisconnected undoes the observer registration for the same types.
            int type = ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType());
            if (type == 1 || type == 32) {
                IoUtils.recordDeviceId(peerAccessory.getDeviceId());
                GameModeUtils gameModeUtils = GameModeUtils.Holder.INSTANCE;
                String dvdTag = HexUtils2.bytesToHex(peerAccessory.getDeviceId());
                if (dvdTag != null && !dvdTag.isEmpty()) {
                    if (!gameModeUtils.isSupported()) {
                        AppUtils.logWarn("GameModeUtils", "registerDeviceObserver: return");
                    } else {
                        gameModeUtils.observedDvds.add(dvdTag);
                        GameModeClient.Companion.client.registerDeviceObserver(gameModeUtils.gameModeObserver,
                                Collections.singletonList(dvdTag));
                    }
                } else {
                    AppUtils.logWarn("GameModeUtils", "registerDeviceObserver dvd is empty!");
                }
            } else if (type == 2) {
                DeviceSwitch.setEnabled(true);
            }
            // These run last, so shouldFreeP2pConnection and the inner-scan decision see the link
            // info and online list already updated by either branch.
            disconnectP2pWhenBtAbsent(peerAccessory);
            ONetLinkManager.checkInnerScan(ONetLinkManager.this);
            AppUtils.logInfo("LinkManager", "ONET_TRACK, AF onConnected end");
        }

        /**
         * Handles every accessory link that goes down. An active result completes the head
         * request, but a disconnect-all head stays queued while other links of the device remain.
         * A passive result removes the link itself, removes the P2P group for type 2 and tells
         * clients other than -1. Afterwards the inner scan is re-decided, P2P is cleaned up for a
         * device still online, and game-mode observation is dropped for types 1 and 32.
         */
        @Override
        public final void onDisconnected(PeerAccessory peerAccessory) {
            if (peerAccessory == null) {
                AppUtils.logError("LinkManager", "onDisconnected： peerAccessory == null!");
                return;
            }
            AppUtils.logInfo("LinkManager", "ONET_TRACK, AF onDisconnected start " + peerAccessory);

            boolean isActiveEndpoint;
            try {
                // processActiveDisconnect does not declare RemoteException
                if (false) {
                    throw (RemoteException) null;
                }
                isActiveEndpoint = ONetLinkManager.processActiveEndpointDisconnectResult(ONetLinkManager.this, peerAccessory);
            } catch (RemoteException exception) {
                AppUtils.logError("LinkManager", "onDisconnected: RemoteException");
                isActiveEndpoint = false;
            }

            ErrorLogger.logValue("onDisconnected isActiveEndpoint ", isActiveEndpoint, "LinkManager");

            if (isActiveEndpoint) {
                // Defaults to true, so the head is polled unless a disconnect-all request still
                // has other link types to wait for.
                boolean isDeviceDisconnectDone = true;
                synchronized (linkRequests) {
                // The head is read under the queue lock. A ConnectStatsTask with event code 3 is
                // queued for it before any decision is taken.
                LinkRequest request = linkRequests.peekFirst();
                if (request != null) {
                    ConnectStatsInfo connectEvent = new ConnectStatsInfo(peerAccessory.getDeviceType(),
                            ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType()), request.mFlags);
                    byte[] dvd = peerAccessory.getDeviceId();
                    BackgroundExecutor.execute(new ConnectStatsTask(connectEvent, 3, dvd));
                    // Process link request if set.
                    if (request.mConnectOption != null) {
                        BaseBundle extra = request.mConnectOption.getExtraData();
                        boolean isDisconnectLink = extra != null && extra.getBoolean("onet_disconnect_is_active", false);
                        if (isDisconnectLink) {
                            // Each dropped link clears its bit from the head's type. Example: head
                            // type 34 and a type-2 link dropping gives 34 & ~2 = 32, so the head
                            // stays with type 32; when the type-32 link then drops, 32 & ~32 = 0
                            // and the head is polled. disconnectLink sets the full mask in the
                            // first place.
                            int connectionType = request.mConnectOption.getConnectionType() & (~ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType()));
                            if (connectionType != 0) {
                                request.mConnectOption.setConnectionType(connectionType);
                                isDeviceDisconnectDone = false;
                            }
                            logging.ErrorLogger.logValue("onDisconnected connectionType ", connectionType, "LinkManager");
                        }
                    }
                }
                }
                ErrorLogger.logValue("onDisconnected isDeviceDisconnectDone ", isDeviceDisconnectDone, "LinkManager");
                if (isDeviceDisconnectDone) {
                    pollLinkRequestSynced();
                }
            } else {
                // update link info for passive endpoint
                ONetLinkManager manager = ONetLinkManager.this;
                AppUtils.logDebug("LinkManager", "ONET_TRACK, processPassiveEndpointDisconnectResult");
                if (peerAccessory.getDeviceId() == null) {
                    AppUtils.logError("LinkManager", "processPassiveEndpointDisconnectResult getDvd==null!");
                } else {
                    // A tablet resumes senseless advertising once a passive link is gone, matching
                    // the stopAdvertise in onConnected.
                    if (IoUtils.isTablet()) {
                        SenselessConnectionManager.getInstance().resumeAdvertise();
                    }
                    ONetInternalDevice interDv = DeviceManager.InstanceHolder.instance.findOnlineDeviceByDvd(peerAccessory.getDeviceId());
                    AppUtils.logDebug("LinkManager", "ONET_TRACK, interDv=" + interDv);
                    if (interDv != null) {
                        int connectionType = ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(),
                                peerAccessory.getUUIDType());
                        // safeRemoveP2pGroup acts only for type 2. It keeps the group while
                        // another device still holds a type-2 link or a discovered type-2 request
                        // is at the head.
                        manager.safeRemoveP2pGroup(connectionType, interDv, peerAccessory, true);
                        LinkInfo linkInfo = manager.linkInfoManager.findLinkInfoByBytes(interDv.getDvd(), connectionType);
                        if (linkInfo == null) {
                            interDv.setConnectType(connectionType);
                            AppUtils.logWarn("LinkManager", "ONET_TRACK, passive disconnect, linkInfo == null");
                        } else {
                            AppUtils.logInfo("LinkManager", "ONET_TRACK, passive disconnect, linkInfo != null");
                            // State 4 is set and the peer copied before removeConnectedLink, so
                            // the device carries a disconnected peer while its state is
                            // recomputed.
                            linkInfo.linkState = 4;
                            interDv.setConnectType(linkInfo.connectionType);
                            interDv.setPeer(linkInfo.toPeer());
                            manager.removeConnectedLink(interDv, linkInfo.connectionType);
                        }
                        AppUtils.logDebug("LinkManager",
                                logging.ErrorLogger.newBuilder("processPassiveDisconnectCallback  size ")
                                .append(manager.linkManagers.size()).toString());
                        for (Map.Entry<Integer, ILinkManager> entry : manager.linkManagers.entrySet()) {
                            if (entry.getKey() != null && entry.getValue() != null) {
                                int pid = entry.getKey();
                                logging.ErrorLogger.logValue("mLinkCallbackMap pid ", pid, "LinkManager");
                                // Client -1 is skipped here, unlike in the passive connect
                                // fan-out, and so are clients whose flag is missing or false.
                                if (pid == -1 || !Boolean.TRUE.equals(manager.callbackEnabled.get(pid))) {
                                    continue;
                                }
                                try {
                                    ONetDevice callbackDevice = interDv.convertToParent();
                                    callbackDevice.setConnectType(connectionType);
                                    manager.linkManagers.get(pid).onDeviceDisconnected(callbackDevice, new Bundle());
                                } catch (Exception exception) {
                                    ErrorLogger.logException(exception,
                                            logging.ErrorLogger.newBuilder("processPassiveDisconnectCallback: Exception="),
                                            "LinkManager");
                                }
                            } else {
                                AppUtils.logDebug("LinkManager", "processPassiveDisconnectCallback, key or value is null!");
                            }
                        }
                    }
                }
            }

            // Runs for both branches: the inner-scan types are recomputed from the online list
            // after the link was removed.
            ONetLinkManager.checkInnerScan(ONetLinkManager.this);

            // Only a device still listed online gets the P2P cleanup, since removeConnectedLink
            // may already have taken it offline. For an active result the group is removed here,
            // because the active branch did not do so itself.
            ONetInternalDevice interDv = DeviceManager.InstanceHolder.instance.findOnlineDeviceByDvd(peerAccessory.getDeviceId());
            if (interDv != null) {
                // disconnect p2p if active
                if (isActiveEndpoint) {
                    AppUtils.logDebug("LinkManager", "onDisconnected: remove go");
                    safeRemoveP2pGroup(ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType()), interDv, peerAccessory, true);
                }

                disconnectP2pWhenBtAbsent(peerAccessory);
            }

            // A tablet also resets the game mode to 0 for types 1 and 32, even when game mode is
            // not supported.
            int type = ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType());
            if ((type == 1 || type == 32)) {
                GameModeUtils gameModeUtils = GameModeUtils.Holder.INSTANCE;
                String dvdTag = HexUtils2.bytesToHex(peerAccessory.getDeviceId());
                if (dvdTag != null && !dvdTag.isEmpty()) {
                    if (IoUtils.isTablet()) {
                        AppUtils.logInfo("GameModeUtils", "tablet reset gameMode default");
                        gameModeUtils.gameMode = 0;
                    }
                    if (!gameModeUtils.isSupported()) {
                        AppUtils.logWarn("GameModeUtils", "unRegisterDeviceObserver: return");
                    } else {
                        gameModeUtils.observedDvds.remove(dvdTag);
                        GameModeClient.Companion.client.unregisterDeviceObserver(gameModeUtils.gameModeObserver,
                                Collections.singletonList(dvdTag));
                    }
                } else {
                    AppUtils.logWarn("GameModeUtils", "unRegisterDeviceObserver dvd is empty!");
                }
            }

            AppUtils.logInfo("LinkManager", "ONET_TRACK, AF init onDisconnected end");
        }

        /**
         * Forwards a dormancy change to every registered client, including -1, whose callback only
         * logs it. The device is found by id, or else by comparing the accessory address with each
         * known device's peer P2P and AP addresses. Without a link info for the derived type, the
         * found device is dropped and a placeholder device with an empty DeviceInfo and peer is
         * sent instead.
         */
        @Override
        public final void onDormant(PeerAccessory peerAccessory, boolean isPause2) {
            if (peerAccessory == null) {
                AppUtils.logError("LinkManager", "onDormant： peerAccessory == null!");
                return;
            }
            // Update linkinfo from peerAccessory
            ONetDevice interDv = null;
            DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
            // find device by dvd
            ONetDevice foundDv = deviceManager.findDeviceByDvd(peerAccessory.getDeviceId());
            // device not found, find device by p2pAddress
            if (foundDv == null && peerAccessory.getAddress() != null) {
                String address = peerAccessory.getAddress();
                if (address != null) {
                    AppUtils.logDebug("DeviceManager",
                            logging.ErrorLogger.newBuilder("addr:").append(DebugFormatter.formatString(address)).toString());
                    deviceManager.dumpDeviceMaps();
                    // Example: an address equal to a device's peer P2P IP, or to its AP IP,
                    // selects that device. The first match in the map's iteration order wins.
                    for (Map.Entry<String, ONetInternalDevice> me : deviceManager.onlineAndOfflineDeviceMap.entrySet()) {
                        ONetInternalDevice dv = me.getValue();
                        ONetPeer peer = dv.getPeer();
                        if (peer != null) {
                            AppUtils.logInfo("DeviceManager",
                                    logging.ErrorLogger.newBuilder("addr:").append(DebugFormatter.formatString(peer.getP2pIpAddress()))
                                    .toString());
                            if (address.equals(peer.getP2pIpAddress()) || address.equals(peer.getApIpAddress())) {
                                foundDv = dv;
                                break;
                            }
                        }
                    }
                } else {
                    AppUtils.logError("DeviceManager", "Invalid addr");
                }
            }

            if (foundDv == null) {
                AppUtils.logWarn("LinkManager", "Empty device");
            } else {
                int connectionType = ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType());
                // The peer placed on the device comes from the link info of the accessory's own
                // type, so clients see that link's addresses.
                LinkInfo linkInfo = linkInfoManager.findLinkInfoByBytes(foundDv.getDvd(), connectionType);
                if (linkInfo == null) {
                    AppUtils.logError("LinkManager", "Empty link info");
                } else {
                    foundDv.setPeer(linkInfo.toPeer());
                    interDv = foundDv;
                }
            }

            // Create mock device.
            if (interDv == null) {
                AppUtils.logError("LinkManager", "Create a default dv");
                interDv = new ONetInternalDevice<>(new DeviceInfo());
                interDv.setPeer(new ONetPeer());
            }

            // Dispatch call
            AppUtils.logDebug("LinkManager",
                    logging.ErrorLogger.newBuilder("AF onDormant, Current callback map size=")
                    .append(linkManagers.size()).toString());
            for (ILinkManager linkManager : linkManagers.values()) {
                try {
                    linkManager.onDormant(interDv, isPause2, new Bundle());
                } catch (RemoteException e) {
                    AppUtils.logError("LinkManager", "onDormant: RemoteException ");
                }
            }
        }
    }

    /**
     * Holder idiom: the singleton is built when InstanceHolder is first touched, and JVM class
     * initialization makes that happen once even across threads.
     * The instance is built on first access to this holder class, and JVM class initialisation
     * ensures it is built only once.
     */
    public static final class InstanceHolder {
        public static final ONetLinkManager INSTANCE = new ONetLinkManager();
    }

    /**
     * All three listeners are rebuilt by every registerCallback, so they hold the context and
     * callback of the latest registration only.
     */
    public AccessoryCallback accessoryCallback;
    public ConnectionCallback connectCallback;
    public CentralListener managerCallback;
    /**
     * Both maps are keyed by listener id. The fan-out in internalCallback never calls the entry
     * with id -1.
     * Both maps are keyed by clientId, the caller's process id. Key -2 is the senseless-connection
     * callback.
     * Keyed by client id, like linkManagers. An entry is put here together with its link manager,
     * as in disconnectSenselessConnection.
     * Keyed by the same client ids as linkManagers. A client gets disconnect callbacks only when
     * it has an entry here with TRUE.
     * Whether the callback registered by a pid should be notified
     */
    public final ConcurrentHashMap<Integer, Boolean> callbackEnabled = new ConcurrentHashMap<>();
    /**
     * Client id -> callback
     * Map of callback functions
     */
    // clientId (calling pid) -> link callback
    public final ConcurrentHashMap<Integer, ILinkManager> linkManagers = new ConcurrentHashMap<>();
    /**
     * An instance of LinkInfoManager to manage link information
     */
    public final LinkInfoManager linkInfoManager = new LinkInfoManager();
    /**
     * The head is the request in progress. Every access synchronizes on this list.
     * The head is the request in progress. Access is guarded by this list's own monitor.
     * The head of this queue is treated as the current request. uploadDeviceConnectResult reads it
     * while holding the queue's own lock.
     * The head of this queue is the request that the active connect and disconnect events
     * complete.
     * Both request lists are plain LinkedLists. Every access shown here synchronizes on
     * linkRequests, and its head is the request currently being served.
     * linkRequests and pendingLinkRequests are plain LinkedLists, unlike the concurrent maps
     * above.
     */
    public final LinkedList<LinkRequest> linkRequests = new LinkedList<>();
    /**
     * Requests set aside per client. processActiveEndpointLinkResult drops the first one that has
     * a dvd when a type-2 link to that dvd comes up. produceBt2p2pLinkRequest removes the first
     * one of a given client and reuses its callback.
     */
    public final LinkedList<LinkRequest> pendingLinkRequests = new LinkedList<>();
    /**
     * registerCallback adds this listener to the DBR link channel manager on phones. The contains
     * check there keeps it from being added twice.
     */
    public DbrCallback dbrCallback = new DbrCallback();
    /**
     * Request timeouts are posted to and removed from the main looper.
     * Bound to the main looper, so anything posted here runs on the main thread whatever thread
     * posts it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set up lazily by initConnectionMonitor or startQrCodeLink. clearPendingState,
     * removeP2pGroup, removePadGo and checkP2pConflict read it; all but the last need it to exist.
     */
    public WifiSetupManager connectionMonitor = null;
    /**
     * Written by the GO-message success callback in handleP2pByBtRequest. The passive branch of
     * onConnected consumes it and sets it back to null.
     */
    public P2pController connectionCallback = null;
    /**
     * Callback registered under client id -1 for requests raised inside this class. Connect,
     * disconnect and error events are relayed to every other registered client. Pair data is
     * answered with an empty array and pair type with 0, while dormancy and readiness are only
     * logged.
     */
    public ILinkManager internalCallback = new ILinkManager.Stub() {
        @Override
        public final void onDeviceConnected(ONetDevice device, Bundle bundle) {
            AppUtils.logDebug("LinkManager",
                    "internalCallback onDeviceConnected " + device + " call size " + ONetLinkManager.this.linkManagers.size());
            // The loop walks the live key set and skips -1. get may return null for a client
            // removed in the meantime; the catch logs the resulting exception, so the remaining
            // clients are still served.
            for (Integer id : ONetLinkManager.this.linkManagers.keySet()) {
                AppUtils.logDebug("LinkManager", "onMessageReceived id " + id);
                if (id.intValue() != -1) {
                    try {
                        ONetLinkManager.this.linkManagers.get(id).onDeviceConnected(device, bundle);
                    } catch (Exception e) {
                        ErrorLogger.logException(e, logging.ErrorLogger.newBuilder("onDeviceConnected  e "), "LinkManager");
                    }
                }
            }
        }

        @Override
        public final void onDeviceDisconnected(ONetDevice device, Bundle bundle) {
            AppUtils.logDebug("LinkManager", "track_senseless onDeviceDisconnected " + device);
            for (Integer id : ONetLinkManager.this.linkManagers.keySet()) {
                AppUtils.logDebug("LinkManager", "internalCallback id " + id);
                if (id.intValue() != -1) {
                    try {
                        ONetLinkManager.this.linkManagers.get(id).onDeviceDisconnected(device, bundle);
                    } catch (Exception e) {
                        ErrorLogger.logException(e, logging.ErrorLogger.newBuilder("onDeviceDisconnected  e "), "LinkManager");
                    }
                }
            }
        }

        @Override
        public final void onError(ONetDevice device, int errorCode, Bundle bundle) {
            AppUtils.logDebug("LinkManager", "internalCallback onError " + errorCode + " ;device " + device);
            for (Integer id : ONetLinkManager.this.linkManagers.keySet()) {
                AppUtils.logDebug("LinkManager", "onError internalCallback id " + id);
                if (id.intValue() != -1) {
                    try {
                        ONetLinkManager.this.linkManagers.get(id).onError(device, errorCode, bundle);
                    } catch (Exception e) {
                        ErrorLogger.logException(e, logging.ErrorLogger.newBuilder("onError  e "), "LinkManager");
                    }
                }
            }
        }

        // Dormancy is not relayed, so client -1 passes on connect, disconnect and error events
        // only.
        @Override
        public final void onDormant(ONetDevice device, boolean dormant, Bundle bundle) {
            AppUtils.logDebug("LinkManager", "internalCallback onDormant");
        }

        @Override
        public final void onLinkManagerReady() {
            AppUtils.logDebug("LinkManager", "internalCallback onLinkManagerReady");
        }

        @Override
        public final byte[] onPairData(int pairType, int dataType, Bundle bundle) {
            AppUtils.logDebug("LinkManager", "internalCallback onPairData");
            return new byte[0];
        }

        @Override
        public final int onPairTypeReceived(ONetDevice device, int pairType) {
            AppUtils.logDebug("LinkManager", "internalCallback onPairTypeReceived");
            return 0;
        }
    };
    /**
     * Fails the head request when it outlives its timeout. startPairWithDiscoveredDevice posts it
     * 15000 ms ahead on mainHandler, and removeRequestTimeout, called on every poll, cancels it.
     */
    public final Runnable requestTimeoutRunnable;

    /**
     * Registering with SessionManager is what lets update release a client's links when its
     * process goes away. The timeout runnable is built here because it needs this instance.
     */
    public ONetLinkManager() {
        Observable observable = SessionManager.getInstance();
        AppUtils.logVerbose("SessionManager", "registerObserver() observer=" + this);
        observable.addObserver(this);
        requestTimeoutRunnable = new Runnable() {
            @Override
            public final void run() {
                ONetLinkManager manager = ONetLinkManager.this;
                AppUtils.logDebug("LinkManager", "ONET_TRACK, processLinkInThread, handleRequestTimeout");
                // Runs on the main thread and takes the queue lock there. The nested
                // pollLinkRequestSynced re-enters the same monitor.
                synchronized (manager.linkRequests) {
                    if (manager.linkRequests.isEmpty()) {
                        AppUtils.logWarn("LinkManager", "handleRequestTimeout: Empty link request");
                    } else {
                        LinkRequest linkRequest = manager.linkRequests.peekFirst();
                        if (linkRequest == null) {
                            AppUtils.logWarn("LinkManager", "handleRequestTimeout: linkRequest is null");
                        } else {
                            AppUtils.logDebug("LinkManager",
                                    "ONET_TRACK, polling linkRequest:" + linkRequest + "duration="
                                    + (int) ((System.currentTimeMillis() - linkRequest.mStartProcessingTime) / 1000L));
                            // The head's link info for its type is removed first, so the device
                            // state that goes with the error already reflects the lost link.
                            manager.resetLinkState(linkRequest);
                            ILinkManager callback = linkRequest.mConnectCallback;
                            // A cancelled request still gets its stats and error upload, but no
                            // client callback is passed on.
                            if (linkRequest.isCancelled()) {
                                AppUtils.logDebug("LinkManager", "handleRequestTimeout() LinkReq.isCancelled, callback=null");
                                callback = null;
                            }
                            ONetInternalDevice device = linkRequest.mDevice;
                            // fullConnectDeviceWithOaf sets stage 2 when pairing starts, so a
                            // timeout during pairing reports failId -8 with error code -8002 and
                            // stage 7. The -8 failId also keeps notifyErrorOccurred from
                            // forwarding the error to the peer for bt2p2p requests.
                            int stage = linkRequest.mStage;
                            // Stages 1..5 map to -8001..-8005, any other stage to -8
                            manager.notifyErrorOccurred(device, callback, -8,
                                    stage != 1 ? stage != 2 ? stage != 3 ? stage != 4 ? stage != 5 ? -8 : -8005 : -8004 : -8003 : -8002
                                    : -8001, 7);
                            // Polling comes before the group removal. safeRemoveP2pGroup checks
                            // the new head and keeps the group when the next request is a
                            // discovered type-2 connect.
                            manager.pollLinkRequestSynced();
                            manager.safeRemoveP2pGroup(linkRequest.mConnectOption.getConnectionType(), linkRequest.mDevice, null, true);
                        }
                    }
                }
            }
        };
    }

    /**
     * Completion path for a connect confirmed outside the accessory callbacks; its logs name the
     * QR code. It stores a type-2 link in state 2, with linkMode as client id and linkType as
     * channel type. The P2P address comes from the option's remote IP, else from the device peer's
     * P2P IP, else a fixed default. Only for linkType 1 is the caller notified, a state-change
     * event published and the head polled.
     */
    public static void handleConnectedResult(ONetLinkManager manager, ONetInternalDevice device, DirectConnectOption option,
            int linkType, int linkMode, Context context, ILinkManager callback) {
        DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
        deviceManager.moveToOnlineList(device);
        // createLinkInfo stores the entry in state 1. It is raised to 2 straight away because the
        // link already exists.
        LinkInfo linkInfo = manager.createLinkInfo(HexUtils2.hexToBytes(option.getDvd()), 2, linkType, null);
        linkInfo.linkState = 2;
        linkInfo.addClient(linkMode);
        if (TextUtils.isEmpty(option.getRemoteIp())) {
            if (device.getPeer() != null) {
                AppUtils.logDebug("LinkManager",
                        logging.ErrorLogger.newBuilder("handleConnectedResult getP2pIpAddress ")
                        .append(device.getPeer().getP2pIpAddress()).toString());
                String p2pIpAddress = device.getPeer().getP2pIpAddress();
                linkInfo.networkInfo.p2pIpAddress = p2pIpAddress;
            } else {
                AppUtils.logDebug("LinkManager", "handleConnectedResult setP2pIpAddress");
                linkInfo.networkInfo.p2pIpAddress = "192.168.137.1";
            }
        } else {
            String remoteIp = option.getRemoteIp();
            linkInfo.networkInfo.p2pIpAddress = remoteIp;
        }
        AppUtils.logDebug("LinkManager", "handleConnectedResult linkInfoPhysical " + linkInfo);
        String name = option.getName();
        linkInfo.networkInfo.remotePeerName = name;
        // linkMode 1 is set on the link info before the peer is rebuilt from it.
        linkInfo.linkMode = 1;
        // The peer is rebuilt only after IP, name and linkMode are set, so the new peer
        // carries those values.
        device.setPeer(linkInfo.toPeer());
        manager.updateDeviceConnectionState2(device);
        // For any other linkType the head stays queued, and nothing is reported from here.
        if (linkType == 1) {
            manager.notifyDeviceConnected(device.convertToParent(), callback);
            // The event carries the current state as both old and new value, after
            // updateDeviceConnectionState2 set it.
            deviceManager.notifyConnectStateChanged2(new ConnectStateChangeEvent(device.getCurrentState(), device.getCurrentState(), device));
            manager.pollLinkRequestSynced();
            AppUtils.logDebug("LinkManager", "QrCode onConnected  pollLinkRequestLocked linkInfoPhysical" + linkInfo.toString());
        }
    }

    /**
     * Counterpart of handleConnectedResult. The device entry is removed from the device map by
     * tag, the type-2 link is removed and marked 4, and the caller hears onDeviceDisconnected.
     */
    public static void handleDisconnected(ONetLinkManager manager, ONetInternalDevice device, ILinkManager callback) {
        try {
            DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
            AppUtils.logDebug("DeviceManager", "removeFromOnlineList" + device);
            deviceManager.onlineAndOfflineDeviceMap.remove(device.getTag());
            LinkInfo linkInfo = manager.removeLinkInfoByType(device.getDvd(), 2);
            if (linkInfo != null) {
                linkInfo.linkState = 4;
                device.setPeer(linkInfo.toPeer());
            }
            // A null callback or a throwing client lands in the catch, which logs it.
            callback.onDeviceDisconnected(device.convertToParent(), new Bundle());
            AppUtils.logDebug("LinkManager", "ONET_TRACK onDeviceDisconnected ConnectType" + device.getConnectType());
        } catch (Exception e) {
            AppUtils.logError("LinkManager", "onDisconnected: RemoteException ");
        }
        AppUtils.logDebug("LinkManager", "QrCode onDisconnected  pollLinkRequestLocked");
        // This sits outside the try, so the head is polled even when the callback fails.
        manager.pollLinkRequestSynced();
    }

    /**
     * Decides under the queue lock whether an incoming link completes the head request. On a
     * match, the head's device (or the DeviceManager device with the same tag) is refreshed from
     * the accessory, moved online and finished by processConnectCallback2, and the account
     * observer is registered for non-senseless callers. Returns false for a missing id, an empty
     * head or a non-matching one, and onConnected then takes the passive branch. The caller still
     * has to poll the head.
     */
    public static boolean processActiveEndpointLinkResult(ONetLinkManager manager, PeerAccessory accessory) {
        AppUtils.logDebug("LinkManager", "ONET_TRACK, processActiveEndpointLinkResult");
        if (accessory != null && accessory.getDeviceId() != null) {
            synchronized (manager.linkRequests) {
                if (manager.isActiveEndpoint(accessory, true)) {
                    LinkRequest linkRequest = manager.linkRequests.peekFirst();
                    if (linkRequest != null) {
                        // On a tablet the link info is created here from the accessory, because
                        // processConnectCallback2 expects an entry for this id and type.
                        if (IoUtils.isTablet()) {
                            manager.addConnectedLink(accessory);
                        }
                        ONetInternalDevice internalDevice = linkRequest.mDevice;
                        DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
                        // The device known under the same tag is preferred over the request's own
                        // copy, so the updates below land on the object other components hold.
                        ONetInternalDevice onlineDevice = deviceManager.findDeviceByTag(internalDevice.getTag());
                        if (onlineDevice != null) {
                            internalDevice = onlineDevice;
                        }
                        AppUtils.logDebug("LinkManager",
                                "processActiveEndpointConnectResult: interDv.getDeviceType=" + internalDevice.getDeviceType()
                                + ", accessory.getDeviceType=" + accessory.getDeviceType());
                        if (internalDevice.getDeviceType() != 10 || accessory.getDeviceType() != 8) {
                            internalDevice.setDeviceType(accessory.getDeviceType());
                        }
                        internalDevice.setPeerDeviceName(accessory.getName());
                        if (SenselessConnectionManager.getInstance().isSenselessConnection(internalDevice)) {
                            internalDevice.setSameAccountFlag(1);
                        }
                        AppUtils.logDebug("LinkManager", "moveToOnlineList:" + internalDevice);
                        deviceManager.moveToOnlineList(internalDevice);
                        manager.processConnectCallback2(linkRequest, accessory);
                        // Called for its side effect: non-senseless callers get a reachable
                        // observer for the device.
                        manager.isManualLinkedAccountMatch(internalDevice, linkRequest.mConnectCallback);
                        // Example: a phone getting a type-2 link to device A removes a pending
                        // request whose device id is A from pendingLinkRequests.
                        if (2 == ONetConnectOption.convertToConnectionType(accessory.getTransportType(),
                                accessory.getUUIDType()) && !IoUtils.isTablet() && accessory.getDeviceId() != null) {
                            AppUtils.logDebug("LinkManager", "mLinkReqBaseConn ");
                            // Only the first pending request that has a dvd is compared
                            for (LinkRequest pendingRequest : manager.pendingLinkRequests) {
                                AppUtils.logDebug("LinkManager", "mLinkReqBaseConn item " + pendingRequest);
                                if (pendingRequest.mDevice.getDvd() == null) {
                                    continue;
                                }
                                String requestDvd = HexUtils2.bytesToHex(pendingRequest.mDevice.getDvd());
                                String accessoryDvd = HexUtils2.bytesToHex(accessory.getDeviceId());
                                AppUtils.logDebug("LinkManager",
                                        "mLinkReqBaseConn item Dvd:" + DebugFormatter.maskString(requestDvd) + "  ;accDvd  "
                                        + DebugFormatter.maskString(accessoryDvd));
                                if (TextUtils.equals(requestDvd, accessoryDvd)) {
                                    manager.pendingLinkRequests.remove(pendingRequest);
                                }
                                break;
                            }
                        }
                        return true;
                    }
                    AppUtils.logError("LinkManager", "processActiveEndpointConnectResult: currentLinkReq is null!");
                }
            }
        } else {
            AppUtils.logError("LinkManager", "processActiveEndpointConnectResult invalid device!");
        }
        return false;
    }

    /**
     * Decides which device types inner scanning looks for, then starts or stops it; tablets only
     * log. Both flags start true. Any online type-6 device clears the type-6 flag, any online
     * type-10 device clears the type-10 flag, and devices holding a type-2 link can clear the
     * other flag as well. Scanning starts when a flag is set and stops when both are clear. When
     * it continues, the central manager is also initialised with an InnerScanCallback.
     */
    public static void checkInnerScan(ONetLinkManager manager) {
        if (IoUtils.isTablet()) {
            AppUtils.logDebug("LinkManager", "checkInnerScan: tablet, ignore");
        } else {
            List<ONetInternalDevice> devices = DeviceManager.InstanceHolder.instance.getOnlineDeviceList();
            Boolean scanPc = Boolean.TRUE;
            Boolean scanPad = scanPc;
            // Device type 6 is a PC, 10 is a pad
            for (int index = 0; index < devices.size(); index++) {
                ONetInternalDevice device = devices.get(index);
                // Example: an online type-6 device with a type-2 link and no BT insecure MAC
                // clears both flags, so scanning stops. An online type-10 device with a type-2
                // link but no type-32 link also clears both. A type-10 device with both links
                // clears only the type-10 flag, so type 6 is still scanned.
                if (manager.linkInfoManager.isLinkConnected(device.getDvd(), 2)) {
                    if (device.getDeviceType() == 6) {
                        DeviceInfo deviceInfo = (DeviceInfo) device.getDeviceInfo();
                        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getBtInsecureMac())) {
                            AppUtils.logDebug("LinkManager", "checkInnerScan: old pc p2p, scanPad = false");
                            scanPad = Boolean.FALSE;
                        }
                    } else if (device.getDeviceType() == 10 && !manager.linkInfoManager.isLinkConnected(device.getDvd(), 32)) {
                        AppUtils.logDebug("LinkManager", "checkInnerScan: old pad p2p, scanPc = false");
                        scanPc = Boolean.FALSE;
                    }
                }
                if (device.getDeviceType() == 6) {
                    scanPc = Boolean.FALSE;
                } else if (device.getDeviceType() == 10) {
                    scanPad = Boolean.FALSE;
                }
            }
            AppUtils.logDebug("LinkManager", "checkInnerScan: isScanPC = " + scanPc + " ,isScanPad = " + scanPad);
            AppUtils.logInfo("LinkManager", "processInnerScan isScanPC " + scanPc + "  ;isScanPad " + scanPad);
            // A fresh map, keyed by device type, is handed to the scan manager on each call.
            ConcurrentHashMap<Integer, Boolean> scanTypes = new ConcurrentHashMap<>();
            scanTypes.put(6, scanPc);
            scanTypes.put(10, scanPad);
            ONetScanManager.getInstance().setInnerScanTypes(scanTypes);
            if (scanPc || scanPad) {
                ONetScanManager.getInstance().startInnerScan();
            }
            // With both flags clear the scan stops. Otherwise startInnerScan has already been
            // called, and the central manager is initialised for it.
            if (!scanPc && !scanPad) {
                ONetScanManager.getInstance().stopInnerScan();
            } else {
                ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
                AppUtils.logDebug("AccessoryManager", "startCentralInnerScan");
                try {
                    CentralManager.getInstance().initAsync(AppContext.getContext(), new InnerScanCallback(accessoryManager));
                } catch (SdkUnsupportedException e) {
                    logging.ErrorLogger.logException(e,
                            logging.ErrorLogger.newBuilder("startCentralInnerScan: Init Central manager exception, e="),
                            "AccessoryManager");
                }
            }
        }
    }

    /**
     * Counterpart of processActiveEndpointLinkResult for links going down. isActiveEndpoint is
     * called with false, which also accepts a head flagged to disconnect all links, whatever the
     * device and type. On a match processDisconnectCallback2 runs under the lock and true is
     * returned; the caller decides whether to poll.
     */
    public static boolean processActiveEndpointDisconnectResult(ONetLinkManager manager, PeerAccessory accessory) {
        AppUtils.logDebug("LinkManager", "ONET_TRACK, processActiveEndpointDisconnectResult");
        boolean handled = false;
        if (accessory != null && accessory.getDeviceId() != null) {
            synchronized (manager.linkRequests) {
                if (manager.isActiveEndpoint(accessory, false)) {
                    LinkRequest linkRequest = manager.linkRequests.peekFirst();
                    if (linkRequest == null) {
                        AppUtils.logWarn("LinkManager", "processActiveEndpointDisconnectResult: linkRequest is null!");
                    } else {
                        if (IoUtils.isTablet()) {
                            SenselessConnectionManager.getInstance().resumeAdvertise();
                        }
                        // processDisconnectCallback2 returns without effect unless the head has
                        // request type 1.
                        manager.processDisconnectCallback2(linkRequest, accessory);
                        handled = true;
                    }
                }
            }
        } else {
            AppUtils.logError("LinkManager", "processActiveEndpointDisconnectResult invalid device!");
        }
        return handled;
    }

    /**
     * Passes pairType on as notifyConnected's client id, which is added to the link. The link info
     * is only looked up here; PairListener and LanCacheIpListener create it before they call this.
     */
    public static void handleWifiApSuccessPaired(ONetLinkManager manager, Context context, ONetInternalDevice device,
            DeviceInfo info, int pairType, int connectionType, int channelType, ILinkManager callback) {
        AppUtils.logDebug("LinkManager",
                "onPairSuccess, handleWifiApSuccessPaired, channelType=" + channelType + ", connectionType=" + connectionType);
        manager.notifyConnected(context, device, info, pairType, connectionType, channelType,
                manager.linkInfoManager.findLinkInfoByBytes(device.getDvd(), connectionType), callback);
    }

    /**
     * Finishes a P2P pairing. The pair info is persisted for later direct connects, the SSID is
     * put on the link info, the P2P pair state is set, and notifyConnected completes the connect.
     * Persisting is skipped when the SSID, tag or device id is empty, but the connect still goes
     * on.
     */
    public static void handleWifiP2pSuccessPaired(ONetLinkManager manager, Context context, ONetInternalDevice device,
            DeviceInfo info, String ssid, int pairType, int connectionType, int channelType, ILinkManager callback) {
        AppUtils.logDebug("LinkManager",
                "onPairSuccess,handleWifiP2pSuccessPaired, channelType=" + channelType + ", connectionType=" + connectionType);
        int pairedType = info.getPairedType();
        AppUtils.logDebug("LinkManager",
                logging.ErrorLogger.newBuilder("updatePairInfo:ssid=").append(DebugFormatter.maskString(ssid))
                .append(",pairedType=").append(pairedType).toString());
        if (ssid != null && !ssid.isEmpty() && !TextUtils.isEmpty(info.getTag()) && info.getDeviceId() != null
                && info.getDeviceId().length != 0) {
            PairInfo pairInfo = new PairInfo(ssid, info.getTag(), info.getDeviceId());
            AppUtils.logDebug("LinkManager", "addPairInfo");
            String deviceIdHex = pairInfo.getDeviceIdHex();
            if (deviceIdHex != null) {
                // Key format is "PairInfo_" plus the hex id. processConnectRequest reads the same
                // key to choose a direct connect, and removePairInfo deletes it.
                String key = "PairInfo_" + deviceIdHex;
                AppUtils.logVerbose("LinkManager", "savePairInfo");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    ObjectOutputStream objectStream = new ObjectOutputStream(stream);
                    objectStream.writeObject(pairInfo);
                    // Flag 0 is Base64.DEFAULT. processConnectRequest decodes with the same flag
                    // before deserialising the PairInfo.
                    String encoded = new String(Base64.encode(stream.toByteArray(), 0), StandardCharsets.UTF_8);
                    PermissionPreferences.getSharedPreferences(context).edit().putString(key, encoded).apply();
                    objectStream.close();
                } catch (IOException e) {
                    AppUtils.logError("LinkManager", "savePairInfo: IOException=" + e.getLocalizedMessage());
                } finally {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        AppUtils.logError("LinkManager",
                                logging.ErrorLogger.newBuilder("savePairInfo finally: IOException=")
                                .append(e.getLocalizedMessage()).toString());
                    }
                }
            }
        } else {
            AppUtils.logError("LinkManager", "sd/tg/dvd is empty!");
        }
        // May be null when no link of this type was created. The SSID is then not recorded, and
        // notifyConnected reports an invalid link on a physical channel.
        LinkInfo linkInfo = manager.linkInfoManager.findLinkInfoByBytes(device.getDvd(), connectionType);
        if (linkInfo != null && !TextUtils.isEmpty(ssid)) {
            linkInfo.networkInfo.ssid = ssid;
        }
        AppUtils.logDebug("LinkManager", "onPairSuccess,handleWifiP2pSuccessPaired, linkInfo=" + linkInfo);
        // The pair state is set before notifyConnected, so the connect path already sees it.
        P2pPairState.setPaired(true);
        manager.notifyConnected(context, device, info, pairType, connectionType, channelType, linkInfo, callback);
    }

    /**
     * Drops the stored pair info, so the next type-2 connect to the device goes through full
     * pairing instead of the direct path. A null id only logs.
     */
    public static void removePairInfo(ONetLinkManager manager, Context context, byte[] dvd) {
        if (dvd == null) {
            AppUtils.logDebug("LinkManager", "removePairInfo: dvd==null");
        } else {
            String key = logging.ErrorLogger.newBuilder("PairInfo_").append(HexUtils2.bytesToHex(dvd)).toString();
            PermissionPreferences.getSharedPreferences(context).edit().remove(key).apply();
        }
    }

    /**
     * Retries a failed direct or LAN path as a full pairing. A non-artificial device is used as it
     * is; an artificial one is replaced by the nearby device found by hex id and tag. Pairing is
     * senseless when the DeviceInfo's advertise type is 20. Returns whether pairing started; on
     * false the callers report their own error and poll.
     */
    public static boolean startPairWithDiscoveredDevice(ONetLinkManager manager, Context context, DeviceInfo info,
            ONetInternalDevice device, int connectType, int connectionType, int background, ILinkManager callback) {
        DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
        ONetInternalDevice discoveredDevice;
        if (device == null) {
            AppUtils.logWarn("DeviceManager", "dv is null");
            discoveredDevice = null;
        } else if (device.getCreationType() != 1) {
            AppUtils.logDebug("DeviceManager", "dv is not artificial");
            discoveredDevice = device;
        } else {
            discoveredDevice = deviceManager.findDeviceFromNearby(HexUtils2.bytesToHex(device.getDvd()), device.getTag());
        }
        boolean started = false;
        if (discoveredDevice == null) {
            AppUtils.logError("LinkManager", "find discoveredDv failed");
        } else {
            // Argument roles shift here: connectType becomes fullConnectDeviceWithOaf's key type,
            // which the shown callers fill with a client id, and background becomes its channel
            // type.
            started = manager.fullConnectDeviceWithOaf(context, discoveredDevice, connectType, connectionType, background,
                    info != null && info.getAdvertiseType() == 20, callback);
            if (started) {
                AppUtils.logDebug("LinkManager", "resetRequestTimeout and postDelayed");
                manager.removeRequestTimeout();
                // Any pending timeout is removed first, so at most one is queued and the 15000 ms
                // count restarts from this retry.
                manager.mainHandler.postDelayed(manager.requestTimeoutRunnable, 15000L);
            }
        }
        return started;
    }




  /**
   * Serves the head of the queue while holding the queue lock throughout. An empty queue is polled
   * anyway, which clears the artificial device map. A discovered head whose client has no
   * registered callback is dropped without any report. Otherwise the head is time-stamped and
   * dispatched to handleP2pByBtRequest, processConnectRequest or doDisconnect, and polled when the
   * handler reports it done. Returns true when a head was dispatched.
   */
  public static boolean processLinkRequest(ONetLinkManager manager) {
    AppUtils.logDebug(TAG, "ONET_TRACK, processLinkRequest");
    synchronized (manager.linkRequests) {
      boolean empty = manager.linkRequests.isEmpty();
      boolean processed = false;
      if (empty) {
        manager.pollLinkRequestSynced();
        AppUtils.logWarn(TAG, "Empty link request");
      } else {
        LinkRequest linkRequest = manager.linkRequests.peekFirst();
        if (linkRequest == null) {
          AppUtils.logWarn(TAG, "linkRequest invalid");
        } else {
          int clientId = linkRequest.mClientId;
          // Only discovered requests need a live client callback. Internal ids -1 and -2 pass this
          // check only when an entry was registered for them.
          if (manager.linkManagers.get(clientId) == null && linkRequest.isDiscovered()) {
            manager.pollLinkRequestSynced();
            AppUtils.logWarn(TAG, "clientId not found");
          } else {
            // The wall-clock start time is read by the timeout runnable and
            // handleP2pFailBeforeTimeout to log how long the request ran.
            linkRequest.mStartProcessingTime = System.currentTimeMillis();
            AppUtils.logDebug(TAG,
                "ONET_TRACK, start processing;timeStart=" + System.currentTimeMillis());
            int connectionType = linkRequest.mConnectOption.getConnectionType();
            ONetDevice device = linkRequest.mDevice;
            byte[] dvd = device.getDvd();
            boolean isProcessDone;
            if (linkRequest.isDiscovered()) {
              // Example: a type-2 request for a device that already has a type-32 link, and whose
              // bundle holds neither MAC nor SSID pairing data, is routed to handleP2pByBtRequest.
              // With such data it goes to processConnectRequest and its QR paths.
              if (linkRequest.mConnectOption.getConnectionType() == 2
                  && manager.linkInfoManager.isLinkConnected(device.getDvd(), 32)
                  && !manager.isP2pPairingWithMac(device)
                  && !manager.isP2pPairingWithSsid(device)) {
                isProcessDone = manager.handleP2pByBtRequest(linkRequest);
              } else {
                isProcessDone = manager.processConnectRequest(linkRequest, dvd, connectionType);
              }
            } else {
              // Non-discovered requests are handled as disconnects for the request's client id.
              isProcessDone = manager.doDisconnect(linkRequest, clientId, dvd, connectionType);
            }
            AppUtils.logDebug(TAG, "isProcessDone : " + isProcessDone);
            // A false result leaves the head queued, and its completion callback or the timeout
            // polls it later.
            if (isProcessDone) {
              manager.pollLinkRequestSynced();
            }
            processed = true;
          }
        }
      }
      return processed;
    }
  }

  /**
   * Fails the head early when P2P setup failed before the timeout fired. It resets the head's
   * link, reports -29 with stage 55 (with no callback if the request was cancelled) and polls. An
   * empty queue or a null head returns before the poll, so nothing is removed then. Unlike the
   * timeout runnable, it does not remove the P2P group.
   */
  public final void handleP2pFailBeforeTimeout() {
    AppUtils.logDebug(TAG, "ONET_TRACK, processLinkInThread, handleP2pFailEventBeforeTimeout");
    synchronized (linkRequests) {
      if (linkRequests.isEmpty()) {
        AppUtils.logWarn(TAG, "handleP2pFailEventBeforeTimeout: Empty link request");
        return;
      }

      LinkRequest linkRequest = linkRequests.peekFirst();
      if (linkRequest == null) {
        AppUtils.logWarn(TAG, "handleP2pFailEventBeforeTimeout: linkRequest is null");
        return;
      }
      int duration =
          (int) ((System.currentTimeMillis() - linkRequest.mStartProcessingTime) / 1000);
      AppUtils.logDebug(TAG,
          "ONET_TRACK, polling linkRequest:" + linkRequest + "duration="
              + duration);
      resetLinkState(linkRequest);

      ILinkManager linkCallback = linkRequest.mConnectCallback;
      if (linkRequest.isCancelled()) {
        AppUtils.logDebug(TAG, "handleP2pFailEventBeforeTimeout() LinkReq.isCancelled,"
            + " callback=null");
        linkCallback = null;
      }
      reportConnectError(linkRequest.mDevice,
          linkCallback,
          -29,
          55);
    }
    // Polled outside the first synchronized block through pollLinkRequestSynced, which takes the
    // lock itself.
    pollLinkRequestSynced();
  }

  /**
   * A non-positive type returns a new empty list. Otherwise the list built by linkInfoManager for
   * that type and the extra types is returned.
   */
  public final List<String> getOnlineDvdsByConnectionType(int connectionType, int... others) {
    if (connectionType <= 0) {
      AppUtils.logDebug(TAG, "connectionType must > 0. return empty list");
      return new ArrayList<>();
    }
    CopyOnWriteArrayList<String> dvds = linkInfoManager.getOnlineDvdListByConnectionType(connectionType, others);
    AppUtils.logDebug(TAG,
        "getOnlineDvdsByConnectionType online dvd size: " + dvds.size());
    return dvds;
  }

  /**
   * True only for a device of type 10 whose hex id maps to TRUE in Utils.btDeviceMap and whose
   * connected mask has the type-2 bit but neither the type-32 nor the type-1 bit. Example: mask 2
   * gives true, mask 34 or 3 gives false, and a device of any other type gives false.
   */
  public final boolean shouldFreeP2pConnection(byte[] deviceId, int deviceType) {
    int connectedType = linkInfoManager.getConnectedType(deviceId);
    String dvdStr = HexUtils2.bytesToHex(deviceId);
    AppUtils.logDebug("Utils", "isVersion13_1Pad, mBtDeviceMap=" + Utils.btDeviceMap
        + ", dvdStr=" + dvdStr);
    boolean version13_1Pad =
        Boolean.TRUE.equals(Utils.btDeviceMap.getOrDefault(dvdStr, Boolean.FALSE))
            && deviceType == 10;
    AppUtils.logDebug("LinkManager", "freeP2PConnection, deviceId="
        + HexUtils2.bytesToHex(deviceId) + ", connectedType=" + connectedType
        + ", version13_1Pad=" + version13_1Pad);
    if (!version13_1Pad) {
      AppUtils.logDebug("LinkManager", "freeP2PConnection, not 13_1 pad, return");
      return false;
    }

    boolean hasBt =
        (connectedType & 0x20) == 32
            || (connectedType & 1) == 1;
    boolean hasWifiP2p = (connectedType & 2) == 2;
    AppUtils.logDebug("LinkManager",
        "freeP2PConnection, hasBtConnection=" + hasBt
            + ", hasP2PConnection=" + hasWifiP2p);
    return !hasBt && hasWifiP2p;
  }

  /**
   * Starts a full pairing through the accessory framework and returns whether the asynchronous
   * init began; the outcome arrives at PairListener. It ends with false for a null callback, for a
   * type-32 request while an online device of the same device type exists, or for a device without
   * a tagged DeviceInfo. The last two cases also report an error.
   */
  public final boolean fullConnectDeviceWithOaf(Context context, ONetInternalDevice device,
      int keyType, int connectionType, int channelType, boolean senseless,
      ILinkManager linkCallback) {
    boolean pairStarted = false;
    if (linkCallback == null) {
      AppUtils.logWarn(TAG, "linkCallback == null");
      return false;
    }
    PairSetting.Builder builder = new PairSetting.Builder();
    ErrorLogger.logValue("senseless ", senseless, TAG);
    // Connect mode 4 marks senseless pairing and 3 manual pairing for ConnectStats;
    // directConnectWithOaf uses 1.
    if (senseless) {
      ConnectStats.setConnectMode(4);
    } else {
      ConnectStats.setConnectMode(3);
    }
    // Type 32 allows one online device per device type. Example: with a type-6 device online,
    // pairing another type-6 device is refused with -22 and stage 49, while a type-10 device may
    // still pair.
    if (connectionType == 32) {
      List<ONetInternalDevice> connectedDevices =
          DeviceManager.InstanceHolder.instance.getOnlineDeviceList();
      if (connectedDevices != null) {
        for (int i = 0; i < connectedDevices.size(); i++) {
          AppUtils.logWarn(TAG, "devices[i].deviceType ."
              + connectedDevices.get(i).getDeviceType() + " ;deviceType  "
              + device.getDeviceType());
          if (connectedDevices.get(i).getDeviceType() == device.getDeviceType()) {
            AppUtils.logWarn(TAG,
                "fullConnectDeviceWithOaf has connected a same type device! Don't do connect");
            reportConnectError(device, linkCallback, -22, 49);
            return false;
          }
        }
      }
      AppUtils.logDebug(TAG, "fullConnectDeviceWithOaf  KeyType 16");
      builder.setKeyType(16);
    }
    // Type 2 pairing asks for group-owner intent 1. Other types keep the builder's defaults, apart
    // from the key type 16 set for type 32.
    if (connectionType == 2) {
      builder.setGoIntent((byte) 1);
    }
    PairSetting setting = builder.build();
    DeviceInfo deviceInfo = (DeviceInfo) device.getDeviceInfo();
    AppUtils.logDebug(TAG, "ONET_TRACK, enter startPair...AF version="
        + Config.getSdkVersionCode() + ", dvInfo=" + deviceInfo);
    // The head is marked stage 2 before the DeviceInfo check, so a timeout after this point
    // reports the pairing stage.
    ONetLinkManager instance = InstanceHolder.INSTANCE;
    if (instance.getCurrentLinkRequest() != null) {
      // Mark the current request as pairing
      instance.getCurrentLinkRequest().mStage = 2;
    }
    boolean isDvInfoValid;
    if (deviceInfo == null) {
      AppUtils.logDebug(TAG, "isDvInfoValid: dvInfo==null");
      isDvInfoValid = false;
    } else {
      isDvInfoValid = !TextUtils.isEmpty(deviceInfo.getTag());
      ErrorLogger.logValue("isDvInfoValid: isValid=", isDvInfoValid, TAG);
    }
    if (!isDvInfoValid) {
      reportConnectError(device, linkCallback, -14, 8);
      return false;
    }
    ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
    // The key type is a client id when it comes from processConnectRequest or
    // startPairWithDiscoveredDevice. PairListener keeps it as pairOption and later adds it to the
    // link as its client.
    PairListener pairListener = new PairListener(context, device, keyType, connectionType,
        channelType, linkCallback);
    // initAsync fails here only with SdkUnsupportedException. Then false is returned without an
    // error report, and processConnectRequest treats the request as finished.
    try {
      CentralManager.getInstance().initAsync(context,
          new PairSettingCallback(accessoryManager, setting, deviceInfo, pairListener, context));
      pairStarted = true;
    } catch (SdkUnsupportedException e) {
      logging.ErrorLogger.logException(e, new StringBuilder("initAsync: Init AF exception, e="),
          "AccessoryManager");
    }
    return pairStarted;
  }

  /**
   * The accessory's id wins when non-empty; an empty or missing one falls back to the device's
   * dvd. Example: an accessory with a zero-length id and a device with an 8-byte dvd yields the
   * dvd, and both empty yields null.
   */
  public final byte[] resolveDvd(PeerAccessory sa, ONetInternalDevice interDv) {
    byte[] dvd = null;
    if (sa != null) {
      dvd = sa.getDeviceId();
      AppUtils.logInfo(TAG, "getDvd, dvd from accessory");
    }
    if ((dvd == null || dvd.length == 0) && interDv != null) {
      dvd = interDv.getDvd();
      AppUtils.logInfo(TAG, "getDvd, dvd from interDv");
    }
    if (dvd == null || dvd.length == 0) {
      AppUtils.logInfo(TAG, "getDvd, dvd=null");
      return null;
    }
    return dvd;
  }

  /**
   * Resolves the internal device for an artificial public device. A device already registered
   * under the bundle's device-id key is reused and may take a new peer name; otherwise one is
   * created and registered as artificial. The result is marked creation type 1 and gets its id and
   * bundle from the public device. Null comes back when the bundle is missing, empty or lacks the
   * id.
   */
  public final ONetInternalDevice getArtificialDevice(ONetDevice publicDevice) {
    // Check if artificial device is already present
    ONetInternalDevice interDv = null;
    String artDevId = publicDevice.getCustomizedData() == null ? null
        : publicDevice.getCustomizedData().getString("onet_direct_connect_key_device_id");
    if (!TextUtils.isEmpty(artDevId)) {
      byte[] artDvd = HexUtils2.hexToBytes(artDevId);
      interDv = DeviceManager.InstanceHolder.instance.findDeviceByDvd(artDvd);
      AppUtils.logDebug("LinkManager", "check artificial interDv=" + interDv);
    }

    if (interDv == null) {
      // Map to an artificial ID
      DeviceManager connectionService = DeviceManager.InstanceHolder.instance;
      interDv = connectionService.getOrCreateInternalDevice(publicDevice);
      connectionService.addArtificialDevice(interDv);
    } else {
      // If local device name change then save update peer
      if (!TextUtils.isEmpty(publicDevice.getPeerDeviceName()) && !TextUtils
          .equals(publicDevice.getPeerDeviceName(),
              interDv.getPeerDeviceName())) {
        AppUtils.logDebug(TAG, "getArtificialDevice setPeerDeviceName "
            + publicDevice.getPeerDeviceName());
        // A peer name equal to the generated artificial name for the tag is not copied, so a real
        // name already learned survives.
        if (!GenericDeviceInfo.getArtificialName(publicDevice.getTag())
            .equals(publicDevice.getPeerDeviceName())) {
          interDv.setPeerDeviceName(publicDevice.getPeerDeviceName());
        }
      }
    }

    // Set before the bundle checks, so a device found or created here stays marked artificial even
    // when null is returned.
    interDv.setCreationType(1);

    Bundle bundle = publicDevice.getCustomizedData();
    if (bundle == null || bundle.isEmpty()) {
      AppUtils.logError(TAG,
          "getArtificialDv: ArtificialDv's customized data can't be null or empty!");
      return null;
    }

    AppUtils.logInfo(TAG, "getArtificialDv: bundle!=null");
    String publicDeviceId = bundle.getString("onet_direct_connect_key_device_id");
    if (TextUtils.isEmpty(publicDeviceId)) {
      AppUtils.logError(TAG, "getArtificialDv: dvd can't be null or empty!");
      return null;
    }

    // The hex id from the bundle becomes the device id, which connect then requires to be
    // non-empty.
    interDv.setDeviceId(HexUtils2.hexToBytes(publicDeviceId));
    interDv.setCustomizedData(bundle);
    return interDv;
  }

  /**
   * Reports a finished disconnect. The device gets the removed link's peer, or an empty one, with
   * state 4, and its state is recomputed. The request's callback is then told, together with the
   * client under id -2, except for a null callback or a request described "duplicated_bt_link".
   * Client exceptions are logged.
   */
  public final void handleDisconnect(ONetInternalDevice interDv,
      LinkInfo removedLinkInfo, ILinkManager linkCallback,
      int connectionType, String closedReason) {
    ONetPeer peer = removedLinkInfo != null ? removedLinkInfo.toPeer() : null;
    if (peer == null) {
      AppUtils.logDebug(TAG, "processDisconnectCallback: peer==null");
      peer = new ONetPeer();
    }
    peer.setLinkState(4);
    interDv.setPeer(peer);

    updateDeviceConnectionState2(interDv);
    if (linkCallback == null) {
      AppUtils.logDebug(TAG, "doDisconnectCallback: callback null");
      return;
    }
    AppUtils.logDebug(TAG, "doDisconnectCallback  description " + closedReason);
    // A BT link closed as a duplicate is not reported to the app
    if ("duplicated_bt_link".equals(closedReason)) {
      AppUtils.logDebug(TAG, "doDisconnectCallback duplicated BT link");
      return;
    }
    try {
      AppUtils.logDebug(TAG, "doDisconnectCallback disconnectionType " + connectionType);
      ONetDevice pbDevice = interDv.convertToParent();
      pbDevice.setConnectType(connectionType);
      AppUtils.logDebug(TAG, "callback  " + linkCallback);
      linkCallback.onDeviceDisconnected(pbDevice, new Bundle());
      // Client -2 hears every disconnect reported here, whichever client asked for it.
      ILinkManager secondAppCallback = linkManagers.get(-2);
      if (secondAppCallback != null) {
        secondAppCallback.onDeviceDisconnected(pbDevice, new Bundle());
      }
    } catch (Exception e) {
      ErrorLogger.logException(e, new StringBuilder("doDisconnectCallback: Execption="), TAG);
    }
    DeviceManager.InstanceHolder.instance.dumpDeviceMaps();
  }

  /**
   * Releases what a client holds: first its queued requests other than the head, then every link
   * it is attached to, and finally its callback, flag and senseless callback. The disconnect
   * requests are built before the callback is removed, so createLinkRequest still finds the
   * client's callback for them.
   */
  public final void finishClient(Context context, int clientId) {
    AppUtils.logDebug(TAG, "Finish client=" + clientId);
    removeLinkRequestsByPid(clientId);
    ConcurrentHashMap<String, CopyOnWriteArrayList<LinkInfo>> linkInfoMap =
        linkInfoManager.getLinkInfoMapForClientId(clientId);
    if (null == linkInfoMap) {
      AppUtils.logInfo(TAG, "No associated link for client " + clientId);
      linkManagers.remove(clientId);
      if (callbackEnabled.get(clientId) != null) {
        callbackEnabled.remove(clientId);
      }
    } else {
      for (Map.Entry<String, CopyOnWriteArrayList<LinkInfo>> mapEntry :
          linkInfoMap.entrySet()) {
        String hexId = mapEntry.getKey();
        CopyOnWriteArrayList<LinkInfo> linkInfoList = mapEntry.getValue();
        byte[] dvd = HexUtils2.hexToBytes(hexId);
        ONetInternalDevice interDv =
            DeviceManager.InstanceHolder.instance.findDeviceByDvd(dvd);
        for (LinkInfo linkInfo : linkInfoList) {
          // Links that hold Integer.MAX_VALUE as a client were marked keep-alive by
          // connectArtificialDevice and are left up.
          if (linkInfo.hasClient(Integer.MAX_VALUE)) {
            AppUtils.logDebug(TAG, "disconnectAllForClient: keep by onet, " + linkInfo);
            continue;
          }
          // The request repeats the link's own channel and connection type, so the link is taken
          // down the same way it was set up.
          ONetConnectOption connectOption = new ONetConnectOption();
          connectOption.setChannelType(linkInfo.channelType);
          connectOption.setConnectionType(linkInfo.connectionType);
          try {
            // Each request still passes produceLinkRequest2's admission checks, so it can be
            // refused, for instance with -10 once four requests are queued.
            createLinkRequest(context, clientId, interDv, connectOption);
          } catch (RemoteException e) {
            AppUtils.logError(TAG,
                "disconnectAllForClient  e " + e.getLocalizedMessage());
          }
        }
      }
      linkManagers.remove(clientId);
      if (callbackEnabled.get(clientId) != null) {
        callbackEnabled.remove(clientId);
      }
    }

    SenselessConnectionManager.getInstance().removeCallback(clientId);
  }

  /**
   * Disconnects every accessory channel of the device, then removes the P2P group when a type-2
   * link exists. The type-2 check is read before the disconnect call, so it reflects the links at
   * entry.
   */
  public final void disconnectDevice(ONetInternalDevice dv) {
    boolean doDisconnectWifiP2P = linkInfoManager.findLinkInfoByBytes(dv.getDvd(), 2) != null;
    ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
    byte[] dvd = dv.getDvd();
    AppUtils.logInfo("AccessoryManager", "ONET_TRACK, disconnect deviceid");
    try {
      accessoryManager.accessoryManager.disconnect(dvd);
    } catch (Exception e) {
      ErrorLogger.logException(e, new StringBuilder("Can not disconnect OAF channel: "),
          "AccessoryManager");
    }
    ErrorLogger.logValue("doDisconnect isLeaveP2P ", doDisconnectWifiP2P, TAG);
    if (doDisconnectWifiP2P) {
      safeRemoveP2pGroup(2, dv, null, true);
    }
  }

  /**
   * Returns true when the request is finished here and may be polled. Returns false when it must
   * stay at the head of the queue while an asynchronous step (cached logic request, delayed retry
   * or GO message fetch) completes. On a phone the result of processConnectRequest is returned.
   */
  public final boolean handleP2pByBtRequest(LinkRequest request) {
    AppUtils.logDebug(TAG, "ONET_TRACK, handleP2PByBTRequest");
    ONetInternalDevice device = request.mDevice;
    int clientId = request.mClientId;
    // Example: a type-2 request for a device whose type-2 link is in state 2 and still available
    // is answered at once with the connected callback and reported done. Type 16 always goes
    // through a fresh connect.
    if (request.mConnectOption.getConnectionType() != 16 && isAccessoryConnected(device.getDvd(),
        request.mConnectOption.getConnectionType())) {
      AppUtils.logDebug(TAG, "ONET_TRACK, already connected, processConnectCallback");
      DeviceManager.InstanceHolder.instance.resetDeviceByDvd(device.getDvd());
      processConnectCallback2(request, null);
      return true;
    }
    GameModeUtils gameModeUtils = GameModeUtils.Holder.INSTANCE;
    AppUtils.logInfo("GameModeUtils",
        "isOppositeGameModeOn: oppositeGameMode = " + gameModeUtils.oppositeGameMode);
    // While the peer is in game mode, the connect is refused with -31 and stage 53 and the request
    // ends.
    if (gameModeUtils.oppositeGameMode == 1) { //游戏模式，不允许进行连接
      AppUtils
          .logInfo(TAG, "ONET_TRACK, handleP2PByBTRequest: opposite game mode on");
      reportConnectError(request.mDevice, request.mConnectCallback,
          -31,
          53);
      return true;
    }
    Bundle bundle;
    // The forced flag defaults to true when the option carries no extras or no such key.
    boolean isP2pForced = true;
    if ((request.mConnectOption != null) && ((bundle = request.mConnectOption.getExtraData()) != null)) {
      isP2pForced = bundle.getBoolean("onet_connect_p2p_is_forced", true);
    }
    // A tablet with an existing link of this type on logical channel 0 re-sends the cached QR JSON
    // to the phone, with isForced and channelType 0 added, and keeps the head queued for the
    // phone's answer. Without a cached object it carries on below.
    if (IoUtils.isTablet()
        && request.mConnectOption.getChannelType() == 0
        && linkInfoManager.findLinkInfoByBytes(
            device.getDvd(), request.mConnectOption.getConnectionType()) != null) {
      ONetAccessoryManager accMgr = ONetAccessoryManager.getInstance();
      String deviceId = device.getDvdStr();
      JsonObject cache = accMgr.lastQrCodeJson;
      boolean result;
      if (cache == null) {
        AppUtils.logDebug("AccessoryManager", "sendP2pLogicRequestToPhone, no cache");
        result = false;
      } else {
        // The cached JsonObject itself is modified, so later sends carry these two properties as
        // well.
        cache.addProperty("isForced", isP2pForced);
        accMgr.lastQrCodeJson.addProperty("channelType", 0);
        accMgr.sendOnetMessage(deviceId, accMgr.lastQrCodeJson);
        result = true;
      }
      if (result) {
        AppUtils.logInfo(TAG,
            "ONET_TRACK, physical connected, direct connect logic");
        return false;
      }
    }
    // checkP2pConflict reports its own error, so the request simply ends here.
    if (checkP2pConflict(request)) {
      AppUtils.logError(TAG, "ONET_TRACK, handleP2PByBTRequest: p2p conflict");
      return true;
    }
    if (IoUtils.isTablet()) {
      // A tablet with a live group removes it first and retries through ConnectRunnable after 500
      // ms under the "remove_pad_go" key. Returning false keeps the head queued in the meantime.
      if (removePadGo()) {
        ConnectRunnable runnable = new ConnectRunnable(this, isP2pForced, device,
            clientId, request);
        WorkExecutor.submitDelayed(runnable, "remove_pad_go", 500);
      } else {
        // Without a group, the tablet asks for the group-owner message. Success caches a
        // P2pController so the passive onConnected can credit the client within 18000 ms. Failure
        // reports -28 with stage 50.
        ONetAccessoryManager manager = ONetAccessoryManager.getInstance();
        manager.fetchP2pGoMessage(isP2pForced, null, device.getDvdStr(), clientId,
            request.mConnectOption.getChannelType(), true, new LinkResultCallback() {
              @Override
              public final void onSuccess() {
                AppUtils.logDebug(TAG, "onSuccess");
                connectionCallback = new P2pController(SystemClock.elapsedRealtime(), clientId);
                AppUtils.logDebug(TAG,
                    "onSuccess BTP2PCachedDataBean: " + connectionCallback);
              }

              @Override
              public final void onError(int errorCode) {
                logging.ErrorLogger.logWarn("onError errorCode ", errorCode, TAG);
                reportConnectError(device, request.mConnectCallback,
                    -28,
                    50);
              }
            });
      }
    } else {
      // On a phone (not a tablet), device types 6 and 10 end the request here without connecting.
      // Other types fall back to processConnectRequest, whose result is returned.
      if (device.getDeviceType() == 6
          || device.getDeviceType() == 10) {
        AppUtils.logDebug(TAG, "connect ONET_TRACK BT2P2P_FROM_PHONE");
        return true;
      }
      return processConnectRequest(request, device.getDvd(),
          request.mConnectOption.getConnectionType());
    }
    return false;
  }

  /**
   * Applies only to connection type 2 with the forced flag false (default true). Reports and
   * returns true if the device is already online (-25/52), or if a P2P group is connected while
   * P2pUtils is not active (-24/53).
   */
  public final boolean checkP2pConflict(LinkRequest request) {
    if (request.mConnectOption.getConnectionType() == 2) {
      Bundle b = request.mConnectOption.getExtraData();
      boolean isForced = true;
      if (b != null) {
        isForced = b.getBoolean("onet_connect_p2p_is_forced", true);
      }
      ErrorLogger.logValue("ONET_TRACK connect isP2pForced ", isForced, TAG);
      if (!isForced) {
        // Example: with type-2 links to devices A and B online, a non-forced request for A finds
        // that A's link is not the only one, so -25 with stage 52 is reported.
        if (isOnlineDeviceExist(request.mDevice.getDvdStr())) {
          reportConnectError(request.mDevice, request.mConnectCallback,
              -25,
              52);
          AppUtils.logError(TAG, "isExistOnlineDeviceByInternal");
          return true;
        }

        WifiSetupManager monitor = connectionMonitor;
        P2pGroupManager groupManager;
        boolean p2pConnected;
        // A missing monitor, P2P manager or group manager counts as not connected.
        if (monitor != null && monitor.manager != null && (groupManager = monitor.manager.eventHandler) != null) {
          p2pConnected = groupManager.connected;
        } else {
          p2pConnected = false;
        }
        // An existing group counts as a conflict only while P2pUtils is not active.
        if (p2pConnected && !P2pUtils.isActive()) {
          reportConnectError(request.mDevice, request.mConnectCallback,
              -24,
              53);
          AppUtils.logError(TAG, "isP2pConnected");
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Null when the device has no id; otherwise linkInfoManager's list for that id, which callers in
   * this class check for null.
   */
  public final List<LinkInfo> getLinksForDevice(ONetInternalDevice device) {
    byte[] dvd = device.getDvd();
    if (dvd == null || dvd.length == 0) {
      AppUtils.logDebug(TAG, "Dv doesn't have any link");
      return null;
    }
    return linkInfoManager.getLinkInfoListByBytes(dvd);
  }

  /**
   * The head is returned after the lock is released, so callers that hold no lock act on a request
   * that another thread may poll in the meantime.
   */
  public final LinkRequest getCurrentLinkRequest() {
    synchronized (linkRequests) {
      return linkRequests.peekFirst();
    }
  }



    /**
     * Completes a successful pairing. On physical channel 1 the link is filled in and the caller
     * notified at once: type 16 takes the LAN IP, and type 2 takes the P2P IP and MAC and joins
     * the peer's P2P network. The state is then recomputed and the head polled. On logical channel
     * 0, connectWithOaf opens the accessory channel and polls on its own paths. Any other channel
     * value does nothing.
     */
    public final void notifyConnected(Context context, ONetInternalDevice interDeviceBean, DeviceInfo deviceInfo, int clientId,
        int connectType, int channelType, LinkInfo linkInfo, ILinkManager connectCallback) {

        if (channelType == 1) {
            logDebug("LinkManager", "PHYSICAL channel");
            if (linkInfo != null) {
                if (connectType == 16) {
                    linkInfo.networkInfo.apIpAddress = deviceInfo.getLANIp();
                } else if (connectType == 2) {
                    linkInfo.networkInfo.p2pIpAddress = deviceInfo.getP2pIp();
                    linkInfo.networkInfo.p2pMcAddress = deviceInfo.getP2pMac();
                    // joinP2p is given the DeviceInfo's id here, while processConnectCallback2
                    // uses joinP2pDirect with the id from resolveDvd.
                    ONetAccessoryManager.getInstance().joinP2p(deviceInfo.getDeviceId());
                }
                linkInfo.linkState = 2;
                linkInfo.addClient(clientId);
                interDeviceBean.setPeer(linkInfo.toPeer());
                logDebug("LinkManager", "ONET_TRACK, APP callback(PHYSICAL).onDeviceConnected"
                    + ";time=" + System.currentTimeMillis());
                notifyDeviceConnected(interDeviceBean, connectCallback);
            } else {
                logError("LinkManager", "Invalid link info");
                reportConnectError(interDeviceBean, connectCallback, -2, 20);
            }
            // The state update and the poll happen even when the link info was missing and an
            // error was reported.
            updateDeviceConnectionState2(interDeviceBean);
            String dvdStr = HexUtils2.bytesToHex(deviceInfo.getDeviceId());
            // The connection type only appears in the log; the head is polled whatever its type.
            pollLinkRequestForType(connectType);
        } else if (channelType == 0) {
            logDebug("LinkManager", "LOGICAL channel");
            connectWithOaf(context, interDeviceBean, deviceInfo, connectType, connectCallback);
        }

    }

    /**
     * The id of the peer a passive P2P link is joined with: the accessory's device id, else the
     * device's dvd.
     */
    public final byte[] buildPeerInfo(PeerAccessory peerAccessory, ONetInternalDevice interDv) {
        byte[] dvd = peerAccessory.getDeviceId();
        return dvd != null ? dvd : interDv.getDvd();
    }

    /**
     * Suppresses connect callbacks for exactly the links that shouldFreeP2pConnection marks for
     * teardown, so a client is not told about a P2P link that disconnectP2pWhenBtAbsent drops.
     */
    public final boolean shouldIgnoreConnection(byte[] dvd, int deviceType) {
        final boolean ret = shouldFreeP2pConnection(dvd, deviceType);
        logDebug("LinkManager", "ignoreConnectionEvent=" + ret);
        return ret;
    }

    /**
     * Registers a client's callback with its flag set to TRUE and rebuilds the shared listeners
     * from this context and callback. It then starts InitManagerTask in the background, registers
     * the data-sync callback for the device role, adds the DBR link listener once on phones, and
     * makes sure connectionMonitor exists. A second registration under the same id replaces the
     * earlier callback.
     */
    public final void registerCallback(Context context, Integer clientId, ILinkManager callback) {
        linkManagers.put(clientId, callback);
        callbackEnabled.put(clientId, Boolean.TRUE);
        logDebug("LinkManager", "Current callback map size=" + linkManagers.size());
        linkManagers.forEach((id, linkManager) -> logDebug("LinkManager",
                "Registered callback: clientId=" + id + ", callback=" + linkManager));
        accessoryCallback = new AccessoryCallback(context, callback);
        connectCallback = new ConnectionCallback();
        managerCallback = new CentralListener(context, callback);
        ONetAccessoryManager.getInstance().setManagerCallback(managerCallback);

        BackgroundExecutor.execute(new InitManagerTask(this, context, callback));

        LinkDataSyncCallback dataSyncCallback = new LinkDataSyncCallback();
        // Tablets register modules 11002, 11014 and 11015; phones register 11001, 11003, 11013,
        // 11014 and 11015. A fresh LinkDataSyncCallback is registered on each call.
        if (IoUtils.isTablet()) {
            DataSyncManager dataSyncManager = DataSyncManager.InstanceHolder.dataSyncManager;
            dataSyncManager.registerModuleCallback(11002, dataSyncCallback);
            dataSyncManager.registerModuleCallback(11014, dataSyncCallback);
            dataSyncManager.registerModuleCallback(11015, dataSyncCallback);
        } else {
            DataSyncManager dataSyncManager = DataSyncManager.InstanceHolder.dataSyncManager;
            dataSyncManager.registerModuleCallback(11001, dataSyncCallback);
            dataSyncManager.registerModuleCallback(11003, dataSyncCallback);
            dataSyncManager.registerModuleCallback(11013, dataSyncCallback);
            dataSyncManager.registerModuleCallback(11014, dataSyncCallback);
            dataSyncManager.registerModuleCallback(11015, dataSyncCallback);

            DbrClientManager clientManager = DbrClientManager.InstanceHolder.instance;
            DbrCallback listener = dbrCallback;
            LinkChannelManager linkChannelManager = clientManager.linkChannelManager;
            logDebug("DBR_LinkChannelManager", "registerLinkEventListener ");
            if (linkChannelManager.linkEventListeners.contains(listener)) {
                logError("DBR_LinkChannelManager",
                        "addLinkEventCallback but mLinkEventList contained linkEventListener");
            } else {
                linkChannelManager.linkEventListeners.add(listener);
                logDebug("DBR_LinkChannelManager",
                        "addLinkEventCallback mLinkEventList size " + linkChannelManager.linkEventListeners.size());
            }
        }
        // After this call, clearPendingState and removeP2pGroup can rely on connectionMonitor
        // being set.
        initConnectionMonitor();
    }

    /**
     * Opens the data channel for a newly connected device. The channel info carries the device's
     * connect type, its hex id and protocol 1. When the DBR neighbour table has no usable entry
     * for it, an equal channel already listed is removed first. callChannel runs in every case.
     */
    public final void initDataChannel(ONetDevice device) {
        logDebug("LinkManager", "DBR_notifyDeviceConnected, and initChannel!");
        DataChannelInfo initDataChannelInfo = new DataChannelInfo();
        initDataChannelInfo.connectionType = device.getConnectType();
        initDataChannelInfo.dvd = HexUtils2.bytesToHex(device.getDvd());
        boolean isChannelAvailable = true;
        initDataChannelInfo.protocolType = 1;
        new Bundle();
        DbrClientManager clientManager = DbrClientManager.InstanceHolder.instance;
        logDebug("DBR_DbrClientManager", "DbrClientManager init dataChannelInfo  " + initDataChannelInfo);
        DbrProtocolManager protocolManager = clientManager.protocolManager;
        String dvd = initDataChannelInfo.dvd;
        // The DBR neighbour entry names the device's channel and holds its link types.
        NeighborProperty channelState = protocolManager.neighborBase.neighborTable.get(dvd);
        String channelName = channelState == null ? null : channelState.name;
        int availableTypes = channelState == null ? 0 : channelState.linkType;
        // Example: a neighbour entry with linkType 34 accepts type 2 (34 & 2 = 2) but not type 1
        // (34 & 1 = 0). Without an entry the name is null and the types 0, so the channel counts
        // as unavailable.
        int connectionType = initDataChannelInfo.connectionType;
        // available only with a known channel that supports the requested connection type
        if (TextUtils.isEmpty(channelName) || (availableTypes & connectionType) == 0) {
            isChannelAvailable = false;
        }
        logInfo("DBR_DbrProtocolManager", "isDataChannelInfoAvailable=" + isChannelAvailable);
        // The removal relies on DataChannelInfo equality, so only an entry equal to the one just
        // built is dropped.
        if (!isChannelAvailable) {
            List channels = clientManager.linkChannelManager.channelsByProtocol.get(initDataChannelInfo.dvd);
            if (channels != null && channels.size() > 0 && channels.contains(initDataChannelInfo)) {
                logInfo("DBR_DbrClientManager", "DbrClientManager init dataChannel, remove inaccessible channel!");
                List channelList = clientManager.linkChannelManager.channelsByProtocol.get(initDataChannelInfo.dvd);
                if (channelList != null && channelList.size() > 0) {
                    channelList.remove(initDataChannelInfo);
                }
            }
        }
        LinkChannelManager linkChannelManager = clientManager.linkChannelManager;
        logDebugTagged("DBR_LinkChannelManager", "DBR_TRACK",
                "DbrClientManager initChannel , dataChannelInfo=" + initDataChannelInfo.toString());
        DataChannelManager dataChannelManager = DataChannelManager.InstanceHolder.INSTANCE;
        Context context = linkChannelManager.mContext;
        ConnectionEventListener channelListener = linkChannelManager.connectionListener;
        logInfo("DC_DataChannelManager", "initConsumerDataChannel");
        dataChannelManager.callChannel(initDataChannelInfo,
                new ChannelFunction(context, initDataChannelInfo, channelListener));
    }

    /**
     * Creates the setup manager once, with a WifiSetupErrorListener. Later calls keep the existing
     * manager and its listener.
     */
    public final void initConnectionMonitor() {
        if (connectionMonitor == null) {
            connectionMonitor = new WifiSetupManager();
            connectionMonitor.init(new WifiSetupErrorListener());
        }
    }

    /**
     * Queues a disconnect (request type 1) on behalf of a client; finishClient uses it. The caller
     * name is the process name of the last running process whose pid equals the client id, or
     * empty. The request carries whatever callback the client has registered at this moment.
     */
    public final void createLinkRequest(Context context, int clientId, ONetInternalDevice deviceBean,
                                   ONetConnectOption connectOption) throws RemoteException {
        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        String callerName = "";
        if (am != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                if (processInfo.pid == clientId) {
                    callerName = processInfo.processName;
                }
            }
        }
        ILinkManager connectCallback = linkManagers.get(clientId);
        LinkRequest.LinkRequestBuilder builder = new LinkRequest.LinkRequestBuilder();
        builder.mContext = context;
        builder.mRequestType = 1;
        builder.mDevice = deviceBean;
        builder.mConnectOption = connectOption;
        builder.mClientId = clientId;
        builder.mClientName = callerName;
        builder.mConnectCallback = connectCallback;
        // The request passes produceLinkRequest2's admission checks like any other.
        produceLinkRequest2(builder.build());
    }

    /**
     * Decides whether an accessory event belongs to the head request. The rules apply in order.
     * Same id and same connection type gives true. With isDisConnect false, a head flagged
     * onet_disconnect_is_active gives true. Same id with a BT resume address in the head device's
     * bundle gives true, and same id with another type gives false. Otherwise the head device's
     * peer AP address must equal the accessory address. An empty queue or a missing peer gives
     * false.
     */
    public final boolean isActiveEndpoint(final PeerAccessory a, boolean isDisConnect) {
        LinkRequest currentLinkReq;
        synchronized (linkRequests) {
            // Judge the state of the RequestQueue.
            if (linkRequests.isEmpty()) {
                logDebug("LinkManager", "mLinkReqs.isEmpty(), isActiveEndpoint=false");
                return false;
            }
            // Only the peek is locked here; both shown callers already hold the queue lock, so the
            // head cannot change while the rules run.
            currentLinkReq = linkRequests.peekFirst();
        }
        if (currentLinkReq == null) {
            logError("LinkManager", "currentLinkReq is invalid, isActiveEndpoint=false");
            return false;
        }
        logInfo("LinkManager", "currentLinkReq=" + currentLinkReq);
        ONetDevice connectingInterDevice = currentLinkReq.mDevice;
        final byte[] connectingDvd = connectingInterDevice.getDvd();
        final byte[] dv = a.getDeviceId();
        logDebug("LinkManager", "a.dv=" + DebugFormatter.formatBytes(dv)
            + ", c.dv=" + DebugFormatter.formatBytes(connectingDvd));
        if (Arrays.equals(dv, connectingDvd)
            && currentLinkReq.mConnectOption.isSameConnectionType(a.getTransportType(), a.getUUIDType())) {
            logDebug("LinkManager", "ONET_TRACK, isSameConnectionType isActiveEndpoint=true");
            return true;
        }

        // processActiveEndpointDisconnectResult passes false and processActiveEndpointLinkResult
        // passes true, so this rule applies only to links going down.
        if (!isDisConnect && currentLinkReq.mConnectOption.getExtraData() != null
            && currentLinkReq.mConnectOption.getExtraData().getBoolean("onet_disconnect_is_active")) {
            logDebug("LinkManager", "ONET_TRACK, isActiveEndpoint=true DISCONNECT_IS_ACTIVE");
            return true;
        }
        if (Arrays.equals(dv, connectingDvd) && connectingInterDevice.getCustomizedData() != null
            && !TextUtils.isEmpty(connectingInterDevice.getCustomizedData()
            .getString("connect_bt_resume_address"))) {
            logDebug("LinkManager", "ONET_TRACK, isActiveEndpoint=true");
            return true;
        }

        // Example: a head for device A on type 2 and an event for A on type 32 with no resume
        // address end here as passive. An event from another device B can still match by AP
        // address below.
        if (Arrays.equals(dv, connectingDvd) &&
                !currentLinkReq.mConnectOption.isSameConnectionType(a.getTransportType(), a.getUUIDType())) {
            logDebug("LinkManager", "ONET_TRACK, isActiveEndpoint=false");
            return false;
        }

        // check the AP
        final ONetPeer peer = connectingInterDevice.getPeer();
        if (peer == null) {
            logDebug("LinkManager", "ONET_TRACK, peer == null, isActiveEndpoint=false");
            return false;
        }
        String apIp = peer.getApIpAddress();
        String address = a.getAddress();
        boolean sameAp = !TextUtils.isEmpty(apIp) && apIp.equals(address);
        if (sameAp) {
            // if peer has same AP with the remote device
            logDebug("LinkManager", "ONET_TRACK, same ap Address, isActiveEndpoint=true");
            return true;
        }

        logDebug("LinkManager", "ONET_TRACK, isActiveEndpoint=false");
        return false;
    }

    /**
     * True only for a link in state 2 that the accessory manager also reports as available for
     * this type; a stored link info alone is not enough.
     */
    public final boolean isAccessoryConnected(byte[] interDv, int connectionType) {
        final LinkInfo linkInfo = linkInfoManager.findLinkInfoByBytes(interDv, connectionType);
        if (linkInfo != null && linkInfo.linkState == 2) {
            return ONetAccessoryManager.getInstance().isLinkAvailable(linkInfo, connectionType);
        }
        return false;
    }

    /**
     * True when some device other than dvdStr holds a type-2 link. Example: online list [A] with
     * dvdStr A gives false, [B] or [A, B] gives true, and an empty list gives false.
     */
    public final boolean isOnlineDeviceExist(String dvdStr) {
        logDebug("LinkInfoManager", "isExistOnlineDeviceByInternal connectionType: 2");
        boolean deviceExist = false;
        CopyOnWriteArrayList<String> peerDvds = linkInfoManager
                .getOnlineDvdListByConnectionType(2);
        if (peerDvds.isEmpty()) {
            logDebug("LinkInfoManager", "isExistOnlineDeviceByInternal, no link");
        } else {
            if (peerDvds.size() == 1 && dvdStr.equals(peerDvds.get(0))) {
                logDebug("LinkInfoManager", "isExistOnlineDeviceByInternal, no link with other device");
            } else {
                logDebug("LinkInfoManager", "isExistOnlineDeviceByInternal, has link with other device");
                deviceExist = true;
            }
        }

        return deviceExist;
    }

    /**
     * A MAC QR pairing needs the device id and MAC in the bundle; the KSC value is only logged.
     */
    public final boolean isP2pPairingWithMac(ONetDevice device) {
        BaseBundle customizedData = device.getCustomizedData();
        if (customizedData == null) {
            logError("LinkManager", "isP2pPairingWithMac:device.bundle == null");
            return false;
        }
        String deviceId = customizedData.getString("onet_direct_connect_key_device_id");
        String macAddress = customizedData.getString("onet_direct_connect_key_mac_addr");
        String deviceKsc = customizedData.getString("onet_direct_connect_key_device_ksc");
        logDebug("LinkManager", "isP2pPairingWithMac: dvd" + DebugFormatter.formatString(deviceId)
            + ", macAdr=" + DebugFormatter.formatString(macAddress)
            + ",dvKsc=" + DebugFormatter.formatString(deviceKsc));
        return !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(macAddress);
    }

    /**
     * An SSID QR pairing needs device id, SSID and password. connectArtificialDevice treats an id
     * and SSID with an empty password as a direct pairing instead.
     */
    public final boolean isP2pPairingWithSsid(ONetDevice device) {
        BaseBundle customizedData = device.getCustomizedData();
        if (customizedData == null) {
            logError("LinkManager", "isP2pPairingWithssd:device.bundle == null");
            return false;
        }
        String deviceId = customizedData.getString("onet_direct_connect_key_device_id");
        String ssid = customizedData.getString("onet_direct_connect_key_ssid");
        String password = customizedData.getString("onet_direct_connect_key_device_password");
        logDebug("LinkManager", "isP2pPairingWithssd: dvd=" + DebugFormatter.formatString(deviceId)
            + ", sdStr=" + DebugFormatter.formatString(ssid)
            + ", psw=" + DebugFormatter.formatString(password));
        return !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(password);
    }

    /**
     * A callback equal to the one registered under -2 marks a senseless connection and returns
     * true. Any other caller gets a device-reachable observer registered for the device's hex id,
     * and false is returned.
     */
    public final boolean isManualLinkedAccountMatch(final ONetInternalDevice deviceBean,
        final ILinkManager callback) {
        final ILinkManager senselessCallback = linkManagers.get(-2);

        boolean isSenselessConnection = callback != null && callback.equals(senselessCallback);
        logDebug("LinkManager", "manualLinkedAccountMatch: getAdvertiseType= " + deviceBean.getAdvertiseType()
            + ", isSenselessConnection=" + isSenselessConnection);
        if (!isSenselessConnection) {
            final ArrayList<String> dvdList = new ArrayList<>();
            logDebug("LinkManager", "manualLinkedAccountMatch:getConnectType=" + deviceBean.getConnectType());
            dvdList.add(deviceBean.getDvdStr());
            AccountManager.InstanceHolder.INSTANCE.registerDeviceReachableObserver(dvdList);
        }

        return isSenselessConnection;
    }

    /**
     * Reports success to the caller and opens the data channel. The upload with code 0 and stage
     * 36 happens before the null check, so cancelled requests are recorded too. A null callback or
     * an ignored connection returns before the metrics and initDataChannel run.
     */
    public final void notifyDeviceConnected(final ONetDevice deviceBean, final ILinkManager callback) {
        uploadDeviceConnectResult(0, 36, deviceBean);
        if (callback == null) {
            logDebug("LinkManager", "notifyDvConnected: callback null");
            return;
        }
        if (shouldIgnoreConnection(deviceBean.getDvd(), deviceBean.getDeviceType())) {
            logInfo("LinkManager", "ONET_TRACK,  ignore callback");
            return;
        }
        try {
            logDebug("LinkManager", "notifyDvConnected: callback " + callback);
            callback.onDeviceConnected(deviceBean, new Bundle());
        } catch (final Exception e) {
            logDebug("LinkManager", "notifyDeviceConnected: Exception=" + e);
        }
        MetricsTracker.onDeviceConnected(DebugFormatter.formatString(HexUtils2.bytesToHex(deviceBean.getDvd())));
        initDataChannel(deviceBean);
    }

    /**
     * Central error report. Artificial state is cleared and the result uploaded with errorCode and
     * errorStage. With both callback and device present, a ConnectStatsTask carrying failId runs
     * in the background. On a phone, when the head is a bt2p2p_connection request, failId is also
     * sent to the peer, except -8 from the timeout.
     */
    public final void notifyErrorOccurred(ONetDevice deviceBean,
                                     ILinkManager callback,
                                     int failId,
                                     int errorCode,
                                     int errorStage) {
        DeviceManager.InstanceHolder.instance.clearArtificialState(deviceBean);
        uploadDeviceConnectResult(errorCode, errorStage, deviceBean);
        // Connection stats
        if (callback != null && deviceBean != null) {
            BackgroundExecutor.execute(
                    new ConnectStatsTask(callback, deviceBean, failId));
        }
        if (!IoUtils.isTablet()) {
            synchronized (linkRequests) {
                if (linkRequests.isEmpty()) {
                    logWarn("LinkManager", "mLinkReqs.isEmpty()");
                    return;
                } else {
                    LinkRequest curLinkRequest = linkRequests.peekFirst();
                    if (curLinkRequest == null) {
                        logWarn("LinkManager", "notifyErrorOccurred: curLinkRequest is null!");
                        return;
                    }
                    logDebug("LinkManager", "notifyErrorOccurred, clientName: " + curLinkRequest.mClientName);
                    // The client name set by produceBt2p2pLinkRequest marks requests driven by the
                    // peer; only those forward the error back to it.
                    if (TextUtils.equals(curLinkRequest.mClientName, "bt2p2p_connection")) {
                        if (failId == -8) {
                            logWarn("LinkManager", "notifyErrorOccurred: failID is -8, return!");
                            return;
                        } else if (deviceBean != null) {
                            sendToPadOrPcP2PError(deviceBean.getDvdStr(), failId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends a request and starts ProcessLinkTask only when the queue was empty before, that is
     * when its size is now 1. Otherwise the poll of the current head starts the next task.
     * Example: while A is being processed, offering B makes the size 2, and nothing starts until A
     * is polled.
     */
    public final void offerLinkRequest(LinkRequest request) {
        logDebug("LinkManager", "offerLinkRequest:" + request);
        synchronized (linkRequests) {
            if (!linkRequests.offer(request)) {
                logError("LinkManager", "Failed to offer request element to queue");
                return;
            }

            int requestQueueSize = linkRequests.size();
            logDebug("LinkManager", "ONET_TRACK, after offer, LinkRequestSize:" + requestQueueSize);
            logError("LinkManager", "TODO: Remove reqeust if app is gone");
            if (requestQueueSize == 1) {
                logInfo("LinkManager", "ONET_TRACK, First Link request start!");
                logVerbose("LinkManager", "startLinkThread");
                BackgroundExecutor.execute(new ProcessLinkTask(this));
            }
        }
    }

    /**
     * Drops the head and moves on; the caller must hold the queue lock, as pollLinkRequestSynced
     * and pollLinkRequestForType do. The request timeout is cancelled first, so a timeout armed
     * for the finished request cannot fail the next one. An empty queue afterwards clears
     * DeviceManager's artificial device map; otherwise ProcessLinkTask is started for the new
     * head. Polling an empty queue only adds a warning to the same steps.
     */
    public final void pollLinkRequest() {
        logDebug("LinkManager", "pollLinkRequest");
        removeRequestTimeout();
        LinkRequest request = linkRequests.poll();
        if (request == null) {
            logWarn("LinkManager", "Poll request element from empty queue");
        }

        int requestQueueSize = linkRequests.size();
        logDebug("LinkManager", "ONET_TRACK, after poll, LinkRequestSize:" + requestQueueSize);
        if (requestQueueSize == 0) {
            logInfo("LinkManager", "ONET_TRACK, All Link request done!");
            DeviceManager.InstanceHolder.instance.artificialDeviceMap.clear();
        } else {
            logVerbose("LinkManager", "startLinkThread");
            BackgroundExecutor.execute(new ProcessLinkTask(this));
        }
    }

    /**
     * Lock-taking wrapper. The monitor is reentrant, so callers already holding it may call this
     * too.
     */
    public final void pollLinkRequestSynced() {
        logDebug("LinkManager", "pollLinkRequestLocked");
        synchronized (linkRequests) {
            pollLinkRequest();
        }
    }

    /**
     * Same as pollLinkRequestSynced; connectionType only appears in the log.
     */
    public final void pollLinkRequestForType(int connectionType) {
        logDebug("LinkManager", "pollLinkRequestLocked connectionType" + connectionType);
        synchronized (linkRequests) {
            pollLinkRequest();
        }
    }

    /**
     * Marks the head request's link as connected. The connection type comes from the accessory
     * when one is given, else from the request. Without a link info, error -2 with stage 14 is
     * reported only for a local completion or a logical channel. Otherwise the link gets state 2,
     * the request's channel type and client, the accessory's details, a P2P join for type 2 and a
     * fresh device state. The head is not polled here.
     */
    public final void processConnectCallback2(LinkRequest linkRequest,
                                        // @nullable
                                        final PeerAccessory accessory) {
        ONetInternalDevice tmpDeviceBean = linkRequest.mDevice;
        int connectionType = linkRequest.mConnectOption.getConnectionType();
        int reqChannelType = linkRequest.mConnectOption.getChannelType();
        if (accessory != null) {
            connectionType = ONetConnectOption.convertToConnectionType(
                accessory.getTransportType(), accessory.getUUIDType());
        }
        ONetInternalDevice interDeviceBean = DeviceManager.InstanceHolder.instance.getOrCreateInternalDevice(tmpDeviceBean);
        ILinkManager connectCallback = linkRequest.mConnectCallback;
        // Obtain the binding link information.
        LinkInfo linkInfo = linkInfoManager.findLinkInfoByBytes(interDeviceBean.getDvd(),
            connectionType);
        if (linkRequest.isCancelled()) {
            // Don't callback upper layer when connecting is cancelled.
            connectCallback = null;
            logDebug("LinkManager", "processConnectCallback() LinkReq.isCancelled, callback=null");
        }

        // Save the connectionType.
        interDeviceBean.setConnectType(connectionType);
        logDebug("LinkManager", "ONET_TRACK, LR=" + linkRequest);
        logDebug("LinkManager", "processConnectCallback interDv=" + interDeviceBean);
        if (linkInfo == null) {
            logWarn("LinkManager", "ONET_TRACK, connected but no link info!");
            if (accessory == null || reqChannelType == 0) {
                reportConnectError(interDeviceBean.convertToParent(), connectCallback,
                    -2, 14);
            }
        } else {
            logDebug("LinkManager", "processLinkRequest linkInfo=" + linkInfo + ", reqChannelType="
                + reqChannelType);
            // Changed connected state of the EndPoint.
            linkInfo.linkState = 2;
            linkInfo.channelType = reqChannelType;
            linkInfo.addClient(linkRequest.mClientId);

            if (accessory != null) {
                logDebug("LinkManager", "accessory is null");
                linkInfo.updateFromAccessory(accessory);
            }
            if (connectionType == 2) {
                ONetAccessoryManager.getInstance().joinP2pDirect(resolveDvd(accessory, interDeviceBean));
            }
            updateDeviceConnectionState2(interDeviceBean);
            logDebug("LinkManager", "ONET_TRACK, connectionType=" + connectionType
                + ", channelType=" + reqChannelType);
            // Example: an accessory event on physical channel 1 updates the link without a
            // callback here. The same link on logical channel 0, or a local completion without an
            // accessory, notifies the caller.
            if (accessory == null || reqChannelType == 0) {
                notifyLinkConnected(linkRequest.mContext, interDeviceBean, linkInfo, connectCallback);
            }
        }
    }


    /**
     * Records a finished disconnect for a type-1 request; the connection type comes from the
     * accessory when one is given. Without an accessory, the request's client leaves the link,
     * which is removed only once no client remains. With an accessory, the link is removed
     * outright. The state is then recomputed, and handleDisconnect tells the caller using the link
     * info found before removal.
     */
    public final void processDisconnectCallback2(LinkRequest linkRequest, PeerAccessory peerAccessory) {
        if (!(linkRequest.mRequestType == 1)) {
            AppUtils.logInfo(TAG, "processDisconnectCallback, but not disconnect request");
            return;
        }
        ONetInternalDevice onetInternalDevice = linkRequest.mDevice;
        int connectionType = linkRequest.mConnectOption.getConnectionType();
        if (peerAccessory != null) {
            connectionType = ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType());
        }
        int channelType = linkRequest.mConnectOption.getChannelType();
        int i = linkRequest.mClientId;
        ONetInternalDevice internalDevice = DeviceManager.InstanceHolder.instance.getOrCreateInternalDevice(onetInternalDevice);
        ILinkManager iLinkManager = linkRequest.mConnectCallback;
        LinkInfo findLinkInfoByBytes = this.linkInfoManager.findLinkInfoByBytes(internalDevice.getDvd(), connectionType);
        if (linkRequest.isCancelled()) {
            iLinkManager = null;
            AppUtils.logDebug(TAG, "processDisconnectCallback() LinkReq.isCancelled, callback=null");
        }
        internalDevice.setConnectType(connectionType);
        AppUtils.logDebug(TAG, "ONET_TRACK, linkReq=" + linkRequest);
        AppUtils.logDebug(TAG, "processDisconnectCallback interDv=" + internalDevice);
        // Example: a link held by clients 100 and 200, with client 100 disconnecting locally,
        // stays up for 200, yet 100 still receives onDeviceDisconnected through handleDisconnect.
        if (peerAccessory == null) {
            if (findLinkInfoByBytes != null) {
                findLinkInfoByBytes.removeClient(i);
                if (findLinkInfoByBytes.isClientEmpty()) {
                    removeConnectedLink(internalDevice, connectionType);
                    AppUtils.logInfo(TAG, "ONET_TRACK, APP callback.onDeviceDisconnected, linkInfo != null");
                }
            } else {
                AppUtils.logDebug(TAG, "ONET_TRACK, APP callback.onDeviceDisconnected, linkInfo == null");
            }
        } else {
            AppUtils.logDebug(TAG, "ONET_TRACK, APP callback.onDeviceDisconnected, channel does existed");
            removeConnectedLink(internalDevice, connectionType);
        }
        updateDeviceConnectionState2(internalDevice);
        AppUtils.logDebug(TAG, "ONET_TRACK, connectionType=" + connectionType + ", channelType=" + channelType);
        if (peerAccessory == null) {
            handleDisconnect(internalDevice, findLinkInfoByBytes, iLinkManager, connectionType, linkRequest.mDescription);
        } else {
            handleDisconnect(internalDevice, findLinkInfoByBytes, iLinkManager, ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType()), linkRequest.mDescription);
        }
    }

    /**
     * Returns true when the request is fully processed and the caller should poll it. It returns
     * false when disconnectLink reports it started, and the result then arrives asynchronously.
     * It also returns false when it has already polled the finished request itself.
     */
    public final boolean doDisconnect(LinkRequest linkRequest, int clientId, byte[] dvd, int connectionType) {
        boolean isActiveDisconnect;
        boolean isAfChannelAvailable;
        // The requesting client leaves the link first, so the client-empty check below sees only
        // the remaining holders.
        LinkInfo linkInfo = this.linkInfoManager.findLinkInfoByBytes(dvd, connectionType);
        if (linkInfo != null) {
            AppUtils.logDebug(TAG, "Link info doesn't exist, remove client");
            linkInfo.removeClient(clientId);
        }
        BaseBundle extraData = linkRequest.mConnectOption.getExtraData();
        if (extraData != null) {
            boolean activeFlag = extraData.getBoolean("onet_disconnect_is_active", false);
            // A blacklist entry is added only when not restricted and when the disconnect is both
            // active and flagged for blacklisting. An empty device id is rejected because dvd[0]
            // is read below.
            if (!IoUtils.isRestricted() && activeFlag && extraData.getBoolean("onet_disconnect_is_blacklist", false)) {
                SenselessConnectionManager manager = SenselessConnectionManager.getInstance();
                if (dvd.length == 0) {
                    AppUtils.logError("SenselessConnectionManager", "addBlacklist, but deviceId is empty!");
                } else {
                    AppUtils.logDebug("SenselessConnectionManager", "track_senseless addBlacklist  deviceId " + DebugFormatter.formatString(HexUtils2.bytesToHex(dvd)));
                    ArrayList blacklist = manager.getBlacklistIds();
                    String deviceIdHex = HexUtils2.bytesToHex(dvd);
                    manager.addIfAbsent(blacklist, deviceIdHex);
                    synchronized (manager) {
                        AppUtils.logDebug("SenselessConnectionManager", "track_senseless addBlacklist");
                        AppUtils.launchCoroutine(manager.getScope(), null, new AddBlacklistTask("senseless_blacklist_by_user", dvd, null), 3);
                    }
                    manager.addIfAbsent(manager.getBlacklistPrefixes(), dvd[0]);
                    AppUtils.logDebug("SenselessConnectionManager", "track_senseless addBlacklist  user " + DebugFormatter.formatList(manager.getBlacklistIds()));
                }
            }
            // The active flag decides the path below even when the blacklist step was skipped.
            isActiveDisconnect = activeFlag;
        } else {
            isActiveDisconnect = false;
        }
        AppUtils.logDebug(TAG, "doDisconnect  isActiveDisconnect: " + isActiveDisconnect + " device " + DebugFormatter.formatString(Arrays.toString(dvd)));
        boolean isProcessDone = true;
        // An active disconnect first checks whether the device still has a live accessory channel.
        // The check compares every connected accessory's device id with dvd byte by byte. With no
        // channel, the device is treated as already gone and the disconnect callback runs once per
        // recorded link. Each run first rewrites the request's connection type, so afterwards the
        // option holds the last link's type.
        if (isActiveDisconnect) {
            AccessoryManager afManager = ONetAccessoryManager.getInstance().accessoryManager;
            List<PeerAccessory> connectedAccessories = afManager == null ? null : afManager.getConnectedAccessories();
            if (connectedAccessories == null || dvd == null) {
                AppUtils.logInfo("AccessoryManager", "ONET_TRACK, AF channel is unavailable");
                isAfChannelAvailable = false;
            } else {
                Iterator<PeerAccessory> it = connectedAccessories.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        isAfChannelAvailable = false;
                        break;
                    }
                    PeerAccessory next = it.next();
                    if (next.getDeviceId() != null && Arrays.equals(next.getDeviceId(), dvd)) {
                        AppUtils.logInfo("AccessoryManager", "ONET_TRACK, AF channel is available=" + DebugFormatter.formatBytes(next.getDeviceId()));
                        isAfChannelAvailable = true;
                        break;
                    }
                }
            }
            ErrorLogger.logValue("doDisconnect  isAfChannelAvailable: ", isAfChannelAvailable, TAG);
            if (isAfChannelAvailable) {
                // disconnectLink returning true means a disconnect was started and the result
                // arrives through onDisconnected, so the head must stay queued.
                return !disconnectLink(linkRequest);
            }
            AppUtils.logWarn(TAG, "ONET_TRACK, already disconnected, processDisconnectCallback");
            DeviceManager.InstanceHolder.instance.resetDeviceByDvd(dvd);
            List<LinkInfo> linkInfoListByBytes = this.linkInfoManager.getLinkInfoListByBytes(dvd);
            if (linkInfoListByBytes != null) {
                for (int index = 0; index < linkInfoListByBytes.size(); index++) {
                    linkRequest.mConnectOption.setConnectionType(linkInfoListByBytes.get(index).connectionType);
                    processDisconnectCallback2(linkRequest, null);
                }
            }
        } else if (linkInfo == null || linkInfo.linkState != 2) {
            AppUtils.logDebug(TAG, "ONET_TRACK, already disconnected, processDisconnectCallback");
            DeviceManager.InstanceHolder.instance.resetDeviceByDvd(dvd);
            processDisconnectCallback2(linkRequest, null);
        } else if (clientId != -1) {
            if (linkInfo.isClientEmpty()) {
                isProcessDone = true ^ disconnectLink(linkRequest);
            } else {
                AppUtils.logDebug(TAG, "ONET_TRACK, fake disconnected, processDisconnectCallback");
                processDisconnectCallback2(linkRequest, null);
            }
            ErrorLogger.logValue("isProcessDone : ", isProcessDone, TAG);
            if (isProcessDone) {
                pollLinkRequestSynced();
                return false;
            }
        } else {
            // Internal requests under client -1 skip the client check and disconnect the link
            // directly.
            isProcessDone = !disconnectLink(linkRequest);
        }
        return isProcessDone;
    }

    /**
     * Serves a connect head. Returns true when the request is finished (cancelled, already
     * connected, in P2P conflict or failed to start) and false while an asynchronous connect is
     * under way. Type-2 requests look up stored pair info. With it a direct connect is tried;
     * without it, or when the option skips direct pairing, a full pairing runs. Artificial
     * requests, marked by mEnabled, use connectArtificialDevice either way.
     */
    public final boolean processConnectRequest(LinkRequest linkRequest, byte[] bArr, int i) {
        if (linkRequest.isCancelled()) {
            AppUtils.logDebug(TAG, "ONET_TRACK, linkRequest cancelled, no callback");
            return true;
        }
        boolean z = true;
        // Type 16 is never treated as already connected here and always reconnects.
        if ((i != 16) && isAccessoryConnected(bArr, i)) {
            AppUtils.logDebug(TAG, "ONET_TRACK, already connected, processConnectCallback");
            DeviceManager.InstanceHolder.instance.resetDeviceByDvd(bArr);
            processConnectCallback2(linkRequest, null);
            return true;
        }
        AppUtils.logDebug(TAG, "ONET_TRACK, start doConnect");
        ONetDevice oNetDevice = linkRequest.mDevice;
        // checkP2pConflict has already reported the conflict, so the request just ends.
        if (checkP2pConflict(linkRequest)) {
            return true;
        }
        AppUtils.logVerbose(TAG, "ONET_TRACK, doConnect");
        ONetDevice oNetDevice2 = oNetDevice;
        Context context = linkRequest.mContext;
        ILinkManager iLinkManager = linkRequest.mConnectCallback;
        ONetConnectOption oNetConnectOption = linkRequest.mConnectOption;
        // These checks leave z false, which the final negation turns into true, so the request
        // ends without further report.
        if (oNetDevice2 == null) {
            AppUtils.logError(TAG, "Invalid link request device");
            z = false;
        } else if (linkRequest.isCancelled()) {
            AppUtils.logError(TAG, "Link request cancelled");
            z = false;
        } else if (iLinkManager == null) {
            AppUtils.logError(TAG, "Invalid link request connectCallback");
            z = false;
        } else {
            ONetInternalDevice internalDevice = DeviceManager.InstanceHolder.instance.getOrCreateInternalDevice(oNetDevice2);
            internalDevice.setCreationType(oNetDevice2.getCreationType());
            // Client -2 brings fresh DeviceInfo in its request, which replaces the stored one.
            if (linkRequest.mClientId == -2) {
                internalDevice.setDeviceInfo(linkRequest.mDevice.getDeviceInfo());
                AppUtils.logInfo(TAG, "doConnect:refresh deviceInfo=" + internalDevice.getDeviceInfo().toString());
            }
            AppUtils.logInfo(TAG, "interDv=" + internalDevice);
            int i2 = linkRequest.mClientId;
            int connectionType = oNetConnectOption.getConnectionType();
            int channelType = oNetConnectOption.getChannelType();
            PairInfo pairInfo = null;
            // Only type 2 looks up stored pair info; for every other type pairInfo stays null and
            // the full-pairing or artificial path is taken.
            if (connectionType == 2) {
                // Pair info is stored Base64-encoded under "PairInfo_<hex dvd>"
                byte[] dvd = oNetDevice2.getDvd();
                String key = "PairInfo_" + HexUtils2.bytesToHex(dvd);
                AppUtils.logVerbose(TAG, "getPairInfo");
                String string = PermissionPreferences.getSharedPreferences(context).getString(key, "");
                if (!TextUtils.isEmpty(string)) {
                    // A corrupt or unreadable entry leaves pairInfo null, so the request falls
                    // back to full pairing.
                    ByteArrayInputStream stream = new ByteArrayInputStream(Base64.decode(string.getBytes(StandardCharsets.UTF_8), 0));
                    try {
                        ObjectInputStream objectStream = new ObjectInputStream(stream);
                        pairInfo = (PairInfo) objectStream.readObject();
                        objectStream.close();
                    } catch (IOException | ClassNotFoundException e) {
                        AppUtils.logError(TAG, "getPairInfo: IOException | ClassNotFoundException=" + e.getLocalizedMessage());
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            AppUtils.logError(TAG, "getPairInfo finally: IOException=" + e.getLocalizedMessage());
                        }
                    }
                }
            }
            Bundle customizedData = oNetDevice2.getCustomizedData();
            internalDevice.setCustomizedData(customizedData);
            // The option's extras replace the device bundle only when the device's own bundle is
            // missing or empty.
            if ((customizedData == null || customizedData.size() < 1) && oNetConnectOption.getExtraData() != null && oNetConnectOption.getExtraData().size() > 0) {
                internalDevice.setCustomizedData(oNetConnectOption.getExtraData());
            }
            DeviceManager.InstanceHolder.instance.dumpDeviceMaps();
            AppUtils.logInfo(TAG, "ONET_TRACK, doConnect isArtificial=" + linkRequest.mEnabled);
            // Argument roles shift at the calls below. The client id travels as
            // fullConnectDeviceWithOaf's key type and as connectArtificialDevice's clientId.
            // directConnectWithOaf receives it as connectionType, the connection type as
            // channelType and the channel type as requestId.
            if (pairInfo == null || oNetConnectOption.isSkipDirectPair()) {
                if (linkRequest.mEnabled) {
                    AppUtils.logDebug(TAG, "ONET_TRACK, full, Artificial case");
                    z = connectArtificialDevice(context, internalDevice, i2, connectionType, channelType, iLinkManager);
                } else {
                    AppUtils.logDebug(TAG, "ONET_TRACK, full, pair");
                    z = fullConnectDeviceWithOaf(context, internalDevice, i2, connectionType, channelType, oNetConnectOption.getExtraData() != null ? oNetConnectOption.getExtraData().getBoolean("onet_connect_is_senseless") : false, iLinkManager);
                }
            } else {
                AppUtils.logInfo(TAG, "doConnect: pairInfo: " + pairInfo.toString());
                if (linkRequest.mEnabled) {
                    AppUtils.logDebug(TAG, "ONET_TRACK, direct, Artificial case");
                    z = connectArtificialDevice(context, internalDevice, i2, connectionType, channelType, iLinkManager);
                } else {
                    AppUtils.logDebug(TAG, "ONET_TRACK, direct connect");
                    z = directConnectWithOaf(context, pairInfo.getSsid(), internalDevice, i2, connectionType, channelType, iLinkManager);
                }
            }
        }
        // Example: a started pairing leaves z true and returns false, so the head stays queued for
        // PairListener.
        return true ^ z;
    }

    /**
     * Queues an internal P2P connect (request type 0, type 2, channel i2, forced flag z) for an
     * artificial device built from the direct-connect builder. Unless restricted, an enabled Wi-Fi
     * hotspot aborts it and sends -30 to the peer. The callback comes from a pending request of
     * client i, which is removed from pendingLinkRequests, or is the internal callback under -1
     * when none matches; it is registered under the chosen id. The head's retry count is set to 3.
     */
    public final void produceBt2p2pLinkRequest(DirectConnectOption.Builder builder, int i, boolean z, int i2) {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            if (!IoUtils.isRestricted() && WifiManagerNative.getWifiApState(AppContext.getContext().getSystemService(WifiManager.class)) == WifiManager.WIFI_AP_STATE_ENABLED) {
                AppUtils.logDebug(TAG, "produceBT2P2PLinkRequest, wifi ap was opened\uff0c return");
                sendToPadOrPcP2PError(builder.deviceMac, -30);
                return;
            }
            // Default callback when no pending request supplies one; in that case client i is
            // replaced by -1 below.
            ILinkManager iLinkManager = this.internalCallback;
            if (i != -1) {
                AppUtils.logDebug(TAG, "onMessageReceived size =" + this.pendingLinkRequests.size());
                boolean z2 = false;
                for (LinkRequest linkRequest : this.pendingLinkRequests) {
                    if (i == linkRequest.mClientId) {
                        ILinkManager iLinkManager2 = linkRequest.mConnectCallback;
                        if (iLinkManager2 == null) {
                            AppUtils.logDebug(TAG, "callback == null");
                            // With no callback on the pending request, the last value in the map's
                            // iteration order is taken, which can be any registered client.
                            Iterator<ILinkManager> it = this.linkManagers.values().iterator();
                            while (it.hasNext()) {
                                iLinkManager2 = it.next();
                            }
                        }
                        this.pendingLinkRequests.remove(linkRequest);
                        z2 = true;
                        if (iLinkManager2 != null) {
                            iLinkManager = iLinkManager2;
                        }
                        break;
                    }
                }
                AppUtils.logDebug(TAG, "onMessageReceived isFind=" + z2);
                if (!z2) {
                    i = -1;
                }
            }
            // The chosen id gets this callback, so processLinkRequest finds one when it serves the
            // request.
            this.linkManagers.put(Integer.valueOf(i), iLinkManager);
            AppUtils.logDebug(TAG, "produceBT2P2PLinkRequest");
            if (InstanceHolder.INSTANCE.getCurrentLinkRequest() != null) {
                InstanceHolder.INSTANCE.getCurrentLinkRequest().mRetryCount = 3;
            }
            DirectConnectOption directConnectOption = new DirectConnectOption(builder);
            ONetDevice createDefaultDevice;
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                createDefaultDevice = ONetCoreManager.getInstance().createDefaultDevice();
                AppUtils.logDebug(TAG, "produceBT2P2PLinkRequest set name" + builder.name);
                createDefaultDevice.setPeerDeviceName(builder.name);
            } catch (RemoteException unused) {
                AppUtils.logError(TAG, "createDefaultDevice RemoteException");
                return;
            }
            createDefaultDevice.setDirectConnectOption(directConnectOption);
            // getArtificialDevice may return null; produceLinkRequest2 then reports -1 with stage
            // 12 instead of queuing.
            ONetInternalDevice artificialDevice = getArtificialDevice(createDefaultDevice);
            ONetConnectOption oNetConnectOption = new ONetConnectOption(2);
            oNetConnectOption.setChannelType(i2);
            // The option's extras are the device's bundle itself, so the forced flag is written
            // into that bundle too.
            if (artificialDevice != null) {
                oNetConnectOption.setExtraData(artificialDevice.getCustomizedData());
                oNetConnectOption.getExtraData().putBoolean("onet_connect_p2p_is_forced", z);
            }
            LinkRequest.LinkRequestBuilder requestBuilder = new LinkRequest.LinkRequestBuilder();
            requestBuilder.mContext = AppContext.getContext();
            requestBuilder.mRequestType = 0;
            requestBuilder.mDevice = artificialDevice;
            requestBuilder.mConnectOption = oNetConnectOption;
            requestBuilder.mClientId = i;
            requestBuilder.mConnectCallback = iLinkManager;
            // notifyErrorOccurred and uploadDeviceConnectResult look for this name to treat the
            // request as driven by the peer.
            requestBuilder.mClientName = "bt2p2p_connection";
            requestBuilder.mEnabled = true;
            produceLinkRequest2(requestBuilder.build());
        } catch (RemoteException unused2) {
            AppUtils.logError(TAG, "produceBT2P2PLinkRequest RemoteException ");
        }
    }

    /**
     * Registers a link for an accessory as it came up, with its derived type, channel 0, state 1
     * and the accessory's details. Tablets use it before processConnectCallback2 so that method
     * finds the entry. A null accessory gives null.
     */
    public final LinkInfo addConnectedLink(PeerAccessory peerAccessory) {
        if (peerAccessory == null) {
            AppUtils.logWarn(TAG, "addConnectedLink: accessory is null!");
            return null;
        }
        LinkInfo createLinkInfo = createLinkInfo(peerAccessory.getDeviceId(), ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType()), 0, null);
        createLinkInfo.updateFromAccessory(peerAccessory);
        return createLinkInfo;
    }

    /**
     * New link info in state 1 with the given connection type, channel type and optional SSID. The
     * object returned by addLinkInfoByBytes is handed back, and callers change its state and
     * clients afterwards.
     */
    public final LinkInfo createLinkInfo(byte[] bArr, int i, int i2, String str) {
        LinkInfo linkInfo = new LinkInfo();
        linkInfo.connectionType = i;
        linkInfo.channelType = i2;
        linkInfo.linkState = 1;
        if (str != null) {
            linkInfo.networkInfo.ssid = str;
        }
        return this.linkInfoManager.addLinkInfoByBytes(bArr, linkInfo);
    }

    /**
     * Admission check before queuing. The retry count is reset to 1, a cancelled request is
     * dropped without a report, and a null device is reported with -1 and stage 12. With a
     * non-empty queue, a full queue gives -10 and a duplicate from a normal client gives -4, both
     * reported with stage 13. An empty queue skips these checks, so a request offered to it is
     * always accepted.
     */
    public final void produceLinkRequest2(LinkRequest linkRequest) {
        AppUtils.logDebug(TAG, "ONET_TRACK, produceLinkRequest");
        linkRequest.mRetryCount = 1;
        ONetInternalDevice oNetInternalDevice = linkRequest.mDevice;
        ILinkManager iLinkManager = linkRequest.mConnectCallback;
        if (linkRequest.isCancelled()) {
            AppUtils.logDebug(TAG, "produceLinkRequest() LinkReq.isCancelled, return");
            return;
        }
        if (oNetInternalDevice == null) {
            AppUtils.logInfo(TAG, "device not found! device=" + oNetInternalDevice);
            reportConnectError(oNetInternalDevice, iLinkManager, -1, 12);
            return;
        }
        synchronized (this.linkRequests) {
            if (!this.linkRequests.isEmpty()) {
                AppUtils.logInfo(TAG, "All link requests=" + this.linkRequests);
                int i;
                int deviceType = linkRequest.mDevice.getDeviceType();
                if (isRequestQueueFull()) {
                    i = -10;
                } else {
                    int i2 = linkRequest.mClientId;
                    // Client ids -1 and -2 are exempt from duplicate detection. Example: client
                    // 100 with a non-cancelled queued request for a type-6 device gets -4 for
                    // another type-6 device, but not for a type-10 device.
                    if (i2 != -2 && i2 != -1 && hasDuplicatedRequest(i2, deviceType)) {
                        i = -4;
                    } else {
                        i = 0;
                    }
                }
                if (i != 0) {
                    reportConnectError(oNetInternalDevice, iLinkManager, i, 13);
                    return;
                }
            }
            // offerLinkRequest takes the lock again. Holding it across check and offer keeps
            // another producer from filling the queue in between.
            offerLinkRequest(linkRequest);
        }
    }

    /**
     * True only when the head request's device has this id; requests behind the head are not
     * looked at. A null id gives false.
     */
    public final boolean hasLinkRequest(byte[] bArr) {
        if (bArr == null) {
            AppUtils.logWarn(TAG, "Invalid device");
            return false;
        }
        synchronized (this.linkRequests) {
            AppUtils.logDebug(TAG, "Link Requests=" + this.linkRequests);
            if (!isFirstLinkRequestMatch(bArr)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Pre-check used by connect. Returns 0 when the request may go on, -10 for a full queue, -4
     * for a duplicate (same client and device type, for any client id here) and -9 for type 4 on
     * physical channel 1.
     */
    public final int checkLinkRequest(int i, ONetConnectOption oNetConnectOption, int i2) {
        boolean z;
        if (isRequestQueueFull()) {
            return -10;
        }
        synchronized (this.linkRequests) {
            if (this.linkRequests.isEmpty()) {
                z = false;
            } else {
                AppUtils.logInfo(TAG, "checkDuplicatedLinkRequest: All link requests=" + this.linkRequests);
                z = hasDuplicatedRequest(i, i2);
            }
        }
        if (z) {
            return -4;
        }
        int connectionType = oNetConnectOption.getConnectionType();
        int channelType = oNetConnectOption.getChannelType();
        boolean z2 = false;
        if (connectionType == 4) {
            if (channelType == 1) {
                z2 = true;
                AppUtils.logWarn(TAG, "BLE does not support CHANNEL_TYPE_PHYSICAL");
            }
        }
        if (z2) {
            return -9;
        }
        return 0;
    }

    /**
     * Full means more than three requests, so a fifth request is refused while four are queued.
     * The size is read under the lock.
     */
    public final boolean isRequestQueueFull() {
        boolean z;
        synchronized (this.linkRequests) {
            z = this.linkRequests.size() > 3;
            AppUtils.logInfo(TAG, "ONET_TRACK, request queue size= " + this.linkRequests.size());
        }
        return z;
    }

    /**
     * Removes a link and recomputes the device state in one step under this instance's monitor,
     * the same one updateDeviceConnectionState2 holds. A null device returns a new empty LinkInfo
     * instead of null. When the device is still online but no longer has this type, its connect
     * type switches to the first remaining link's type.
     */
    public final LinkInfo removeConnectedLink(ONetInternalDevice oNetInternalDevice, int i) {
        if (oNetInternalDevice == null) {
            AppUtils.logDebug(TAG, "removeConnectedLink device is null!");
            return new LinkInfo();
        }
        AppUtils.logDebug(TAG, "removeConnectedLink connectionType=" + i + ", device=" + oNetInternalDevice);
        LinkInfo removeLinkInfoByType = removeLinkInfoByType(oNetInternalDevice.getDvd(), i);
        synchronized (this) {
            AppUtils.logVerbose(TAG, "updateDeviceConnectionState");
            int connectState = oNetInternalDevice.getConnectState();
            int i2 = 2;
            if (!this.linkInfoManager.isDeviceOnline(oNetInternalDevice.getDvd())) {
                i2 = oNetInternalDevice.isDiscovered() ? 1 : 3;
            }
            boolean isLinkConnected = this.linkInfoManager.isLinkConnected(oNetInternalDevice.getDvd(), i);
            AppUtils.logVerbose(TAG, "updateDeviceConnectionState isLinkedExisted " + isLinkConnected);
            // Example: links [32, 2] with type 2 removed leave [32]. The device is online and type
            // 2 is no longer connected, so its connect type becomes 32.
            if (i2 == 2 && !isLinkConnected) {
                CopyOnWriteArrayList<LinkInfo> linkInfoListByBytes = this.linkInfoManager.getLinkInfoListByBytes(oNetInternalDevice.getDvd());
                if (linkInfoListByBytes != null) {
                    oNetInternalDevice.setConnectType(linkInfoListByBytes.get(0).connectionType);
                }
            }
            AppUtils.logDebug(TAG, "updateDeviceConnectionState()  oldState=" + connectState + ",newState=" + i2);
            DeviceManager.InstanceHolder.instance.setDeviceState2(oNetInternalDevice, i2);
        }
        return removeLinkInfoByType;
    }

    /**
     * The caller must hold the queue lock. A request counts as a duplicate only for the same
     * client, when not cancelled and when its device has the same device type; the device itself
     * is not compared.
     */
    public final boolean hasDuplicatedRequest(int i, int i2) {
        Iterator<LinkRequest> it = this.linkRequests.iterator();
        while (it.hasNext()) {
            LinkRequest next = it.next();
            int deviceType = next.mDevice.getDeviceType();
            if (i == next.mClientId) {
                if (next.isCancelled()) {
                    AppUtils.logWarn(TAG, "ONET_TRACK, cancelled but not duplicated client=" + i);
                } else if (deviceType == i2) {
                    AppUtils.logWarn(TAG, "ONET_TRACK, duplicated request from client=" + i + ",deviceType=" + deviceType);
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Removes the first link of the given type for the id and returns it in state 4, or null when
     * none exists or the id is empty. Example: links [2, 32] with type 32 leave [2] and return the
     * type-32 entry.
     */
    public final LinkInfo removeLinkInfoByType(byte[] dv, int availableConnectionType) {
        LinkInfoManager infoManager = linkInfoManager;
        LinkInfo matchedLinkInfo = null;
        if (dv != null && dv.length != 0) {
            CopyOnWriteArrayList<LinkInfo> linkInfos = infoManager.getLinkInfoList(HexUtils2.bytesToHex(dv));
            AppUtils.logDebug("LinkInfoManager", "removeLinkInfo, type=" + availableConnectionType);
            for (LinkInfo linkInfo : linkInfos) {
                if (linkInfo.connectionType == availableConnectionType) {
                    AppUtils.logDebug("LinkInfoManager", "found item with specified connectionType:" + linkInfo);
                    linkInfos.remove(linkInfo);
                    matchedLinkInfo = linkInfo;
                    break;
                }
            }
        } else {
            AppUtils.logInfo("LinkInfoManager", "remove: dvd is empty");
        }
        if (matchedLinkInfo == null) {
            AppUtils.logInfo("LinkManager", "dvd has no linkInfo, nothing to be removed!");
            return null;
        } else {
            matchedLinkInfo.linkState = 4;
            return matchedLinkInfo;
        }
    }

    /**
     * The caller must hold the queue lock. Only the head is compared, by exact id bytes.
     */
    public final boolean isFirstLinkRequestMatch(byte[] dv) {
        if (!linkRequests.isEmpty()) {
            LinkRequest firstRequest = linkRequests.peekFirst();
            if (firstRequest == null) {
                AppUtils.logDebug("LinkManager", "checkFirstLinkRequest() linkRequest is null!");
                return false;
            }
            ONetDevice linkRequestDevice = firstRequest.mDevice;
            if (linkRequestDevice == null) {
                AppUtils.logDebug("LinkManager", "checkFirstLinkRequest() dv in linkRequest is null!");
                return false;
            }
            if ((linkRequestDevice.getDvd() != null) && (Arrays.equals(linkRequestDevice.getDvd(), dv))) {
                AppUtils.logInfo("LinkManager", "First link request matches by dvd");
                return true;
            }
        }
        return false;
    }

    /**
     * Pending QR state, including the setup manager's queued handler messages, is cleared before
     * the group is removed.
     */
    public final void removeP2pGroup() {
        clearPendingState();
        // connectionMonitor must already exist here: registerCallback (initConnectionMonitor) or
        // startQrCodeLink creates it.
        connectionMonitor.removeGroup();
    }

    /**
     * Prepares the setup manager for a QR connect. When none exists, it is created with a callback
     * that reports -20 with stage 35 and polls the head. An existing manager keeps its earlier
     * callback and only has its pending state cleared. registerCallback creates the manager as
     * well, so this QR callback is installed only when no client registered before.
     */
    public final void startQrCodeLink(Context context, ONetInternalDevice interDv, ILinkManager connectCallback) {
        WifiSetupManager monitor = connectionMonitor;
        if (monitor == null) {
            connectionMonitor = new WifiSetupManager();
            connectionMonitor.init(new ONetP2pManager.StateCallback() {
                @Override
                public final void onStateChanged(int reason) {
                    reportConnectError(interDv, connectCallback, -20, 35);
                    AppUtils.logError("LinkManager", "QrCode init error reason : " + reason);
                    pollLinkRequestSynced();
                }
            });
        } else {
            clearPendingState();
        }
    }

    /**
     * Resets the QR tracking state of the existing setup manager and drops its pending messages.
     */
    public final void clearPendingState() {
        // Synchronizes on the manager object itself, so connectionMonitor must be non-null. A null
        // handler or P2P manager is skipped.
        WifiSetupManager monitor = connectionMonitor;
            // reset the QR tracking state of the existing setup manager
            synchronized (monitor) {
                AppUtils.logDebug("WifiSetupManager", "QRTrack clear WifiSetupManager");
                monitor.connecting = Boolean.FALSE;
                monitor.sessionActive = false;
                monitor.mcConnectPending = false;
                Handler handler = monitor.handler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                ONetP2pManager p2pManager = monitor.manager;
                if (p2pManager != null) {
                    p2pManager.clear();
                }
            }
    }

    /**
     * Removes a client's queued requests except the head. The head is being served, and its
     * completion path polls the head; removing it here would make that poll drop the next request
     * instead.
     */
    public final void removeLinkRequestsByPid(int clientId) {
        synchronized (linkRequests) {
            if (linkRequests.isEmpty()) {
                AppUtils.logWarn("LinkManager", "mLinkReqs.isEmpty()");
                return;
            }

            Iterator<LinkRequest> iterator = linkRequests.iterator();
            // the first link request is kept
            if (iterator.hasNext()) {
                iterator.next();
            }

            while (iterator.hasNext()) {
                LinkRequest linkRequest = iterator.next();
                // remove the other link requests with the same clientId
                if (linkRequest.mClientId == clientId) {
                    iterator.remove();
                }
            }
        }

    }

    /**
     * Connect to a device.
     *
     * @param connectOption connect option
     * @param dev           device to be connected.
     */
    public final void connect(Context context, ONetDevice dev, ONetConnectOption connectOption) throws RemoteException {
        // The calling pid serves as client id, matching the keys of linkManagers and the pid
        // SessionManager reports when the process ends.
        int clientId = Binder.getCallingPid();
        String clientName = CallingPackageResolver.getCallingPackage(context, Binder.getCallingUid(), Binder.getCallingPid());
        AppUtils.logDebug("LinkManager", "ONET_TRACK, connect, connectOption=" + connectOption + ", pid=" + clientId
                + ", uid=" + Binder.getCallingUid() + ", callingPackage = " + clientName + ", device=" + dev);
        if (dev == null) {
            AppUtils.logDebug("LinkManager", "ONET_TRACK, connect device is null! ");
            return;
        }
        // Unless disabled, a device the user connects to leaves the senseless blacklist before any
        // checks run.
        if (!IoUtils.isDisabled() && dev.getDvd() != null) {
            AppUtils.logDebug("LinkManager", "ONET_TRACK, connect removeBlacklist ");
            SenselessConnectionManager.getInstance().removeBlacklist(dev.getDvd());
        }

        ILinkManager connectCallback = linkManagers.get(clientId);
        // Failures are reported with stage 5, to a null callback when the client never registered.
        int checkRes = checkLinkRequest(clientId, connectOption, dev.getDeviceType());
        if (checkRes != 0) {
            reportConnectError(dev, connectCallback, checkRes, 5);
            return;
        }

        // Creation type 1 marks an artificial device, which is resolved through its bundle; the
        // request's mEnabled carries this flag to processConnectRequest.
        boolean isVirtualDevice = (dev.getCreationType() == 1);
        ONetInternalDevice interDv;
        DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
        deviceManager.dumpDeviceMaps();

        if (isVirtualDevice) {
            interDv = getArtificialDevice(dev);

            if ((interDv == null) || (interDv.getDvd() == null) || (interDv.getDvd().length == 0)) {
                AppUtils.logInfo("LinkManager", "getArtificialDv return, dv identity is not set, notifyErrorOccurred");
                reportConnectError(dev, connectCallback, -15, 6);
                return;
            }
        } else {
            interDv = deviceManager.getOrCreateInternalDevice(dev);
            // A real device has any artificial state held for it in DeviceManager cleared.
            deviceManager.clearArtificialState(interDv);
        }
        interDv.setConnectType(connectOption.getConnectionType());
        AppUtils.logDebug("LinkManager", "LinkRequest interDv=" + interDv);
        // Stats for the first connect of the day are saved in the background; later connects on
        // the same day skip this step.
        if (!ConnectStats.isRecordedToday("onet_daily_connect_count")) {
            BackgroundExecutor.execute(() -> ConnectStats.saveConnectStatsInfo(dev));
        }

        LinkRequest.LinkRequestBuilder linkRequestBuilder = new LinkRequest.LinkRequestBuilder();
        linkRequestBuilder.mRequestType = LINK;
        linkRequestBuilder.mDevice = interDv;
        linkRequestBuilder.mConnectOption = connectOption;
        linkRequestBuilder.mClientId = clientId;
        linkRequestBuilder.mClientName = clientName;
        linkRequestBuilder.mConnectCallback = connectCallback;
        linkRequestBuilder.mEnabled = isVirtualDevice;
        linkRequestBuilder.mContext = context;
        produceLinkRequest2(linkRequestBuilder.build());
    }

    /**
     * Removes the P2P group if P2P is connected.
     *
     * @return true if a group was removed
     */
    public final boolean removePadGo() {
        clearPendingState();
        ONetP2pManager p2pManager = connectionMonitor.manager;
        if (p2pManager == null ? false : p2pManager.eventHandler.connected) {
            AppUtils.logDebug("LinkManager", "ONET_TRACK, removePadGO: p2p connected, remove go first");
            connectionMonitor.removeGroup();
            return true;
        }
        return false;
    }





    /**
     * Connects an artificial device, choosing a path by its connection type and its pairing state.
     */
    public final boolean connectArtificialDevice(final Context appContext, final ONetInternalDevice device, final int clientId, final int channelType, final int channelMode, final ILinkManager linkHelper) {
        // Parameter roles: clientId is the client id, channelType carries the connection type and
        // channelMode the channel type. Type 32 needs a MAC, an id and an alias; type 2 picks
        // quick connect, direct pairing, MAC QR or SSID QR from the bundle. Type 16 connects to a
        // known AP address or queries a cached LAN IP, and type 1 starts BT pairing. Returns true
        // while an asynchronous step is under way and false when the request is finished.
        AppUtils.logDebug("LinkManager", "connectArtificialDevice: device" + " connectionType=" + channelType + " device:" + device);
        device.setConnectType(channelType);
        boolean ok = true;
        if (channelType != 1) {
            if (channelType == 32) {
                final BaseBundle dv_bundle5 = device.getCustomizedData();
                boolean btInsecurePaired;
                if (dv_bundle5 == null) {
                    AppUtils.logError("LinkManager", "isBtInsecurePaired:dv.bundle == null");
                    btInsecurePaired = false;
                }
                else {
                    final String macAddr = dv_bundle5.getString("onet_direct_connect_key_mac_addr");
                    final String dvd = dv_bundle5.getString("onet_direct_connect_key_device_id");
                    final String akStr = dv_bundle5.getString("onet_direct_connect_key_ksc_alias");
                    AppUtils.logDebug("LinkManager", "isBtInsecurePaired: macAddr=" + DebugFormatter.formatString(macAddr) + ", dvd=" + DebugFormatter.formatString(dvd) + ", as=" + DebugFormatter.formatString(akStr));
                    btInsecurePaired = !TextUtils.isEmpty(macAddr) && !TextUtils.isEmpty(dvd) && !TextUtils.isEmpty(akStr);
                }
                if (!btInsecurePaired) {
                    AppUtils.logError("LinkManager", "device connectionType: BT_INSECURE, unknown case");
                    return false;
                }
                AppUtils.logDebug("LinkManager", "device connectionType: BT_INSECURE, paired, logic");
                ConnectStats.record(1);
                final BaseBundle dvBundle = device.getCustomizedData();
                if (dvBundle == null) {
                    AppUtils.logInfo("LinkManager", "connectBtInsecureDeviceWithOaf bundle==null, notifyErrorOccurred");
                    this.reportConnectError(device, linkHelper, -18, 49);
                    return false;
                }
                final String macAddr2 = dvBundle.getString("onet_direct_connect_key_mac_addr");
                final String dvd6 = dvBundle.getString("onet_direct_connect_key_device_id");
                final String akStr2 = dvBundle.getString("onet_direct_connect_key_ksc_alias");
                final String dkStsStr3 = dvBundle.getString("onet_direct_connect_key_device_ksc");
                // A type-32 connect needs a DeviceInfo to carry the BT insecure MAC;
                // ensureDeviceInfo installs one if it is missing.
                this.ensureDeviceInfo(device);
                ((DeviceInfo) device.getDeviceInfo()).setBtInsecureMac(macAddr2);
                device.setDeviceId(HexUtils2.hexToBytes(dvd6));
                final LinkInfo linkInfo3 = this.createLinkInfo(device.getDvd(), channelType, channelMode, null);
                linkInfo3.networkInfo.btMcAddress = macAddr2;
                linkInfo3.addClient(clientId);
                // Keep-alive adds Integer.MAX_VALUE as a client, which finishClient leaves in
                // place when the real client goes away.
                final boolean flagKeepAlive = dvBundle.getBoolean("onet_direct_connect_key_flag_keep_alive");
                ErrorLogger.logValue("checkFlagKeepAlive: flagKeepAlive=", flagKeepAlive, "LinkManager");
                if (flagKeepAlive) {
                    linkInfo3.addClient(Integer.MAX_VALUE);
                }
                final ConnectConfig connectConfig2 = ONetAccessoryManager.getInstance().getConnectConfig(macAddr2, channelType, dvd6, akStr2, 2, device.getDeviceType());
                if (!ONetAccessoryManager.getInstance().connectAccessoryChannel(connectConfig2, dkStsStr3)) {
                    AppUtils.logDebug("LinkManager", "ONetAccessoryManager.connect return false;");
                    // A failed channel connect removes the link just created, so no half-set link
                    // stays behind.
                    this.removeLinkInfoByType(device.getDvd(), channelType);
                    this.reportConnectError(device, linkHelper, -5, 49);
                    return false;
                }
            }
            else if (channelType == 2) {
                final BaseBundle dv_bundle = device.getCustomizedData();
                boolean quickConnect;
                if (dv_bundle == null) {
                    AppUtils.logError("LinkManager", "isPaired:dv.bundle == null");
                    quickConnect = false;
                }
                else {
                    final String remote_ip = dv_bundle.getString("onet_direct_connect_key_remote_ip");
                    final String dvd = dv_bundle.getString("onet_direct_connect_key_device_id");
                    final String as = dv_bundle.getString("onet_direct_connect_key_ksc_alias");
                    final String dk_s = dv_bundle.getString("onet_direct_connect_key_device_ksc");
                    AppUtils.logDebug("LinkManager", "isP2pPaired: ip=" + DebugFormatter.formatString(remote_ip) + ", dvd=" + DebugFormatter.formatString(dvd) + ", as=" + DebugFormatter.formatString(as) + ", dKs=" + DebugFormatter.formatString(dk_s));
                    // Quick connect needs a remote IP, a device id and an alias; it connects to
                    // the known P2P address without pairing.
                    quickConnect = !TextUtils.isEmpty(remote_ip) && !TextUtils.isEmpty(dvd) && !TextUtils.isEmpty(as);
                }
                if (!quickConnect) {
                    final BaseBundle dv_bundle2 = device.getCustomizedData();
                    boolean pairing;
                    if (dv_bundle2 == null) {
                        AppUtils.logError("LinkManager", "isP2pPairing:dv.bundle == null");
                        pairing = false;
                    }
                    else {
                        final String dvd2 = dv_bundle2.getString("onet_direct_connect_key_device_id");
                        final String ssStr = dv_bundle2.getString("onet_direct_connect_key_ssid");
                        final String pwd = dv_bundle2.getString("onet_direct_connect_key_device_password");
                        AppUtils.logDebug("LinkManager", "isP2pDirectPairingWithOaf: dvd=" + DebugFormatter.formatString(dvd2) + ", ssStr=" + DebugFormatter.formatString(ssStr));
                        // Direct OAF pairing is chosen when id and SSID are present and the
                        // password is empty; a password leads to the SSID QR path further down.
                        pairing = !TextUtils.isEmpty(dvd2) && !TextUtils.isEmpty(ssStr) && TextUtils.isEmpty(pwd);
                    }
                    if (pairing) {
                        AppUtils.logDebug("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_P2P, isP2pPairing, physic, direct");
                        ConnectStats.record(1);
                        return this.directConnectWithOaf(appContext, device.getCustomizedData().getString("onet_direct_connect_key_ssid"), device, clientId, 2, channelMode, linkHelper);
                    }
                    if (this.isP2pPairingWithMac(device)) {
                        AppUtils.logDebug("LinkManager", "connect artificial dvd, direct with mc");
                        ConnectStats.record(2);
                        AppUtils.logInfo("LinkManager", "QrCase directConnectWifiP2pDeviceWith m");
                        final DirectConnectOption option = device.getDirectConnectOption();
                        device.setDeviceId(HexUtils2.hexToBytes(option.getDvd()));
                        this.startQrCodeLink(appContext, device, linkHelper);
                        // Only channel 0 or 1 is accepted. Any other value reports -5 with stage
                        // 32, polls the head and returns false.
                        if (channelMode != 1 && channelMode != 0) {
                            AppUtils.logDebug("LinkManager", "unknown case !");
                            this.reportConnectError(device.convertToParent(), linkHelper, -5, 32);
                            AppUtils.logDebug("LinkManager", "QrCode unknown  pollLinkRequestLocked");
                            this.pollLinkRequestSynced();
                            ok = false;
                        }
                        else {
                            if (TextUtils.isEmpty(option.getDvd()) || TextUtils.isEmpty(option.getMacAddress())) {
                                AppUtils.logError("LinkManager", "Connect WifiP2p Device With mc err,  dvd : " + TextUtils.isEmpty(option.getDvd()) + " mc : " + TextUtils.isEmpty(option.getMacAddress()));
                                return false;
                            }
                            MetricsTracker.track("QRTrack Connect QR");
                            AppUtils.logDebug("LinkManager", "Connect WifiP2p Device With mc , option : " + option.toString());
                            final WifiSetupManager connection = this.connectionMonitor;
                            final QrTrackCallback callback = new QrTrackCallback(this, device, option, channelMode, clientId, appContext, linkHelper, channelType);
                            AppUtils.logDebug("WifiSetupManager", "connectP2pByMac start");
                            connection.device = device;
                            connection.linkHelper = callback;
                            connection.targetMac = device.getCustomizedData().getString("onet_direct_connect_key_mac_addr");
                            try {
                                // The advertised frequency is parsed as a float and truncated, so
                                // "2412.0" gives 2412; a missing or unreadable value gives 0.
                                connection.groupState = (int) Float.parseFloat(device.getCustomizedData().getString("onet_direct_connect_key_adv_freq"));
                            }
                            catch (Exception e2) {
                                connection.groupState = 0;
                                ErrorLogger.logException("parse advFreq err : ", e2, "WifiSetupManager");
                            }
                            connection.sessionActive = true;
                            // The group info request is asynchronous and QrTrackCallback receives
                            // the result, so true keeps the head queued.
                            connection.manager.requestGroupInfo(new GroupMacMatchListener(connection));
                            ok = true;
                        }
                        ErrorLogger.logValue("return isContinue : ", ok, "LinkManager");
                        return ok;
                    }
                    if (this.isP2pPairingWithSsid(device)) {
                        AppUtils.logDebug("LinkManager", "connect artificial dvd, direct with ssd");
                        ConnectStats.record(2);
                        AppUtils.logInfo("LinkManager", "QrCase directConnectWifiP2pDeviceWithSsd");
                        final DirectConnectOption option = device.getDirectConnectOption();
                        device.setDeviceId(HexUtils2.hexToBytes(option.getDvd()));
                        this.startQrCodeLink(appContext, device, linkHelper);
                        if (channelMode != 1 && channelMode != 0) {
                            AppUtils.logDebug("LinkManager", "unknown case !");
                            this.reportConnectError(device, linkHelper, -5, 34);
                            AppUtils.logDebug("LinkManager", "QrCode unknown  pollLinkRequestLocked");
                            this.pollLinkRequestSynced();
                            ok = false;
                        }
                        else {
                            if (TextUtils.isEmpty(option.getDvd()) || TextUtils.isEmpty(option.getPassWord()) || TextUtils.isEmpty(option.getSsid())) {
                                ok = false;
                                AppUtils.logError("LinkManager", "Connect WifiP2p Device With ssid err,  option: " + option.toString());
                                return ok;
                            }
                            // With a link of this type already stored, linkMode 2 is set and only
                            // the logical channel is connected; the Wi-Fi setup is skipped.
                            final LinkInfo linkInfo = this.linkInfoManager.findLinkInfoByBytes(device.getDvd(), channelType);
                            if (linkInfo != null) {
                                linkInfo.linkMode = 2;
                                this.connectLogicalChannel(option, channelType, device.getDeviceType());
                                return true;
                            }
                            MetricsTracker.track("QRTrack Connect QR");
                            final WifiSetupManager connection = this.connectionMonitor;
                            final QrCallback callback2 = new QrCallback(this, device, option, channelMode, clientId, appContext, linkHelper, channelType);
                            AppUtils.logDebug("WifiSetupManager", "connectP2pBySsd start");
                            connection.device = device;
                            connection.linkHelper = callback2;
                            connection.peerName = device.getCustomizedData().getString("onet_direct_connect_key_ssid");
                            connection.groupName = device.getCustomizedData().getString("onet_direct_connect_key_device_password");
                            try {
                                // Integer.parseInt is used here, so only a plain integer string
                                // such as "2412" is taken; "2412.0" or a missing value gives 0.
                                connection.groupState = Integer.parseInt(device.getCustomizedData().getString("onet_direct_connect_key_adv_freq"));
                            }
                            catch (Exception e3) {
                                connection.groupState = 0;
                                ErrorLogger.logException("parse advFreq err : ", e3, "WifiSetupManager");
                            }
                            if (!TextUtils.isEmpty(connection.peerName) && !TextUtils.isEmpty(connection.groupName)) {
                                connection.sessionActive = true;
                                final String ssid2 = connection.peerName;
                                final String pw = connection.groupName;
                                final int freq = connection.groupState;
                                AppUtils.logDebug("WifiSetupManager", " Android version is equal or higher than Q");
                                // The config fixes network name, passphrase and frequency with
                                // persistent mode off; DisconnectPcGroupListener receives it with
                                // the group info request.
                                final WifiP2pConfig config = new WifiP2pConfig.Builder().setNetworkName(ssid2).setPassphrase(pw).setGroupOperatingFrequency(freq).enablePersistentMode(false).build();
                                if (config == null) {
                                    connection.linkHelper.onLinkStateChanged(5100);
                                }
                                else {
                                    connection.manager.requestGroupInfo(new DisconnectPcGroupListener(connection, config));
                                }
                            }
                            else {
                                AppUtils.logError("WifiSetupManager", "parse parameter err, ssid=" + DebugFormatter.formatString(connection.peerName) + ", pwd=" + DebugFormatter.formatString(connection.groupName));
                                connection.linkHelper.onLinkStateChanged(5100);
                            }
                            ok = true;
                        }
                        ErrorLogger.logValue("return isContinue : ", ok, "LinkManager");
                        return ok;
                    }
                    AppUtils.logDebug("LinkManager", "connect artificial dvd,  p2p unknown case !");
                    return false;
                }
                AppUtils.logDebug("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_P2P, isP2pPaired, logic");
                ConnectStats.record(3);
                final BaseBundle dvBundle = device.getCustomizedData();
                if (dvBundle == null) {
                    AppUtils.logInfo("LinkManager", "connectWifiP2pDeviceWithOaf bundle==null, notifyErrorOccurred");
                    this.reportConnectError(device, linkHelper, -18, 27);
                    return false;
                }
                final String remote_ip2 = dvBundle.getString("onet_direct_connect_key_remote_ip");
                final String dvd3 = dvBundle.getString("onet_direct_connect_key_device_id");
                final String akStr = dvBundle.getString("onet_direct_connect_key_ksc_alias");
                final String dkStsStr = dvBundle.getString("onet_direct_connect_key_device_ksc");
                // The DeviceInfo is marked P2P paired and given the remote IP, and the device id
                // is taken from the bundle's hex value.
                this.ensureDeviceInfo(device);
                final DeviceInfo deviceInfo = (DeviceInfo) device.getDeviceInfo();
                deviceInfo.setP2pPaired(true);
                deviceInfo.setP2pIp(remote_ip2);
                device.setDeviceId(HexUtils2.hexToBytes(dvd3));
                final BaseBundle dv_bundle3 = device.getCustomizedData();
                boolean joinQrCodeP2p;
                if (dv_bundle3 == null) {
                    AppUtils.logError("LinkManager", "isQrCodeP2pPaired:dv.bundle == null");
                    joinQrCodeP2p = false;
                }
                else {
                    // A device KSC in the bundle only adds a stats record here; the connect itself
                    // is the same.
                    joinQrCodeP2p = !TextUtils.isEmpty(dv_bundle3.getString("onet_direct_connect_key_device_ksc"));
                }
                if (joinQrCodeP2p) {
                    AppUtils.logDebug("LinkManager", "QR case joinP2p");
                    ConnectStats.record(2);
                }
                // The link is created in state 1 with the remote IP as its P2P address. Unlike the
                // type-32 and type-16 paths, no client is added here.
                this.createLinkInfo(device.getDvd(), channelType, channelMode, null).networkInfo.p2pIpAddress = remote_ip2;
                final ConnectConfig connectConfig = ONetAccessoryManager.getInstance().getConnectConfig(remote_ip2, channelType, dvd3, akStr, 0, device.getDeviceType());
                if (!ONetAccessoryManager.getInstance().connectAccessoryChannel(connectConfig, dkStsStr)) {
                    AppUtils.logDebug("LinkManager", "ONetAccessoryManager.connect return false;");
                    this.removeLinkInfoByType(device.getDvd(), channelType);
                    this.reportConnectError(device, linkHelper, -5, 28);
                    return false;
                }
            }
            else {
                boolean apPaired = false;
                // Any type other than 1, 2, 16 or 32 is refused with false and no error report.
                if (channelType != 16) {
                    return false;
                }
                AppUtils.logDebug("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_AP");
                final BaseBundle dv_bundle6 = device.getCustomizedData();
                if (dv_bundle6 == null) {
                    AppUtils.logError("LinkManager", "isApPaired:device.bundle == null");
                }
                else {
                    final String ap = dv_bundle6.getString("onet_direct_connect_key_remote_ip");
                    final String dvd7 = dv_bundle6.getString("onet_direct_connect_key_device_id");
                    final String akStr3 = dv_bundle6.getString("onet_direct_connect_key_ksc_alias");
                    AppUtils.logDebug("LinkManager", "isApPaired: ap=" + DebugFormatter.formatString(ap) + ", dvd=" + DebugFormatter.formatString(dvd7) + ", Alias=" + DebugFormatter.formatString(akStr3));
                    // A stored AP pairing needs an AP IP, a device id and an alias; the channel is
                    // then connected directly.
                    apPaired = !TextUtils.isEmpty(ap) && !TextUtils.isEmpty(dvd7) && !TextUtils.isEmpty(akStr3);
                }
                if (!apPaired) {
                    // Without full AP data but with a device id, the cached LAN IP is queried, and
                    // LanCacheIpListener then completes or retries the connect.
                    final boolean empty = TextUtils.isEmpty(device.getCustomizedData().getString("onet_direct_connect_key_device_id"));
                    ok = true;
                    if (!empty) {
                        AppUtils.logDebug("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_AP, isApPairedFromCaller");
                        ConnectStats.record(1);
                        AppUtils.logDebug("LinkManager", "directConnectWifiApDeviceWithOaf");
                        final String dvdAp = device.getCustomizedData().getString("onet_direct_connect_key_device_id");
                        AppUtils.logDebug("LinkManager", "device.getCustomizedData().dvd: " + DebugFormatter.formatString(dvdAp));
                        if (TextUtils.isEmpty(dvdAp)) {
                            AppUtils.logError("LinkManager", "cached ip==null");
                            this.reportConnectError(device, linkHelper, -7, 16);
                            return false;
                        }
                        final ONetAccessoryManager manager2 = ONetAccessoryManager.getInstance();
                        // LanCacheIpListener receives the client id as its channelType and the
                        // channel type as its connectionType.
                        final LanCacheIpListener cacheIpListener = new LanCacheIpListener(appContext, device, clientId, channelMode, dvdAp);
                        try {
                            CentralManager.getInstance().initAsync(appContext, new DirectPairApCallback(manager2, dvdAp, cacheIpListener, appContext));
                            return ok;
                        }
                        catch (SdkUnsupportedException e5) {
                            logging.ErrorLogger.logException(e5, logging.ErrorLogger.newBuilder("initAsync: Init AF exception, e="), "AccessoryManager");
                            return false;
                        }
                    }
                    AppUtils.logInfo("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_AP, unknown case");
                    return false;
                }
                AppUtils.logDebug("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_AP, isApPaired");
                ConnectStats.record(3);
                final BaseBundle dvBundle2 = device.getCustomizedData();
                if (dvBundle2 == null) {
                    AppUtils.logInfo("LinkManager", "connectWifiApDeviceWithOaf bundle==null, notifyErrorOccurred");
                    this.reportConnectError(device, linkHelper, -18, 29);
                    return false;
                }
                final String apIp = dvBundle2.getString("onet_direct_connect_key_remote_ip");
                final String dvd8 = dvBundle2.getString("onet_direct_connect_key_device_id");
                final String kscAlias = dvBundle2.getString("onet_direct_connect_key_ksc_alias");
                this.ensureDeviceInfo(device);
                final DeviceInfo deviceInfo4 = (DeviceInfo) device.getDeviceInfo();
                deviceInfo4.setLANPaired(true);
                deviceInfo4.setLANIp(apIp);
                device.setDeviceId(HexUtils2.hexToBytes(dvd8));
                final LinkInfo linkInfo4 = this.createLinkInfo(device.getDvd(), channelType, channelMode, null);
                linkInfo4.networkInfo.apIpAddress = apIp;
                linkInfo4.addClient(clientId);
                final ONetAccessoryManager iap = ONetAccessoryManager.getInstance();
                final ConnectConfig connectConfig3 = ONetAccessoryManager.getInstance().getConnectConfig(apIp, channelType, dvd8, kscAlias, 0, device.getDeviceType());
                boolean iapConnectStatus;
                try {
                    AppUtils.logDebug("AccessoryManager", "ONET_TRACK, connect OAF channel. connectConfig=" + connectConfig3);
                    final AccessoryManager boundManager = iap.accessoryManager;
                    // When the framework is not bound yet, the connect is handed to a
                    // StreamDispatchTask in the background; both cases count as started.
                    if (boundManager != null && boundManager.hasBoundFramework()) {
                        iap.accessoryManager.connect(connectConfig3);
                    }
                    else {
                        AppUtils.logError("AccessoryManager", "AF channel service is not initialized");
                        BackgroundExecutor.execute(new com.heytap.accessory.stream.StreamDispatchTask(iap, connectConfig3, 5));
                    }
                    iapConnectStatus = true;
                }
                catch (Exception e4) {
                    ErrorLogger.logException(e4, logging.ErrorLogger.newBuilder("Can not connect OAF channel: "), "AccessoryManager");
                    iapConnectStatus = false;
                }
                // A connect that threw removes the new link and reports -5 with stage 30.
                if (!iapConnectStatus) {
                    AppUtils.logDebug("LinkManager", "ONetAccessoryManager.connect return false;");
                    this.removeLinkInfoByType(device.getDvd(), channelType);
                    this.reportConnectError(device, linkHelper, -5, 30);
                    return false;
                }
            }
            return true;
        }
        // Type 1 path: BT pairing needs a device id and a tag in the bundle.
        final BaseBundle dv_bundle4 = device.getCustomizedData();
        boolean btPairing;
        if (dv_bundle4 == null) {
            AppUtils.logError("LinkManager", "isBtPairing:dv.bundle == null");
            btPairing = false;
        }
        else {
            final String dvd4 = dv_bundle4.getString("onet_direct_connect_key_device_id");
            final String tagStr = dv_bundle4.getString("onet_direct_connect_key_tag");
            AppUtils.logDebug("LinkManager", "isBtPairing: dvd=" + DebugFormatter.formatString(dvd4) + ", tag=" + DebugFormatter.formatString(ONetDevice.getPureTag(tagStr)));
            btPairing = !TextUtils.isEmpty(dvd4) && !TextUtils.isEmpty(tagStr);
        }
        if (btPairing) {
            AppUtils.logDebug("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_BT, isBtPairing");
            final String tag = device.getCustomizedData().getString("onet_direct_connect_key_tag");
            AppUtils.logDebug("LinkManager", "tagStr=" + DebugFormatter.formatString(ONetDevice.getPureTag(tag)));
            if (!tag.isEmpty()) {
                ConnectStats.record(1);
                final BluetoothSetupManager connection2 = BluetoothSetupManager.getInstance();
                AppUtils.logDebug("BluetoothSetupManager", "BluetoothSetupManager::init");
                connection2.context = appContext;
                connection2.registerBroadcast = false;
                final BluetoothManager bluetoothManager = appContext.getSystemService(BluetoothManager.class);
                if (bluetoothManager != null) {
                    connection2.adapter = bluetoothManager.getAdapter();
                    if (!connection2.adapter.isEnabled()) {
                        connection2.adapter.enable();
                    }
                    if (!connection2.registerBroadcast) {
                        AppUtils.logDebug("BluetoothSetupManager", "register BtConnection mRegisterBroadcast is " + connection2.registerBroadcast);
                        connection2.registerBroadcast = true;
                        final IntentFilter filter = new IntentFilter();
                        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
                        connection2.context.registerReceiver(connection2.connectionReceiver, filter);
                    }
                    // Profile 2 is BluetoothProfile.A2DP; the proxy is delivered to
                    // profileListener.
                    connection2.adapter.getProfileProxy(connection2.context, connection2.profileListener, 2);
                }
                else {
                    AppUtils.logInfo("BluetoothSetupManager", "initialize: bluetoothManager==null");
                }
                final BluetoothSetupManager btSetupManager = BluetoothSetupManager.getInstance();
                // Errors from here on go through LinkErrorCallback, and the method still returns
                // true, so processLinkRequest does not poll here.
                final LinkErrorCallback errorCallback = new LinkErrorCallback(this, channelMode, clientId, device, appContext, linkHelper);
                final Context mBTContext = btSetupManager.context;
                final ScanConfig scanConfig = new ScanConfig(mBTContext);
                // The scan config is stored under "onet_connect_protocol_key_oaf" and filters on
                // pair state 1 and the class entry (5, 0).
                btSetupManager.protocolConfigs.put("onet_connect_protocol_key_oaf", scanConfig);
                scanConfig.scanFilters = new ArrayList<>();
                final StateScanFilter filter2 = StateScanFilter.create();
                filter2.setPairState(1);
                scanConfig.scanFilters.add(filter2);
                final ClassScanFilter filter3 = ClassScanFilter.create();
                filter3.put(5, 0);
                scanConfig.scanFilters.add(filter3);
                new ScanSetting.Builder().setScanType(1).setLowLatencyDuration(60000).setHandleByService(false).build();
                AppUtils.logDebug("BluetoothLinkWrapper", " startAFPair");
                final String dvd5 = device.getCustomizedData().getString("onet_direct_connect_key_device_id");
                String tagStr2 = device.getCustomizedData().getString("onet_direct_connect_key_tag");
                if (TextUtils.isEmpty(dvd5)) {
                    AppUtils.logError("BluetoothLinkWrapper", " directConnect dv id is null");
                    errorCallback.reportError(device, -7);
                    return ok;
                }
                final DeviceInfo deviceInfo2 = new DeviceInfo();
                // The device must be known among nearby devices; its tag, when set, replaces the
                // bundle's tag for pairing.
                final ONetDevice btDv = DeviceManager.InstanceHolder.instance.findDeviceFromNearby(dvd5, null);
                if (btDv == null) {
                    AppUtils.logError("BluetoothLinkWrapper", " directConnect can not find dv");
                    errorCallback.reportError(device, -1);
                    return ok;
                }
                if (!TextUtils.isEmpty(btDv.getTag())) {
                    tagStr2 = btDv.getTag();
                }
                AppUtils.logDebug("BluetoothLinkWrapper", " tagStr:" + DebugFormatter.formatString(tagStr2));
                deviceInfo2.setTag(tagStr2);
                final ONetAccessoryManager btAccessoryManager = ONetAccessoryManager.getInstance();
                final BluetoothPairCallback pairCallback = new BluetoothPairCallback(scanConfig, errorCallback, device);
                try {
                    CentralManager.getInstance().initAsync(mBTContext, new PairDeviceCallback(btAccessoryManager, deviceInfo2, pairCallback, mBTContext));
                    return ok;
                }
                catch (SdkUnsupportedException e6) {
                    logging.ErrorLogger.logException(e6, logging.ErrorLogger.newBuilder("initAsync: Init AF exception, e="), "AccessoryManager");
                    return ok;
                }
            }
            return false;
        }
        AppUtils.logInfo("LinkManager", "connectArtificialDevice: ONetConnectOption.CONNECTION_TYPE_BT, unknown case");
        return false;
    }


    /**
     * Runs after the request queue was emptied: the pending request timeout no longer has a
     * request to fail.
     */
    public final void onLinkRequestsCleared() {
        removeRequestTimeout();
    }

    /**
     * removeCallbacks drops every pending post of the runnable, so no timeout remains queued after
     * the call.
     */
    public final void removeRequestTimeout() {
        AppUtils.logDebug(LINK_MANAGER_TAG, "removeRequestTimeout");
        mainHandler.removeCallbacks(requestTimeoutRunnable);
    }

    /**
     * Opens the accessory channel for a paired device. An accessory that is already available is
     * delivered straight to onConnected through the channel callback; otherwise the framework
     * connects asynchronously. Returns true unless the connect failed; then -5 with stage 25 is
     * reported, the link is removed and the head polled.
     */
    public final boolean connectWithOaf(Context context, ONetInternalDevice interDv, DeviceInfo deviceInfo, int connectType,
            ILinkManager linkManager) {
        AppUtils.logDebug(LINK_MANAGER_TAG, "connectDeviceWithOaf");
        ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
        ConnectConfig connectConfig = accessoryManager.buildConnectConfig(deviceInfo, connectType);
        // The head is captured before connecting, so the code can tell whether onConnected already
        // polled it.
        LinkRequest headBeforeConnect = getCurrentLinkRequest();
        int ret;
        if (connectConfig == null) {
            AppUtils.logError("AccessoryManager", "Get connect config failed");
            ret = -1;
        } else {
            AppUtils.logDebug("AccessoryManager", "connectConfig=" + connectConfig);
            accessoryManager.checkAccessoryService();
            try {
                // Example: a peer that is already connected goes through
                // AccessoryCallback.onConnected on this thread. If that matched the head, the head
                // has been polled, and the check below skips a second poll.
                PeerAccessory peerAccessory = accessoryManager.findAvailableAccessory(connectConfig);
                if (peerAccessory != null) {
                    channel.LinkListener channelCallback = accessoryManager.channelCallback;
                    if (channelCallback != null) {
                        ((AccessoryCallback) channelCallback).onConnected(peerAccessory);
                    } else {
                        AppUtils.logError("AccessoryManager", "Invalid mChannelCallback");
                    }
                    ret = 1;
                } else {
                    // Result 0: the outcome comes later through onConnected or onDisconnected, so
                    // the head stays queued.
                    accessoryManager.accessoryManager.connect(connectConfig);
                    ret = 0;
                }
            } catch (Exception e) {
                ErrorLogger.logException(e, new StringBuilder("Can not connect AF channel="), "AccessoryManager");
                ret = -1;
            }
        }
        if (ret != -1) {
            if (ret != 1) {
                return true;
            }
            deviceInfo.getDeviceId();
            // The peer is already connected, so this connect type's request is taken off the queue
            // here, unless onConnected already polled it.
            if (getCurrentLinkRequest() == headBeforeConnect) {
                pollLinkRequestForType(connectType);
            }
            return true;
        }
        // A null config also takes this path.
        reportConnectError(interDv, linkManager, -5, 25);
        removeConnectedLink(interDv, connectType);
        deviceInfo.getDeviceId();
        pollLinkRequestForType(connectType);
        return false;
    }

    /**
     * Installs an empty DeviceInfo when the device holds none or an object of another type. The
     * tag read before the swap is written back, so the device keeps it.
     */
    public final void ensureDeviceInfo(ONetInternalDevice interDv) {
        Object aafDv = interDv.getDeviceInfo();
        if (aafDv == null || !(aafDv instanceof DeviceInfo)) {
            String tag = interDv.getTag();
            interDv.setDeviceInfo(new DeviceInfo());
            interDv.setTag(tag);
            AppUtils.logDebug(LINK_MANAGER_TAG, "Update AF device info");
        }
    }

    /**
     * Parameter roles: result carries the connection type and connectionType the device type. It
     * needs a device id, KSC and alias in the option and a stored link with an address for the
     * type; the channel is then connected with mode 0. True means the connect was requested,
     * whatever the channel result.
     */
    public final boolean connectLogicalChannel(DirectConnectOption directConnectOption, int result, int connectionType) {
        AppUtils.logDebug(LINK_MANAGER_TAG, "connectLogicalChannelWithQrResult start");
        if (TextUtils.isEmpty(directConnectOption.getDvd()) || TextUtils.isEmpty(directConnectOption.getDeviceKsc()) || TextUtils.isEmpty(directConnectOption.getKscAlias())) {
            AppUtils.logError(LINK_MANAGER_TAG, "connect logical channel err , connect option : " + directConnectOption.toString());
            return false;
        }
        byte[] dvd = HexUtils2.hexToBytes(directConnectOption.getDvd());
        int connectType = result;
        LinkInfo linkInfo = linkInfoManager.findLinkInfoByBytes(dvd, connectType);
        // Example: a link stored for this type but with an empty address for it returns false
        // without connecting.
        if (linkInfo == null || TextUtils.isEmpty(linkInfo.networkInfo.getAddress(connectType))) {
            AppUtils.logDebug(LINK_MANAGER_TAG, "connectLogicalChannelWithQrResult but linkInfo is null ");
            return false;
        }
        ConnectConfig connectConfig = ONetAccessoryManager.getInstance().getConnectConfig(linkInfo.networkInfo.getAddress(connectType), connectType, directConnectOption.getDvd(), directConnectOption.getKscAlias(), 0, connectionType);
        ONetAccessoryManager.getInstance().connectAccessoryChannel(connectConfig, directConnectOption.getDeviceKsc());
        return true;
    }

    /**
     * Removes the head's link for its type and recomputes the device state, so a failed request
     * leaves no half-created link.
     */
    public final void resetLinkState(LinkRequest linkRequest) {
        int connectType = linkRequest.mConnectOption.getConnectionType();
        byte[] dvd = linkRequest.mDevice.getDvd();
        LinkInfo linkInfo = this.linkInfoManager.findLinkInfoByBytes(dvd, connectType);
        if ((linkInfo != null)) {
            AppUtils.logDebug(LINK_MANAGER_TAG,"ONET_TRACK, reset link state for request=" + linkRequest.isDiscovered());
            removeConnectedLink(linkRequest.mDevice, connectType);
        } else {
            AppUtils.logInfo(LINK_MANAGER_TAG, "linkInfo is null for request=" + linkRequest.isDiscovered());
        }
    }

    /**
     * SessionManager notifies with the pid of a client process, and finishClient releases its
     * requests, links and callbacks. Other observables or payloads are ignored.
     */
    @Override
    public final void update(Observable observable, Object pidObj) {
        AppUtils.logDebug(LINK_MANAGER_TAG, "observable=" + observable + ", pidObj=" + pidObj);
        // A client process went away: release what it held
        if (observable instanceof SessionManager && pidObj instanceof Integer) {
            finishClient(AppContext.getContext(), (Integer) pidObj);
        }
    }

    /**
     * Moves link infos onto a device id. For matching ids, an empty source does nothing; an absent
     * or empty stored list is merged entry by entry, updating the state of a same-type entry or
     * adding it; an existing list is extended. For different ids, the list is added under the
     * current device's id.
     */
    public final void copyLinkInfoList(ONetInternalDevice currentInternalDevice, ONetInternalDevice newInternalDevice, List<LinkInfo> currentDvLinkInfos) {
        if (null == newInternalDevice || currentInternalDevice.getDvd() == null || newInternalDevice.getDvd() == null) {
            AppUtils.logError(LINK_MANAGER_TAG, "Invalid device info when copying link info list");
        } else if (Arrays.equals(currentInternalDevice.getDvd(), newInternalDevice.getDvd())) {
            if (currentDvLinkInfos.isEmpty()) {
                AppUtils.logInfo(LINK_MANAGER_TAG, "Source list is empty");
                return;
            }
            byte[] de2 = currentInternalDevice.getDvd();
            List<LinkInfo> originList = this.linkInfoManager.getLinkInfoListByBytes(de2);
            if (originList == null || originList.size() <= 0) {
                for (LinkInfo linkInfo : currentDvLinkInfos) {
                    LinkInfoManager mgr = this.linkInfoManager;
                    if (de2 == null || de2.length == 0) {
                        AppUtils.logInfo("LinkInfoManager", "update: dvd is empty");
                    } else {
                        String dvd = HexUtils2.bytesToHex(de2);
                        LinkInfo linkInfoTmp = mgr.findLinkInfo(dvd, linkInfo.connectionType);
                        if (linkInfoTmp != null) {
                            linkInfoTmp.linkState = linkInfo.linkState;
                        } else {
                            mgr.addLinkInfoByDvd(dvd, linkInfo);
                        }
                    }
                }
            } else {
                this.linkInfoManager.addLinkInfoList(de2, currentDvLinkInfos);
            }
        } else {
            LinkInfoManager linkInfoManager = this.linkInfoManager;
            linkInfoManager.addLinkInfoList(currentInternalDevice.getDvd(), currentDvLinkInfos);
        }
    }

    /**
     * Removes the P2P group for a type-2 disconnect only when nothing else needs it: not while a
     * discovered type-2 request is at the head, and not while another device holds a type-2 link.
     * With leaveP2p, the device's P2P session is left first, using the id from resolveDvd.
     */
    public final void safeRemoveP2pGroup(int connectType, ONetInternalDevice interDv, PeerAccessory peerAccessory, boolean leaveP2p) {
        if (2 != connectType) {
            AppUtils.logDebug(LINK_MANAGER_TAG, "safeRemoveP2pGroup:connectionType isn't p2p, return");
            return;
        }
        LinkRequest currentRequest = getCurrentLinkRequest();
        if (currentRequest != null && currentRequest.isDiscovered() && currentRequest.mConnectOption.getConnectionType() == 2) {
            AppUtils.logDebug(LINK_MANAGER_TAG, "safeRemoveP2pGroup:other p2p connecting, don't removeGroup");
            return;
        }
        // Example: online type-2 ids [A, B] and a call for A leave [B], so the group stays. [A]
        // alone leaves nothing, and the group is removed.
        List<String> connectedDvds = getOnlineDvdsByConnectionType(2);
        if (connectedDvds.size() > 0) {
            connectedDvds.remove(interDv.getDvdStr());
            if (connectedDvds.size() > 0) {
                AppUtils.logDebug(LINK_MANAGER_TAG, "safeRemoveP2pGroup: other p2p connected, don't removeGroup");
                return;
            }
        }
        ErrorLogger.logValue("safeRemoveP2pGroup: leaveP2p=", leaveP2p, LINK_MANAGER_TAG);
        if (leaveP2p) {
            AppUtils.logInfo(LINK_MANAGER_TAG, "ONET_TRACK, leaveP2p");
            byte[] dvd = resolveDvd(peerAccessory, interDv);
            if (dvd == null) {
                AppUtils.logInfo(LINK_MANAGER_TAG, "leaveP2p, dvd=null");
            } else {
                AppUtils.logInfo(LINK_MANAGER_TAG, "leaveP2p, dvd=" + DebugFormatter.formatBytes(dvd));
                ONetAccessoryManager.getInstance().leaveP2p(dvd);
            }
        }
        removeP2pGroup();
    }

    /**
     * The device id is used as the direct-pair SSID. The result only says whether async init
     * started: false comes only from SdkUnsupportedException. The connect outcome is delivered
     * through DirectPairListener.
     */
    public final boolean directConnectWithOaf(Context context, String deviceId, ONetInternalDevice interDv, int connectionType,
            int channelType, int requestId, ILinkManager linkManager) {
        // Parameter roles from processConnectRequest: connectionType carries the client id,
        // channelType the connection type and requestId the channel type. DirectPairListener keeps
        // them as connectionType, channelType and linkFlags.
        boolean result = true;
        // Connect mode 1 marks a direct connect for ConnectStats.
        ConnectStats.setConnectMode(1);
        AppUtils.logDebug(LINK_MANAGER_TAG, "ONET_TRACK, directConnectDeviceWithOaf:" + DebugFormatter.formatString(deviceId));
        DirectPairInfo directPairInfo = new DirectPairInfo();
        directPairInfo.setSsid(deviceId);
        ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
        DirectPairListener directConnectCallback = new DirectPairListener(context, deviceId, interDv, connectionType, channelType, requestId);
        try {
            if (false) {
                throw (SdkUnsupportedException) null;
            }
            CentralManager.getInstance().initAsync(context, new DirectPairCallback(accessoryManager, directPairInfo, directConnectCallback, context));
        } catch (SdkUnsupportedException e) {
            logging.ErrorLogger.logException(e, new StringBuilder("initAsync: Init AF exception, e="), "AccessoryManager");
            result = false;
        }
        return result;
    }

    /**
     * Sends a P2P error code to the peer over data-sync module 11015. Example: code -30 sends
     * {"linkErrorCode":-30} to the device with that id. An empty id only logs.
     */
    public final void sendToPadOrPcP2PError(String deviceId, int errorCode) {
        AppUtils.logDebug(LINK_MANAGER_TAG, "sendToPadOrPcP2PError errorCode " + errorCode);
        if (TextUtils.isEmpty(deviceId)) {
            AppUtils.logError(LINK_MANAGER_TAG, "sendToPadOrPcP2PError deviceId is empty, return");
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("linkErrorCode", errorCode);
        DataSyncManager.InstanceHolder.dataSyncManager.sendMessage(deviceId, 11015, String.valueOf(11015), jsonObject.toString());
    }

    /**
     * Builds an internal disconnect for connection type 32 and channel type 0 under client id -1.
     * The request is named and described "duplicated_bt_link".
     */
    public final void disconnectSenselessConnection(ONetInternalDevice internalDb) {
        if (internalDb == null) {
            AppUtils.logDebug(LINK_MANAGER_TAG, "disConnectExtraSenselessConnection device is null");
            return;
        }
        ONetConnectOption requestOption = new ONetConnectOption(32);
        requestOption.setChannelType(0);
        try {
            if (false) {
                throw (RemoteException) null;
            }
            AppUtils.logDebug(LINK_MANAGER_TAG, "LinkEventListenerImpl DISCONNECT BT INSECURE impl");
            // Client -1 is registered with the internal callback and an enabled flag, so the
            // request finds a callback and later fan-outs reach it.
            linkManagers.put(-1, internalCallback);
            callbackEnabled.put(-1, Boolean.TRUE);
            LinkRequest.LinkRequestBuilder builder = new LinkRequest.LinkRequestBuilder();
            builder.mContext = AppContext.getContext();
            builder.mRequestType = 1;
            builder.mDevice = internalDb;
            builder.mConnectOption = requestOption;
            builder.mClientId = -1;
            builder.mConnectCallback = internalCallback;
            builder.mClientName = "duplicated_bt_link";
            // handleDisconnect recognises the duplicate by the description, so it carries the name too.
            builder.mDescription = "duplicated_bt_link";
            // The built LinkRequest is marked as an inner request.
            builder.mInnerRequest = true;
            produceLinkRequest2(builder.build());
        } catch (RemoteException e) {
            AppUtils.logError(LINK_MANAGER_TAG, "RemoteException  e " + e.getLocalizedMessage());
        }
    }

    /**
     * State 2 when any link of the device is online, else 1 for a discovered device and 3
     * otherwise. Synchronized on this instance, as is the equivalent block in removeConnectedLink.
     */
    public final synchronized void updateDeviceConnectionState2(ONetInternalDevice interDv) {
        AppUtils.logVerbose(LINK_MANAGER_TAG, "updateDeviceConnectionState");
        int oldConnectState = interDv.getConnectState();
        byte[] dvd = interDv.getDvd();
        int newConnectState;
        if (this.linkInfoManager.isDeviceOnline(dvd)) {
            newConnectState = 2;
        } else if (interDv.isDiscovered()) {
            newConnectState = 1;
        } else {
            newConnectState = 3;
        }
        AppUtils.logDebug(LINK_MANAGER_TAG, "updateDeviceConnectionState()  oldState=" + oldConnectState + ",newState=" + newConnectState);
        DeviceManager.InstanceHolder.instance.setDeviceState2(interDv, newConnectState);
    }

    /**
     * Puts the link's peer on the device and recomputes the state before notifying the caller with
     * a parent copy, so the copy carries the new peer and state.
     */
    public final void notifyLinkConnected(Context context, ONetInternalDevice device, LinkInfo linkInfo, ILinkManager linkManager) {
        AppUtils.logDebug(LINK_MANAGER_TAG, "processLinkRequest linkInfo=" + linkInfo);
        device.setPeer(linkInfo.toPeer());
        AppUtils.logDebug(LINK_MANAGER_TAG, "linkInfo.getPeer()=" + linkInfo.toPeer());
        updateDeviceConnectionState2(device);
        AppUtils.logDebug(LINK_MANAGER_TAG, "ONET_TRACK, APP callback.doConnectCallback:" + device + ";;time=" + System.currentTimeMillis());
        notifyDeviceConnected(device.convertToParent(), linkManager);
        AppUtils.logDebug(LINK_MANAGER_TAG, "doConnectCallback interDv.convertToParent()=" + device.convertToParent());
    }

    /**
     * Uploads the connect result of the current link request with its device type, connect type and cost time.
     *
     * @param interDv device whose dvd is attached to the upload, may be null.
     */
    public final void uploadDeviceConnectResult(int errorCode, int connectType, ONetDevice interDv) {
        logging.ErrorLogger.logValue("uploadDeviceConnectResultfailID: ", errorCode, LINK_MANAGER_TAG);

        synchronized (linkRequests) {
            if (linkRequests.isEmpty()) {
                AppUtils.logWarn(LINK_MANAGER_TAG, "mLinkReqs.isEmpty()");
                return;
            }
            LinkRequest currentLinkRequest = linkRequests.peekFirst();
            if (currentLinkRequest == null) {
                AppUtils.logWarn(LINK_MANAGER_TAG, "uploadDeviceConnectResult: curLinkRequest is null!");
                return;
            }
            // The done time is set on the first upload, or again when it predates the request
            // time. Example: a request at 1000 ms elapsed and a first upload at 4000 give 3000 ms;
            // a second upload for the same head reuses 4000.
            if (currentLinkRequest.mRequestDoneTime == 0 || currentLinkRequest.mRequestDoneTime < currentLinkRequest.mRequestTime) {
                currentLinkRequest.mRequestDoneTime = SystemClock.elapsedRealtime();
            }
            long connectTime = currentLinkRequest.mRequestDoneTime - currentLinkRequest.mRequestTime;
            byte[] dvd = null;
            try {
                LinkRequest currentLinkRequest2 = currentLinkRequest;
                int deviceType = currentLinkRequest2.mDevice.getDeviceType();
                int connectionType = currentLinkRequest2.mConnectOption.getConnectionType();
                int channelType = currentLinkRequest2.mConnectOption.getChannelType();
                // bt2p2p requests for type-10 devices are not uploaded from this side.
                if (deviceType == 10 && TextUtils.equals(currentLinkRequest2.mClientName, "bt2p2p_connection")) {
                    AppUtils.logWarn(LINK_MANAGER_TAG, "pad record, phone return");
                    return;
                }

                AppUtils.logDebug(LINK_MANAGER_TAG, "uploadDeviceConnectResult, connectType: " + connectionType);

                // Request type 1 is reported as 2 and any other type as 1; connectType is the
                // stage value the caller passed.
                ConnectStatsInfo resultEvent = new ConnectStatsInfo(errorCode, deviceType, connectionType, channelType, currentLinkRequest2.mRequestType == 1 ? 2 : 1, connectType, connectTime, currentLinkRequest2.mClientName);
                if (interDv != null) {
                    dvd = interDv.getDvd();
                }
                BackgroundExecutor.execute(new ConnectStatsTask(resultEvent, 1, dvd));
            } catch (Exception e) {
                AppUtils.logError(LINK_MANAGER_TAG, "uploadDeviceConnectResult " + e);
            }
        }
    }

    /**
     * Starts disconnecting the head's link. Returns true when a disconnect was started and its
     * result arrives asynchronously, and false when it completed here, could not start or was
     * replaced by a BT connect. An active request covers all links of the device; otherwise the
     * link of the requested type must exist. Channel 1 completes locally; channel 0 goes through
     * the accessory framework or, in data-sync mode, a message to the peer.
     */
    public final boolean disconnectLink(LinkRequest linkRequest) {
        AppUtils.logVerbose(LINK_MANAGER_TAG,"ONET_TRACK, doDisconnect");
        ONetDevice deviceParam = linkRequest.mDevice;
        boolean disconnectByStatus = false;
        if (deviceParam == null) {
            AppUtils.logError(LINK_MANAGER_TAG, "deviceParam == null");
            return false;
        }
        ONetConnectOption connectOption = linkRequest.mConnectOption;
        int connectChannelType = connectOption.getChannelType();
        int connectType = connectOption.getConnectionType();
        ONetInternalDevice interDv = DeviceManager.InstanceHolder.instance.getOrCreateInternalDevice(deviceParam);
        DeviceInfo deviceInfo = (DeviceInfo) interDv.getDeviceInfo();
        AppUtils.logDebug(LINK_MANAGER_TAG, "interDv=" + interDv);
        AppUtils.logDebug(LINK_MANAGER_TAG, "connectType=" + deviceInfo.getConnectType());

        // A type-32 disconnect needs the BT insecure MAC. It comes from the resume address in the
        // bundle, else from the stored type-32 link.
        if (connectType == 32 && TextUtils.isEmpty(deviceInfo.getBtInsecureMac())) {
            String mBTAddress = deviceParam.getCustomizedData() == null ? null
                : deviceParam.getCustomizedData().getString("connect_bt_resume_address");
            if (!TextUtils.isEmpty(mBTAddress)) {
                deviceInfo.setBtInsecureMac(mBTAddress);
                AppUtils.logDebug(LINK_MANAGER_TAG, "doDisconnect setBMA");
            } else {
                LinkInfo info = this.linkInfoManager.findLinkInfoByBytes(interDv.getDvd(), 32);
                if (info != null) {
                    AppUtils.logDebug(LINK_MANAGER_TAG, "doDisconnect getBMA " + info.networkInfo.btMcAddress);
                    deviceInfo.setBtInsecureMac(info.networkInfo.btMcAddress);
                }
            }
        }
        BaseBundle bundle = linkRequest.mConnectOption.getExtraData();
        boolean isActive;
        if (bundle != null) {
            isActive = bundle.getBoolean("onet_disconnect_is_active");
        } else {
            isActive = false;
        }
        if (isActive) {
            // The request's type becomes the device's full connected mask, which onDisconnected
            // then clears bit by bit. Example: links of types 2 and 32 give 34.
            linkRequest.mConnectOption.setConnectionType(this.linkInfoManager.getConnectedType(interDv.getDvd()));
            if (this.linkInfoManager.isDeviceOnline(interDv.getDvd())) {
                AppUtils.logWarn(LINK_MANAGER_TAG, "doDisconnect:isDeviceOnline");
                List<LinkInfo> list = this.linkInfoManager.getLinkInfoListByBytes(interDv.getDvd());
                if (list != null) {
                    for (int m = 0; m < list.size(); m++) {
                        // State 3 marks each link as disconnecting, and the device takes the
                        // network info of the last link.
                        list.get(m).linkState = 3;
                        interDv.setNetworkInfo(list.get(m).networkInfo);
                    }
                }
            } else {
                AppUtils.logWarn(LINK_MANAGER_TAG, "doDisconnect: Device is offline");
            }
        } else {
            LinkInfo linkInfo = this.linkInfoManager.findLinkInfoByBytes(interDv.getDvd(), connectType);
            // A non-active request without a link of its type returns false, and doDisconnect then
            // treats the request as finished.
            if (linkInfo == null) {
                AppUtils.logWarn(LINK_MANAGER_TAG, "doDisconnect: check me: LinkInfo==null");
                return false;
            }
            linkInfo.linkState = 3;
            interDv.setNetworkInfo(linkInfo.networkInfo);
        }
        AppUtils.logDebug(LINK_MANAGER_TAG, "doDisconnect, connectionType: " + connectType + ", channelType: " + connectChannelType);
        // Physical channel: the disconnect is reported at once, the P2P group removed for type 2,
        // and false returned.
        if (connectChannelType == 1) {
            AppUtils.logDebug(LINK_MANAGER_TAG, "doDisconnect physical");
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                processDisconnectCallback2(linkRequest, null);
            } catch (RemoteException e) {
                AppUtils.logError(LINK_MANAGER_TAG, "doDisconnect: RemoteException=" + e.getLocalizedMessage());
            }
            safeRemoveP2pGroup(connectType, interDv, null, true);
        } else if (connectChannelType == 0) {
            AppUtils.logDebug(LINK_MANAGER_TAG, "doDisconnect  isActiveDisconnect: " + isActive + " device " + interDv);
            // An active logical disconnect returns true; the result comes from onDisconnected, or
            // from the peer in data-sync mode.
            if (isActive) {
                if (!IoUtils.isDataSyncMode()) {
                    disconnectDevice(interDv);
                } else {
                    // The peer receives the blacklist and active flags and this device's hex id on
                    // module 11001; the active flag defaults to true here.
                    JsonObject jSONObject = new JsonObject();
                    jSONObject.addProperty("onet_disconnect_is_blacklist", bundle.getBoolean("onet_disconnect_is_blacklist", false));
                    jSONObject.addProperty("onet_disconnect_is_active", bundle.getBoolean("onet_disconnect_is_active", true));
                    jSONObject.addProperty("device_id", HexUtils2.bytesToHex(ONetAccessoryManager.getInstance().getLocalDeviceId()));
                    DataSyncManager.InstanceHolder.dataSyncManager.sendMessage(interDv.getDvdStr(), 11001, String.valueOf(11001), jSONObject.toString());
                }
                return true;
            }
            // Example: a type-2 disconnect for a type-6 device without a type-32 link instead
            // brings up the type-32 link through connectWithOaf, marks the P2P link connected
            // again and returns false.
            if (connectType == 2 && interDv.getDeviceType() == 6 && !IoUtils.isDataSyncMode()) {
                boolean isBtLinkConnected = this.linkInfoManager.isLinkConnected(interDv.getDvd(), 32);
                ErrorLogger.logValue("doDisconnect  BT isLinkConnected : ", isBtLinkConnected, LINK_MANAGER_TAG);
                if (!isBtLinkConnected) {
                    // No BT link yet: bring up the BT insecure link instead of tearing down p2p
                    if (!TextUtils.isEmpty(interDv.getPeer().getBtMacAddress())) {
                        deviceInfo.setBtInsecureMac(interDv.getPeer().getBtMacAddress());
                    }
                    LinkInfo p2pLinkInfo = this.linkInfoManager.findLinkInfoByBytes(interDv.getDvd(), connectType);
                    if (p2pLinkInfo != null) {
                        p2pLinkInfo.linkState = 2;
                        interDv.setNetworkInfo(p2pLinkInfo.networkInfo);
                    }
                    deviceInfo.setDeviceId(interDv.getDvd());
                    connectWithOaf(AppContext.getContext(), interDv, deviceInfo, 32, linkRequest.mConnectCallback);
                    return false;
                }
                disconnectByStatus = ONetAccessoryManager.getInstance().disconnectAccessoryChannel(deviceInfo, connectType);
            } else {
                byte[] dev = interDv.getDvd();
                LinkInfo info2 = this.linkInfoManager.findLinkInfoByBytes(dev, connectType);
                // A link that is missing or no longer available is reported as disconnected at
                // once.
                if (info2 == null || !ONetAccessoryManager.getInstance().isLinkAvailable(info2, connectType)) {
                    AppUtils.logDebug(LINK_MANAGER_TAG, "ONET_TRACK,channel does not exist!already disconnected!");
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        processDisconnectCallback2(linkRequest, null);
                    } catch (RemoteException e2) {
                        AppUtils.logDebug(LINK_MANAGER_TAG, "processDisconnectCallback RemoteException = " + e2.toString());
                    }
                    return false;
                }
                disconnectByStatus = ONetAccessoryManager.getInstance().disconnectAccessoryChannel(deviceInfo, connectType);
            }
        }
        return disconnectByStatus;
    }

    /**
     * errorCode is passed both as the stats failId and as the uploaded error code, and reason
     * becomes the stage.
     */
    public final void reportConnectError(ONetDevice device, ILinkManager linkManager, int errorCode, int reason) {
        notifyErrorOccurred(device, linkManager, errorCode, errorCode, reason);
    }


    /**
     * Handles the cached LAN IP result for an AP connect. Field roles: channelType carries the
     * client id, connectionType the channel type and deviceId the hex device id. A result for a
     * device other than the head's is ignored.
     */
    public final class LanCacheIpListener implements ILanCacheIpCallback {
        public Context context;
        public ONetInternalDevice device;
        public int channelType;
        public int connectionType;
        public String deviceId;

        public LanCacheIpListener(Context context, ONetInternalDevice device, int channelType, int connType, String alias) {
            this.context = context;
            this.device = device;
            this.channelType = channelType;
            this.connectionType = connType;
            this.deviceId = alias;
        }

        /**
         * Without a provider IP, a full pairing on type 16 is retried. With one, the device is
         * moved online with the pair info, and a type-16 link in state 2 is stored with the AP
         * address and the client. An artificial head device then takes over the real device's
         * data, and handleWifiApSuccessPaired completes the connect. Failures report -11/47, -1/48
         * or -14/49 and poll.
         */
        @Override
        public final void onLanCacheIpFinished(DeviceInfo deviceInfo, Message message) {
            AppUtils.logDebug("LinkManager", "onLanCacheIpFinished:" + deviceInfo);
            if (!ONetLinkManager.this.hasLinkRequest(HexUtils2.hexToBytes(this.deviceId))) {
                AppUtils.logInfo("LinkManager", "Device is not in the request queue");
                return;
            }
            ILinkManager iLinkManager2;
            synchronized (ONetLinkManager.this.linkRequests) {
                LinkRequest linkRequest = ONetLinkManager.this.linkRequests.peekFirst();
                if (linkRequest == null) {
                    AppUtils.logWarn("LinkManager", "onPairFailure: linkRequest==null");
                    return;
                }
                // The callback is read under the lock; a cancelled request goes on with a null
                // callback.
                iLinkManager2 = linkRequest.isCancelled() ? null : linkRequest.mConnectCallback;
            }
            BaseBundle bundle;
            String providerIp;
            if (deviceInfo != null && message != null && (bundle = message.getBundle()) != null) {
                providerIp = bundle.getString("extra_provider_ip");
            } else {
                providerIp = null;
            }
            AppUtils.logDebug("LinkManager", "AP message: " + DebugFormatter.formatString(providerIp));
            if (TextUtils.isEmpty(providerIp)) {
                if (!ONetLinkManager.startPairWithDiscoveredDevice(ONetLinkManager.this, this.context, deviceInfo, this.device, this.channelType, 16, this.connectionType, iLinkManager2)) {
                    AppUtils.logInfo("LinkManager", "Retry failed, notify error");
                    ONetLinkManager.this.reportConnectError(this.device, iLinkManager2, -11, 47);
                    ONetLinkManager.this.pollLinkRequestSynced();
                }
                return;
            }
            if (deviceInfo == null || this.device.getDvd() == null || this.device.getDvd().length == 0) {
                AppUtils.logError("LinkManager", "From AF, invalid dvInfo, dvInfo=" + deviceInfo);
                ONetLinkManager.this.reportConnectError(this.device, iLinkManager2, -1, 48);
                ONetLinkManager.this.pollLinkRequestSynced();
                return;
            }
            // A DeviceInfo without a tag takes the hex id this listener was built with.
            if (TextUtils.isEmpty(deviceInfo.getTag())) {
                deviceInfo.setTag(this.deviceId);
            }
            ONetInternalDevice moveToOnlineListWithPairInfo = DeviceManager.InstanceHolder.instance.moveToOnlineListWithPairInfo(this.device, deviceInfo);
            if (moveToOnlineListWithPairInfo == null) {
                ONetLinkManager.this.reportConnectError(this.device, iLinkManager2, -14, 49);
                ONetLinkManager.this.pollLinkRequestSynced();
                return;
            }
            LinkInfo createLinkInfo = ONetLinkManager.this.createLinkInfo(moveToOnlineListWithPairInfo.getDvd(), 16, this.connectionType, null);
            createLinkInfo.linkState = 2;
            createLinkInfo.addClient(this.channelType);
            createLinkInfo.networkInfo.apIpAddress = providerIp;
            ONetLinkManager.this.updateDeviceConnectionState2(moveToOnlineListWithPairInfo);
            // An artificially created request device takes over the data of the real one
            if (this.device.getCreationType() == 1) {
                synchronized (ONetLinkManager.this.linkRequests) {
                    if (ONetLinkManager.this.linkRequests.isEmpty()) {
                        AppUtils.logWarn("LinkManager", "mLinkReqs.isEmpty()");
                    } else {
                        LinkRequest linkRequest = ONetLinkManager.this.linkRequests.peekFirst();
                        if (linkRequest == null) {
                            AppUtils.logWarn("LinkManager", "updateArtificialDeviceInLinkReqs: linkRequest is null!");
                        } else {
                            ONetDevice requestDevice = linkRequest.mDevice;
                            if (requestDevice != null && requestDevice.getTag().equals(this.device.getTag())) {
                                requestDevice.copyFrom(moveToOnlineListWithPairInfo);
                            } else {
                                AppUtils.logInfo("LinkManager", "Failed to find request device");
                            }
                        }
                    }
                }
            }
            // handleWifiApSuccessPaired looks up the type-16 link just created and completes
            // through notifyConnected with the channel type.
            ONetLinkManager.handleWifiApSuccessPaired(ONetLinkManager.this, this.context, this.device, deviceInfo, this.channelType, 16, this.connectionType, iLinkManager2);
        }
    }

    /**
     * Receives the result of a direct pairing that used the device id as SSID. Field roles from
     * directConnectWithOaf: connectionType holds the client id, channelType the connection type
     * and linkFlags the channel type.
     */
    public final class DirectPairListener implements IDirectCallback {
        public Context context;
        public String deviceId;
        public ONetInternalDevice device;
        public int connectionType;
        public int channelType;
        public int linkFlags;

        public DirectPairListener(Context context, String alias, ONetInternalDevice device, int connType, int channelType, int linkFlags) {
            this.context = context;
            this.deviceId = alias;
            this.device = device;
            this.connectionType = connType;
            this.channelType = channelType;
            this.linkFlags = linkFlags;
        }

        /**
         * A failed direct pairing deletes the stored pair info, then retries a full pairing unless
         * the request was cancelled. A null DeviceInfo resets the peer and reports -6 with stage
         * 45, and a retry that does not start reports -19 with stage 46. Both poll, as does a
         * cancelled request.
         */
        @Override
        public final void onPairFailure(DeviceInfo deviceInfo, Message message) {
            AppUtils.logInfo("LinkManager", "ONET_TRACK, directPair::onPairFailure deviceInfo=" + deviceInfo);
            ILinkManager iLinkManager;
            boolean z;
            synchronized (ONetLinkManager.this.linkRequests) {
                LinkRequest linkRequest = ONetLinkManager.this.linkRequests.peekFirst();
                if (linkRequest == null) {
                    AppUtils.logWarn("LinkManager", "onPairFailure: linkRequest==null");
                    return;
                }
                if (!linkRequest.isCancelled()) {
                    iLinkManager = linkRequest.mConnectCallback;
                    z = false;
                } else {
                    AppUtils.logDebug("LinkManager", "directPair::onPairFailure linkRequest is cancelled");
                    z = true;
                    iLinkManager = null;
                }
            }
            ONetLinkManager.removePairInfo(ONetLinkManager.this, this.context, this.device.getDvd());
            if (deviceInfo == null) {
                this.device.setPeer(new ONetPeer());
                ONetLinkManager.this.reportConnectError(this.device, iLinkManager, -6, 45);
                ONetLinkManager.this.pollLinkRequestSynced();
                return;
            }
            // z is true for a cancelled request, which is only polled.
            if (!z) {
                if (!ONetLinkManager.startPairWithDiscoveredDevice(ONetLinkManager.this, this.context, deviceInfo, this.device, this.connectionType, this.channelType, this.linkFlags, iLinkManager)) {
                    ONetLinkManager.this.reportConnectError(this.device, iLinkManager, -19, 46);
                    ONetLinkManager.this.pollLinkRequestSynced();
                }
            } else {
                ONetLinkManager.this.pollLinkRequestSynced();
            }
        }

        /**
         * A valid result needs a device id and an alias. The device is then moved online, a link
         * carrying the SSID is created and filled from the DeviceInfo, and
         * handleWifiP2pSuccessPaired completes it. An invalid result is handled like a failure:
         * -14 with stage 43 for a null DeviceInfo; otherwise the stored pair info is dropped and
         * full pairing retried, reporting -19 with stage 44 if it does not start.
         */
        @Override
        public final void onPairSuccess(DeviceInfo deviceInfo, Message message) {
            AppUtils.logDebug("LinkManager", "ONET_TRACK, directPair::onPairSuccess, interDv=" + this.device + ", dvInfo=" + deviceInfo);
            ILinkManager iLinkManager;
            boolean z;
            synchronized (ONetLinkManager.this.linkRequests) {
                LinkRequest linkRequest = ONetLinkManager.this.linkRequests.peekFirst();
                if (linkRequest == null) {
                    AppUtils.logWarn("LinkManager", "onPairFailure: linkRequest==null");
                    return;
                }
                if (!linkRequest.isCancelled()) {
                    iLinkManager = linkRequest.mConnectCallback;
                    z = false;
                } else {
                    AppUtils.logDebug("LinkManager", "directPair::onPairSuccess linkRequest is cancelled");
                    iLinkManager = null;
                    z = true;
                }
            }
            boolean validPairInfo = true;
            if (deviceInfo == null || deviceInfo.getDeviceId() == null || deviceInfo.getAlias() == null) {
                AppUtils.logError("LinkManager", "Invalid pair info: " + (deviceInfo == null ? " deviceInfo = null" : " deviceInfo.getAlias()=" + Arrays.toString(deviceInfo.getAlias())));
                validPairInfo = false;
            }
            if (validPairInfo) {
                AppUtils.logInfo("LinkManager", "ONET_TRACK, directPair::onPairSuccess, BleAddr=" + DebugFormatter.formatString(deviceInfo.getBleMac()));
                DeviceManager.InstanceHolder.instance.moveToOnlineList(this.device);
                // createLinkInfo takes channelType as the connection type, linkFlags as the
                // channel type and deviceId as the SSID.
                LinkInfo createLinkInfo = ONetLinkManager.this.createLinkInfo(this.device.getDvd(), this.channelType, this.linkFlags, this.deviceId);
                createLinkInfo.updateFromDeviceInfo(deviceInfo);
                this.device.setNetworkInfo(createLinkInfo.networkInfo);
                ONetLinkManager.handleWifiP2pSuccessPaired(ONetLinkManager.this, this.context, this.device, deviceInfo, this.deviceId, this.connectionType, this.channelType, this.linkFlags, iLinkManager);
                return;
            }
            AppUtils.logError("LinkManager", "directPair::onPairSuccess, invalid pair info");
            if (deviceInfo == null) {
                AppUtils.logError("LinkManager", "Invalid device info");
                ONetLinkManager.this.reportConnectError(this.device, iLinkManager, -14, 43);
                ONetLinkManager.this.pollLinkRequestSynced();
                return;
            }
            if (deviceInfo.getDeviceId() != null) {
                ONetLinkManager.removePairInfo(ONetLinkManager.this, this.context, deviceInfo.getDeviceId());
            }
            if (!z) {
                if (!ONetLinkManager.startPairWithDiscoveredDevice(ONetLinkManager.this, this.context, deviceInfo, this.device, this.connectionType, this.channelType, this.linkFlags, iLinkManager)) {
                    ONetLinkManager.this.reportConnectError(this.device, iLinkManager, -19, 44);
                    ONetLinkManager.this.pollLinkRequestSynced();
                }
            } else {
                ONetLinkManager.this.pollLinkRequestSynced();
            }
        }
    }

    public final class PairListener implements IPairCallback {
        public Context context;
        public ONetInternalDevice device;
        public int pairOption;
        public int connectionType;
        public int channelType;
        public ILinkManager linkManager;

        public PairListener(Context context, ONetInternalDevice device, int pairOption, int connType, int channelType, ILinkManager callback) {
            this.context = context;
            this.device = device;
            this.pairOption = pairOption;
            this.connectionType = connType;
            this.channelType = channelType;
            this.linkManager = callback;
        }

        @Override
        public final byte[] onPairData(DeviceInfo deviceInfo, Bundle bundle) {
            if (bundle == null) {
                AppUtils.logDebug("LinkManager", "onPairData\uff1a bundle==null!");
                return null;
            }
            int i = bundle.getInt("key_msg_auth_mode");
            int i2 = bundle.getInt("key_msg_auth_limit_length");
            AppUtils.logDebug("LinkManager", "onPairData authMode: " + i + ", limitLength: " + i2);
            try {
                return this.linkManager.onPairData(i, i2, new Bundle());
            } catch (RemoteException unused) {
                AppUtils.logError("LinkManager", "onPairData: RemoteException");
                return null;
            }
        }

        @Override
        public final void onPairFailure(DeviceInfo deviceInfo, Bundle bundle) {
            ONetDevice peerDevice;
            if (deviceInfo != null && bundle != null) {
                synchronized (ONetLinkManager.this.linkRequests) {
                    if (ONetLinkManager.this.linkRequests.isEmpty()) {
                        AppUtils.logWarn("LinkManager", "mLinkReqs empty");
                        return;
                    }
                    LinkRequest linkRequest = ONetLinkManager.this.linkRequests.peekFirst();
                    if (linkRequest == null) {
                        AppUtils.logWarn("LinkManager", "onPairFailure: linkRequest==null");
                        return;
                    }
                    int errCode = bundle.getInt("key_msg_error_code");
                    StringBuilder sb = new StringBuilder();
                    sb.append("ONET_TRACK, onPairFailure, errCode: ");
                    switch (errCode) {
                        case 0:
                            sb.append("RESULT_PAIR_ERR_NONE");
                            break;
                        case 1:
                            sb.append("RESULT_PAIR_ERR_NO_CALLBACK");
                            break;
                        case 2:
                            sb.append("RESULT_PAIR_ERR_NO_MATCH_DEVICE");
                            break;
                        case 3:
                            sb.append("RESULT_PAIR_ERR_INVALID_DEVICE");
                            break;
                        case 4:
                            sb.append("RESULT_PAIR_ERR_WLAN_OFF");
                            break;
                        case 5:
                            sb.append("RESULT_PAIR_ERR_LOCATION_OFF");
                            break;
                        case 6:
                            sb.append("RESULT_PAIR_ERR_NO_SUPPORT");
                            break;
                        case 7:
                            sb.append("RESULT_PAIR_ERR_REMOTE");
                            break;
                        default:
                            sb.append(errCode).append(":ERROR_UNKNOWN_CASE");
                            break;
                    }
                    AppUtils.logError("LinkManager", sb.toString());
                    if (deviceInfo.getDeviceId() != null) {
                        peerDevice = DeviceManager.InstanceHolder.instance.getOrCreateDevice(deviceInfo);
                        peerDevice.setConnectType(deviceInfo.getPairedType());
                    } else {
                        peerDevice = this.device;
                    }
                    peerDevice.setPeer(new ONetPeer());
                    if (!linkRequest.isCancelled()) {
                        try {
                            AppUtils.logError("LinkManager", "ONET_TRACK, onPairFailure getAdvertiseType " + deviceInfo.getAdvertiseType());
                            if (deviceInfo.getAdvertiseType() != 20) {
                                linkRequest.mConnectCallback.onError(peerDevice, errCode, new Bundle());
                            }
                        } catch (Exception e) {
                            AppUtils.logError("LinkManager", "onPairFailure: Exception " + e.toString());
                        }
                    } else {
                        AppUtils.logDebug("LinkManager", "onPairFailure: link request cancelled");
                    }
                }
                ONetLinkManager.this.pollLinkRequestSynced();
                return;
            }
            AppUtils.logWarn("LinkManager", "onPairFailure: deviceInfo=" + deviceInfo + ", bundle=" + bundle);
        }

        @Override
        public final void onPairSuccess(DeviceInfo deviceInfo, Bundle bundle) {
            if (deviceInfo == null || bundle == null) {
                AppUtils.logWarn("LinkManager", "onPairSuccess: deviceInfo=" + deviceInfo + ", bundle=" + bundle);
                return;
            }
            int pairedType = deviceInfo.getPairedType();
            AppUtils.logInfo("LinkManager", "ONET_TRACK, pair::onPairSuccess, pairedType=" + pairedType + ", connectionType=" + this.connectionType);
            int i = pairedType & 2;
            String string = i == 2 ? bundle.getString("extra_ssid") : null;
            int updateConnectTypeAfterPaired = this.connectionType;
            if (updateConnectTypeAfterPaired == 1 && (pairedType & 1) == 1) {
                AppUtils.logDebug("LinkManager", "onPairSuccess, case BT: updateConnectTypeAfterPaired ;time=" + System.currentTimeMillis());
            } else if (updateConnectTypeAfterPaired == 32 && (pairedType & 0x20) == 32) {
                AppUtils.logDebug("LinkManager", "onPairSuccess, case BT_INSECURE: updateConnectTypeAfterPaired ;time=" + System.currentTimeMillis());
            } else if (updateConnectTypeAfterPaired == 4 && (pairedType & 4) == 4) {
                AppUtils.logDebug("LinkManager", "onPairSuccess, case BLE: updateConnectTypeAfterPaired ;time=" + System.currentTimeMillis());
            } else if (updateConnectTypeAfterPaired == 16 && (pairedType & 0x10) == 16) {
                AppUtils.logDebug("LinkManager", "onPairSuccess, case AP : handleWifiApSuccessPaired ;time=" + System.currentTimeMillis());
            } else if (updateConnectTypeAfterPaired == 2 && i == 2) {
                AppUtils.logDebug("LinkManager", "onPairSuccess, case P2P: handleWifiP2pSuccessPaired; time=" + System.currentTimeMillis());
            } else if (i == 2) {
                AppUtils.logDebug("LinkManager", "onPairSuccess, case switched to P2P: handleWifiP2pSuccessPaired; time=" + System.currentTimeMillis());
                updateConnectTypeAfterPaired = 2;
            } else {
                AppUtils.logError("LinkManager", "Case should be checked");
                updateConnectTypeAfterPaired = 255;
            }
            synchronized (ONetLinkManager.this.linkRequests) {
                if (ONetLinkManager.this.linkRequests.isEmpty()) {
                    AppUtils.logWarn("LinkManager", "mLinkReqs.isEmpty()");
                } else {
                    LinkRequest linkRequest = ONetLinkManager.this.linkRequests.peekFirst();
                    if (linkRequest == null) {
                        AppUtils.logWarn("LinkManager", "updateArtificialDeviceInLinkReqs: linkRequest is null!");
                    } else {
                        ONetInternalDevice requestDevice = linkRequest.mDevice;
                        if (requestDevice != null && requestDevice.getTag().equals(this.device.getTag())) {
                            if (this.device.getCreationType() == 1) {
                                requestDevice.setDeviceInfo(deviceInfo);
                                requestDevice.setCreationType(0);
                                AppUtils.logInfo("LinkManager", "updated artificial deviceInfo");
                            } else {
                                requestDevice.setDeviceId(deviceInfo.getDeviceId());
                            }
                        }
                    }
                }
            }
            if (updateConnectTypeAfterPaired == 1 || updateConnectTypeAfterPaired == 32) {
                IoUtils.recordPairedDevice(deviceInfo.getDeviceId());
            }
            ILinkManager iLinkManager;
            synchronized (ONetLinkManager.this.linkRequests) {
                LinkRequest linkRequest2 = ONetLinkManager.this.linkRequests.peekFirst();
                if (linkRequest2 == null) {
                    AppUtils.logWarn("LinkManager", "onPairFailure: linkRequest==null");
                    return;
                }
                if (!linkRequest2.isCancelled()) {
                    iLinkManager = linkRequest2.mConnectCallback;
                } else {
                    AppUtils.logDebug("LinkManager", "linkRequest is cancelled");
                    iLinkManager = null;
                }
            }
            ONetInternalDevice moveToOnlineListWithPairInfo = DeviceManager.InstanceHolder.instance.moveToOnlineListWithPairInfo(this.device, deviceInfo);
            if (moveToOnlineListWithPairInfo == null) {
                ONetLinkManager.this.reportConnectError(this.device, iLinkManager, -14, 42);
                ONetLinkManager.this.pollLinkRequestSynced();
                return;
            }
            LinkInfo createLinkInfo = ONetLinkManager.this.createLinkInfo(moveToOnlineListWithPairInfo.getDvd(), updateConnectTypeAfterPaired, this.channelType, string);
            AppUtils.logInfo("LinkManager", "ONET_TRACK, pair::onPairSuccess, BleAddr=" + DebugFormatter.formatString(deviceInfo.getBleMac()));
            createLinkInfo.updateFromDeviceInfo(deviceInfo);
            this.device.setNetworkInfo(createLinkInfo.networkInfo);
            if (updateConnectTypeAfterPaired != 1 && updateConnectTypeAfterPaired != 4 && updateConnectTypeAfterPaired != 32) {
                if (updateConnectTypeAfterPaired == 16) {
                    ONetLinkManager.handleWifiApSuccessPaired(ONetLinkManager.this, this.context, moveToOnlineListWithPairInfo, deviceInfo, this.pairOption, updateConnectTypeAfterPaired, this.channelType, iLinkManager);
                } else if (updateConnectTypeAfterPaired == 2) {
                    ONetLinkManager.handleWifiP2pSuccessPaired(ONetLinkManager.this, this.context, moveToOnlineListWithPairInfo, deviceInfo, string, this.pairOption, updateConnectTypeAfterPaired, this.channelType, iLinkManager);
                } else {
                    ONetLinkManager.this.removeConnectedLink(moveToOnlineListWithPairInfo, updateConnectTypeAfterPaired);
                    ONetLinkManager.this.pollLinkRequestSynced();
                }
                return;
            }
            // Bluetooth / BLE pairing finished
            AppUtils.logDebug("LinkManager", "onPairSuccess, handleBTSuccessPaired, channelType=" + this.channelType + ", connectionType=" + updateConnectTypeAfterPaired);
            LinkInfo linkInfo = ONetLinkManager.this.linkInfoManager.findLinkInfoByBytes(moveToOnlineListWithPairInfo.getDvd(), updateConnectTypeAfterPaired);
            if (linkInfo == null) {
                AppUtils.logError("LinkManager", "handleBTSuccessPaired linkInfo is null, poll");
                deviceInfo.getDeviceId();
                ONetLinkManager.this.pollLinkRequestForType(updateConnectTypeAfterPaired);
                return;
            }
            if (deviceInfo.getAdvertiseType() == 20) {
                SenselessConnectionManager.getInstance().setPairSuccess(HexUtils2.bytesToHex(deviceInfo.getDeviceId()), System.currentTimeMillis());
            }
            if (this.channelType == 1) {
                AppUtils.logDebug("LinkManager", "handleBTSuccessPaired PHYSICAL channel");
                linkInfo.linkState = 2;
                linkInfo.addClient(this.pairOption);
                moveToOnlineListWithPairInfo.setPeer(linkInfo.toPeer());
                moveToOnlineListWithPairInfo.setDeviceInfo(deviceInfo);
                moveToOnlineListWithPairInfo.setConnectType(updateConnectTypeAfterPaired);
                AppUtils.logDebug("LinkManager", "ONET_TRACK, APP callback(PHYSICAL).onDeviceConnected;time=" + System.currentTimeMillis());
                ONetLinkManager.this.notifyDeviceConnected(moveToOnlineListWithPairInfo, iLinkManager);
                ONetLinkManager.this.updateDeviceConnectionState2(moveToOnlineListWithPairInfo);
                deviceInfo.getDeviceId();
                ONetLinkManager.this.pollLinkRequestForType(updateConnectTypeAfterPaired);
            } else if (this.channelType == 0) {
                AppUtils.logDebug("LinkManager", "handleBTSuccessPaired LOGICAL channel linkInfo" + linkInfo);
                linkInfo.addClient(this.pairOption);
                ONetLinkManager.this.connectWithOaf(this.context, moveToOnlineListWithPairInfo, deviceInfo, updateConnectTypeAfterPaired, iLinkManager);
            }
        }

        @Override
        public final int onPairTypeReceived(DeviceInfo deviceInfo, Bundle bundle) {
            if (deviceInfo == null || bundle == null) {
                AppUtils.logWarn("LinkManager", "onPairTypeReceived: deviceInfo=" + deviceInfo + ", bundle=" + bundle);
                return 0;
            }
            int i = bundle.getInt("key_msg_type_pair_type_received", 0);
            AppUtils.logDebug("LinkManager", "ONET_TRACK, onPairTypeReceived:0x" + Integer.toHexString(i));
            ONetDevice orCreateDevice = DeviceManager.InstanceHolder.instance.getOrCreateDevice(deviceInfo);
            AppUtils.logDebug("LinkManager", "ONET_TRACK, onPairTypeReceived getPairedType: " + deviceInfo.getPairedType());
            orCreateDevice.setConnectType(deviceInfo.getPairedType());
            if ((i & 0x1000) == 4096) {
                AppUtils.logInfo("LinkManager", "PC case");
                i = 4096;
            } else if ((i & 0x200) != 0) {
                AppUtils.logInfo("LinkManager", "bt insecure case");
                i = 512;
            } else {
                try {
                    i = this.linkManager.onPairTypeReceived(orCreateDevice, i);
                } catch (RemoteException unused) {
                    AppUtils.logError("LinkManager", "onPairTypeReceived: RemoteException");
                }
            }
            AppUtils.logInfo("LinkManager", "onPairTypeReceived selected pair type=" + i);
            return i;
        }
    }



    public final class ConnectionCallback implements LinkListener {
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
                manager.safeRemoveP2pGroup(2, oNetInternalDevice, null, true);
                if (!manager.hasLinkRequest(oNetInternalDevice.getDvd())) {
                    LinkInfo linkInfo = manager.linkInfoManager.findLinkInfoByBytes(oNetInternalDevice.getDvd(), 2);
                    AppUtils.logDebug("LinkManager", "ONET_TRACK, handleP2pDeviceDisconnected interDv=" + oNetInternalDevice);
                    if (linkInfo == null) {
                        AppUtils.logDebug("LinkManager", "ONET_TRACK, handleP2pDeviceDisconnected, linkInfo == null");
                    } else {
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
                                if (Boolean.TRUE.equals(manager.callbackEnabled.get(intValue))) {
                                    try {
                                        AppUtils.logDebug("LinkManager", "ONET_TRACK, Trigger caller callback::onDeviceDisconnected");
                                        AppUtils.logDebug("LinkManager", "track onDeviceDisconnected ConnectType" + oNetInternalDevice.getConnectType());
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
                        findLinkInfoByBytes.linkState = 2;
                        oNetInternalDevice.setPeer(findLinkInfoByBytes.toPeer());
                        AppUtils.logInfo("LinkManager", "ONET_TRACK, handleWifiP2pDeviceConnected, linkInfo added already");
                    }
                    DeviceManager.InstanceHolder.instance.moveToOnlineList(oNetInternalDevice);
                    manager.updateDeviceConnectionState2(oNetInternalDevice);
                }
            } else {
                AppUtils.logInfo("LinkManager", "Online dv invalid");
            }
        }
    }

    public final class DbrCallback implements com.oplus.onet.dbr.LinkEventListener {
        @Override
        public final void onConnected(String str, int i) {
            AppUtils.logDebug("LinkManager", "LinkEventListenerImpl onConnected onetId :" + DebugFormatter.formatString(str) + "; connectionType " + i);
            ONetInternalDevice findDeviceByDvd = DeviceManager.InstanceHolder.instance.findDeviceByDvd(HexUtils2.hexToBytes(str));
            if (findDeviceByDvd != null && findDeviceByDvd.getDeviceType() == 6) {
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    if (i == 2) {
                        boolean isLinkConnected = ONetLinkManager.this.linkInfoManager.isLinkConnected(findDeviceByDvd.getDvd(), 32);
                        AppUtils.logDebug("LinkManager", "LinkEventListenerImpl BT getConnectionStatus " + isLinkConnected);
                        if (isLinkConnected) {
                            ONetConnectOption oNetConnectOption = new ONetConnectOption(32);
                            oNetConnectOption.setChannelType(0);
                            findDeviceByDvd.setResumeConnectType(32);
                            findDeviceByDvd.setConnectType(32);
                            LinkInfo findLinkInfoByBytes = ONetLinkManager.this.linkInfoManager.findLinkInfoByBytes(findDeviceByDvd.getDvd(), 32);
                            if (findLinkInfoByBytes != null) {
                                AppUtils.logDebug("LinkManager", "getBtMacAddress " + findLinkInfoByBytes.networkInfo.btMcAddress);
                                findDeviceByDvd.getCustomizedData().putString("connect_bt_resume_address", findLinkInfoByBytes.networkInfo.btMcAddress);
                            }
                            AppUtils.logDebug("LinkManager", "LinkEventListenerImpl DISCONNECT BT INSECURE delay");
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
                                        ONetLinkManager.this.linkManagers.put(-1, ONetLinkManager.this.internalCallback);
                                        ONetLinkManager.this.callbackEnabled.put(-1, Boolean.TRUE);
                                        LinkRequest.LinkRequestBuilder linkRequestBuilder = new LinkRequest.LinkRequestBuilder();
                                        linkRequestBuilder.mContext = AppContext.getContext();
                                        linkRequestBuilder.mRequestType = 1;
                                        linkRequestBuilder.mDevice = findDeviceByDvd;
                                        linkRequestBuilder.mConnectOption = oNetConnectOption;
                                        linkRequestBuilder.mClientId = -1;
                                        linkRequestBuilder.mConnectCallback = ONetLinkManager.this.internalCallback;
                                        linkRequestBuilder.mClientName = "disconnect_bt_by_p2p_connected";
                                        linkRequestBuilder.mEnabled = true;
                                        LinkRequest linkRequest = linkRequestBuilder.build();
                                        ONetLinkManager.this.produceLinkRequest2(linkRequest);
                                    } catch (RemoteException e) {
                                        AppUtils.logError("LinkManager", "RemoteException  e " + e.getLocalizedMessage());
                                    }
                                }
                            };
                            Handler queueHandler = messageQueue.handler;
                            if (queueHandler != null) {
                                queueHandler.postDelayed(disconnectTask, 3000L);
                            }
                        }
                    } else if (i == 32) {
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
                                LinkRequest.LinkRequestBuilder linkRequestBuilder2 = new LinkRequest.LinkRequestBuilder();
                                linkRequestBuilder2.mContext = AppContext.getContext();
                                linkRequestBuilder2.mRequestType = 1;
                                linkRequestBuilder2.mDevice = findDeviceByDvd;
                                linkRequestBuilder2.mConnectOption = oNetConnectOption2;
                                linkRequestBuilder2.mClientId = -1;
                                linkRequestBuilder2.mConnectCallback = ONetLinkManager.this.internalCallback;
                                linkRequestBuilder2.mClientName = "disconnect_p2p_by_bt_connected";
                                linkRequestBuilder2.mEnabled = true;
                                LinkRequest linkRequest2 = linkRequestBuilder2.build();
                                ONetLinkManager.this.produceLinkRequest2(linkRequest2);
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




}
