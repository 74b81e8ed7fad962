package com.oplus.onet.link;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import app.bluetooth.pair.LinkListener;
import app.codec.AppContext;
import app.codec.BackgroundExecutor;
import app.codec.GameModeUtils;
import app.codec.HexUtils2;
import app.codec.IoUtils;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import app.gamemode.GameModeClient;
import app.nearby.DeviceManager;
import app.nearby.P2pController;
import app.p2p.DeviceSwitch;
import app.stats.ConnectEvent;
import logging.ErrorLogger;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.PeerAccessory;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.AccessoryInitCallback;
import com.oplus.onet.manager.ONetAccessoryManager;
import com.oplus.onet.senseless.SenselessConnectionManager;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is link manager which manager the link between different operations
 */
public final class ONetLinkManager implements Observer {

    public AccessoryCallback accessoryCallback;
    public ConnectStateCallback connectStateCallback;
    public AccessoryStateCallback accessoryStateCallback;
    /**
     * Whether the callback registered by a pid should be notified
     */
    public final ConcurrentHashMap<Integer, Boolean> callbackEnabledMap = new ConcurrentHashMap<>();
    /**
     * Map of callback functions
     */
    public final ConcurrentHashMap<Integer, ILinkManager> linkManagers = new ConcurrentHashMap<>();
    /**
     * An instance of LinkInfoManager to manage link information
     */
    public final LinkInfoManager linkInfoManager = new LinkInfoManager();
    /**
     * The head of this queue is the request that the active connect and disconnect events
     * complete.
     */
    public final LinkedList<LinkRequest> linkRequests = new LinkedList<>();
    public final LinkedList<LinkRequest> waitingLinkRequests = new LinkedList<>();
    public DbrCallback dbrCallback = new DbrCallback();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * This holds a one-shot cached client id, consumed and cleared by the next passive connect.
     */
    public P2pController connectionCallback = null;
    public final LinkStateListener linkStateListener;

    /**
     * Connect state callback
     */
    public final class AccessoryCallback implements LinkListener {
        public Context context;
        public ILinkManager callback;

        /**
         * Handles the connect of a peer. If processActiveConnect reports an active endpoint, the
         * next pending request is polled. Otherwise the peer is recorded as a passive link and
         * clients are notified.
         */
        @Override
        public final void onConnected(PeerAccessory peerAccessory) {
            if (peerAccessory == null) {
                AppUtils.logError("LinkManager", "onConnected： peerAccessory == null!");
                return;
            }
            // Phones clear the peer from the senseless blacklist, while pads stop advertising. On
            // passive disconnect a pad restarts advertising.
            if (!IoUtils.isTablet()) {
                if(peerAccessory.getDeviceId() != null) {
                    AppUtils.logDebug("LinkManager", "ONET_TRACK, onConnected removeBlacklist ");
                    SenselessConnectionManager.getInstance2().removeBlacklist(peerAccessory.getDeviceId());
                }
            } else {
                SenselessConnectionManager.getInstance2().stopAdvertise();
            }
            AppUtils.logInfo("LinkManager", "ONET_TRACK, AF onConnected start:" + peerAccessory);
            boolean isActiveEndpoint;
            try {
                // processActiveConnect does not declare RemoteException
                if (false) {
                    // This throw never runs. It lets the catch below compile, because Java rejects
                    // a catch of a checked exception that nothing in the try block can throw.
                    throw (RemoteException) null;
                }
                isActiveEndpoint = ONetLinkManager.processActiveConnect(ONetLinkManager.this, peerAccessory);
            } catch (RemoteException exception) {
                AppUtils.logError("LinkManager", "onConnected: RemoteException");
                // A RemoteException is treated as a passive endpoint, so the passive handling runs
                // instead of polling requests.
                isActiveEndpoint = false;
            }

            if (isActiveEndpoint) {
                AppUtils.logDebug("LinkManager", "onConnected isActiveEndpoint");
                // Check out pending request
                pollLinkRequestSynced();
            } else {
                // add new link info for passive endpoint
                ONetLinkManager manager = ONetLinkManager.this;
                AppUtils.logDebug("LinkManager", "ONET_TRACK, processPassiveEndpointConnectResult");
                if (peerAccessory.getDeviceId() == null) {
                    AppUtils.logError("LinkManager", "processPassiveEndpointLinkResult getDvd==null!");
                } else {
                    byte[] deviceId = peerAccessory.getDeviceId();
                    if (!IoUtils.isTablet()) {
                        AppUtils.logDebug("LinkManager",
                                "ONET_TRACK, processPassiveEndpointConnectResult removeBlacklist ");
                        SenselessConnectionManager.getInstance2().removeBlacklist(deviceId);
                    } else {
                        SenselessConnectionManager.getInstance2().stopAdvertise();
                    }
                    String tag = HexUtils2.bytesToHex(deviceId);
                    // If the hex form of the device id is empty, nothing is recorded for this
                    // passive connect and no callbacks are sent.
                    if (tag.isEmpty()) {
                        AppUtils.logError("LinkManager", "processPassiveEndpointConnectResult empty tag");
                    } else {
                        DeviceManager deviceManager = DeviceManager.Holder.instance;
                        deviceManager.dumpDeviceMaps();
                        // The device is resolved by dvd first, then by the hex tag, and only then
                        // created new, so a reconnect reuses the existing entry.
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
                        // For a device with creation type 1 connected over type 2, the device
                        // found through the accessory manager's info tag takes priority.
                        // initAccessory runs before the lookup. If no info or no matching device
                        // is found, the device resolved above is kept.
                        if (interDv.getCreationType() == 1 && connectionType == 2) {
                            ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
                            accessoryManager.initAccessory(AppContext.getContext(), accessoryManager.connectionListener,
                                    new AccessoryInitCallback());
                            DeviceInfo info = accessoryManager.getDeviceInfoByDvd(deviceId);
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
                        // The stored type is overwritten with the peer's type, except when it is
                        // 10 and the peer reports 8. In that case 10 is kept.
                        if (interDv.getDeviceType() != 10 || peerAccessory.getDeviceType() != 8) {
                            interDv.setDeviceType(peerAccessory.getDeviceType());
                        }
                        interDv.setPeerDeviceName(peerAccessory.getName());
                        if (SenselessConnectionManager.getInstance2().isSenselessDevice(interDv)) {
                            interDv.setSameAccountFlag(1);
                        }
                        AppUtils.logDebug("LinkManager", "ONET_TRACK, interDv=" + interDv);
                        deviceManager.updateDevice(interDv);
                        deviceManager.dumpDeviceMaps();
                        int linkConnectionType = ONetConnectOption.convertToConnectionType(
                                peerAccessory.getTransportType(), peerAccessory.getUUIDType());
                        // Link info is keyed by dvd plus connection type. An existing entry is
                        // reused, which keeps the client ids it already holds. A new one is built
                        // from the accessory only when none exists.
                        LinkInfo linkInfo = manager.linkInfoManager.findLinkInfoByBytes(interDv.getDvd(),
                                linkConnectionType);
                        interDv.setConnectType(linkConnectionType);
                        if (linkInfo == null) {
                            linkInfo = new LinkInfo();
                            linkInfo.updateFromAccessory(peerAccessory);
                            linkInfo.connectionType = linkConnectionType;
                            AppUtils.logInfo("LinkManager", "Connect, linkInfo=" + linkInfo);
                        }
                        P2pController cachedDataBean = manager.connectionCallback;
                        if (cachedDataBean == null) {
                            AppUtils.logDebug("LinkManager", "cachedDataBean is null!");
                        } else {
                            AppUtils.logDebug("LinkManager",
                                    "addCachedClientIdByLinkInfo: linkInfo=" + linkInfo + ", cachedDataBean="
                                    + cachedDataBean);
                            // The cached client id from connectionCallback is adopted only within
                            // 18000 ms of elapsed realtime, checked in either direction. For
                            // example, cached at 100000 and connected at 117500 gives 17500, which
                            // is adopted. The same id is never added twice.
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            long cachedTime = cachedDataBean.timestamp;
                            int clientId = cachedDataBean.clientId;
                            // the cached client id is only taken over when it is recent enough
                            if (Math.abs(elapsedRealtime - cachedTime) <= 18000L && !linkInfo.containsClientId(clientId)) {
                                linkInfo.addClientId(clientId);
                            }
                            // The cache is cleared even when it was too old or already present, so
                            // it is used for at most one passive connect.
                            manager.connectionCallback = null;
                        }
                        // The state is set before toPeer, so the peer stored on the device
                        // reflects the connected state.
                        linkInfo.linkState = 2;
                        interDv.setPeer(linkInfo.toPeer());
                        AppUtils.logInfo("LinkManager", "ONET_TRACK, interDv=" + interDv);
                        AppUtils.logInfo("LinkManager", "ONET_TRACK,  LINK_STATE_CONNECTED, accessory=" + peerAccessory);
                        AppUtils.logDebug("LinkManager", "updateDeviceWithAccessory");
                        if (peerAccessory.getDeviceId() == null) {
                            AppUtils.logError("LinkManager", "updateDeviceWithAccessory, dvd is null");
                        } else {
                            if (TextUtils.isEmpty(interDv.getTag())) {
                                AppUtils.logError("LinkManager", "device Tag is null");
                                AppUtils.logDebug("LinkManager",
                                        "updateDeviceWithAccessory: device.getDeviceType=" + interDv.getDeviceType()
                                        + ", accessory.getDeviceType=" + peerAccessory.getDeviceType());
                                // The same type rule applies here, so a device whose tag is filled
                                // in late still keeps type 10 against a peer reporting 8.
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
                        // The dvd is read after setDeviceId above, so the link info is stored
                        // under the peer's current device id.
                        manager.linkInfoManager.putLinkInfo(interDv.getDvd(), linkInfo);
                        manager.updateDeviceConnectionState2(interDv);
                        AppUtils.logInfo("LinkManager", "ONET_TRACK, interDv=" + interDv);
                        deviceManager.dumpDeviceMaps();
                        AppUtils.logDebug("LinkManager", "ONET_TRACK, connectionType=" + linkConnectionType);
                        if (linkConnectionType == 2) {
                            ONetAccessoryManager.getInstance().sendData(manager.buildPeerInfo(peerAccessory, interDv));
                        }
                        AppUtils.logDebug("LinkManager", "initPassiveChannel, connectionType=" + linkConnectionType);
                        ONetDevice parentDevice = interDv.convertToParent();
                        parentDevice.setConnectType(linkConnectionType);
                        manager.initPassiveChannel(parentDevice);
                        // Ignoring the callback only suppresses client notification. Device state,
                        // link info and the passive channel are already updated.
                        if (manager.shouldIgnoreCallback(interDv.getDvd(), interDv.getDeviceType())) {
                            AppUtils.logInfo("LinkManager", "ONET_TRACK,  ignore callback");
                        } else {
                            List<ONetInternalDevice> onlineDevices = deviceManager.getOnlineDeviceList();
                            AppUtils.logDebug("LinkManager",
                                    logging.ErrorLogger.newBuilder("handleDuplicatedBTLink online devices size : ")
                                    .append(onlineDevices.size()).toString());
                            boolean needCallback;
                            // With more than one device online, senseless links give way. A
                            // senseless current link is dropped and no client hears of it.
                            // Otherwise every senseless online device is dropped and clients are
                            // notified.
                            if (onlineDevices.size() > 1) {
                                ONetInternalDevice currentDevice = deviceManager.findDeviceByDvd(peerAccessory.getDeviceId());
                                if (SenselessConnectionManager.getInstance2().isSenselessDevice(currentDevice)) {
                                    AppUtils.logDebug("LinkManager", "handleDuplicatedBTLink current link is Bt_senseless");
                                    manager.disconnectSenselessConnection(currentDevice);
                                    needCallback = false;
                                } else {
                                    AppUtils.logDebug("LinkManager", "handleDuplicatedBTLink current link is Bt_manual");
                                    for (ONetInternalDevice onlineDevice : onlineDevices) {
                                        if (SenselessConnectionManager.getInstance2().isSenselessDevice(onlineDevice)) {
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
                                // Only pids whose enabled flag is exactly TRUE are notified. A
                                // missing flag counts as disabled.
                                for (Map.Entry<Integer, ILinkManager> entry : manager.linkManagers.entrySet()) {
                                    if (entry.getKey() != null && entry.getValue() != null) {
                                        int pid = entry.getKey();
                                        if (Boolean.TRUE.equals(manager.callbackEnabledMap.get(pid))) {
                                            // Each listener is guarded separately, so one failing
                                            // client does not stop delivery to the others.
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

            int type = ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType());
            // Types 1 and 32 register the peer's tag with the game mode observer when game mode is
            // enabled. Type 2 instead turns DeviceSwitch on.
            if (type == 1 || type == 32) {
                IoUtils.recordDeviceId(peerAccessory.getDeviceId());
                GameModeUtils gameModeUtils = GameModeUtils.Holder.INSTANCE;
                String dvdTag = HexUtils2.bytesToHex(peerAccessory.getDeviceId());
                if (dvdTag != null && !dvdTag.isEmpty()) {
                    if (!gameModeUtils.isSupported()) {
                        AppUtils.logWarn("GameModeUtils", "registerDeviceObserver: return");
                    } else {
                        gameModeUtils.observedDvds.add(dvdTag);
                        GameModeClient.Companion.client.registerDeviceObserver(gameModeUtils.observer,
                                Collections.singletonList(dvdTag));
                    }
                } else {
                    AppUtils.logWarn("GameModeUtils", "registerDeviceObserver dvd is empty!");
                }
            } else if (type == 2) {
                DeviceSwitch.setEnabled(true);
            }
            // This runs on every connect, active or passive. On disconnect it runs only while the
            // device is still found online.
            disconnectP2pWhenBtAbsent(peerAccessory);
            ONetLinkManager.checkInnerScan(ONetLinkManager.this);
            AppUtils.logInfo("LinkManager", "ONET_TRACK, AF onConnected end");
        }

        /**
         * Handles the disconnect of a peer. The active side may keep the head request waiting for
         * other transports, while the passive side marks the link state and notifies clients.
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
                    // This throw never runs. It lets the catch below compile, because Java rejects
                    // a catch of a checked exception that nothing in the try block can throw.
                    throw (RemoteException) null;
                }
                isActiveEndpoint = ONetLinkManager.processActiveDisconnect(ONetLinkManager.this, peerAccessory);
            } catch (RemoteException exception) {
                AppUtils.logError("LinkManager", "onDisconnected: RemoteException");
                isActiveEndpoint = false;
            }

            ErrorLogger.logValue("onDisconnected isActiveEndpoint ", isActiveEndpoint, "LinkManager");

            if (isActiveEndpoint) {
                boolean isDeviceDisconnectDone = true;
                // peekFirst leaves the request queued, so the head request is matched against this
                // disconnect without being consumed.
                LinkRequest request = linkRequests.peekFirst();
                if (request != null) {
                    ConnectEvent connectEvent = new ConnectEvent(peerAccessory.getDeviceType(),
                            ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType()), request.linkFlags);
                    byte[] dvd = peerAccessory.getDeviceId();
                    BackgroundExecutor.execute(new ConnectEventTask(connectEvent, 3, dvd));
                    // Process link request if set.
                    if (request.connectOption != null) {
                        BaseBundle extra = request.connectOption.getExtraData();
                        // Only requests whose extra data carries "onet_disconnect_is_active" set
                        // to true are tracked bit by bit. A request with a missing or false flag
                        // completes on the first disconnect.
                        boolean isDisconnectLink = extra != null && extra.getBoolean("onet_disconnect_is_active", false);
                        if (isDisconnectLink) {
                            // The connection type is used as a bit mask. Only the transport that
                            // just went down is cleared from the pending request. For example, a
                            // request mask of 3 with a type 1 disconnect leaves 2, so the request
                            // stays at the head and waits for the remaining transport.
                            int connectionType = request.connectOption.getConnectionType() & (~ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType()));
                            if (connectionType != 0) {
                                request.connectOption.setConnectionType(connectionType);
                                isDeviceDisconnectDone = false;
                            }
                            logging.ErrorLogger.logValue("onDisconnected connectionType ", connectionType, "LinkManager");
                        }
                    }
                }
                ErrorLogger.logValue("onDisconnected isDeviceDisconnectDone ", isDeviceDisconnectDone, "LinkManager");
                // The next request is polled only when no requested transport bits are left, or
                // when the head request did not ask for a disconnect.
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
                    if (IoUtils.isTablet()) {
                        SenselessConnectionManager.getInstance2().startAdvertise();
                    }
                    ONetInternalDevice interDv = DeviceManager.Holder.instance.findOnlineDeviceByDvd(peerAccessory.getDeviceId());
                    AppUtils.logDebug("LinkManager", "ONET_TRACK, interDv=" + interDv);
                    if (interDv != null) {
                        int connectionType = ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(),
                                peerAccessory.getUUIDType());
                        manager.safeRemoveP2pGroup(connectionType, interDv, peerAccessory, true);
                        LinkInfo linkInfo = manager.linkInfoManager.findLinkInfoByBytes(interDv.getDvd(), connectionType);
                        if (linkInfo == null) {
                            interDv.setConnectType(connectionType);
                            AppUtils.logWarn("LinkManager", "ONET_TRACK, passive disconnect, linkInfo == null");
                        } else {
                            AppUtils.logInfo("LinkManager", "ONET_TRACK, passive disconnect, linkInfo != null");
                            // The state is set before toPeer so the device's peer shows the
                            // disconnected state. If no link info exists, only the connect type is
                            // updated.
                            linkInfo.linkState = 4;
                            interDv.setConnectType(linkInfo.connectionType);
                            interDv.setPeer(linkInfo.toPeer());
                            manager.updateLinkInfoState(interDv, linkInfo.connectionType);
                        }
                        AppUtils.logDebug("LinkManager",
                                logging.ErrorLogger.newBuilder("processPassiveDisconnectCallback  size ")
                                .append(manager.linkManagers.size()).toString());
                        for (Map.Entry<Integer, ILinkManager> entry : manager.linkManagers.entrySet()) {
                            if (entry.getKey() != null && entry.getValue() != null) {
                                int pid = entry.getKey();
                                logging.ErrorLogger.logValue("mLinkCallbackMap pid ", pid, "LinkManager");
                                // Entries keyed by pid -1 never get the passive disconnect
                                // callback, even when enabled.
                                if (pid == -1 || !Boolean.TRUE.equals(manager.callbackEnabledMap.get(pid))) {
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

            ONetLinkManager.checkInnerScan(ONetLinkManager.this);

            // The device is looked up again after the passive handling. The active side removes
            // its p2p group here, while the passive side already did so above.
            ONetInternalDevice interDv = DeviceManager.Holder.instance.findOnlineDeviceByDvd(peerAccessory.getDeviceId());
            if (interDv != null) {
                // disconnect p2p if active
                if (isActiveEndpoint) {
                    AppUtils.logDebug("LinkManager", "onDisconnected: remove go");
                    safeRemoveP2pGroup(ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType()), interDv, peerAccessory, true);
                }

                disconnectP2pWhenBtAbsent(peerAccessory);
            }

            int type = ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType());
            // This mirrors the connect side. On a pad the game mode is reset to 0 even when game
            // mode is disabled, and the tag is unregistered only when it is enabled.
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
                        GameModeClient.Companion.client.unregisterDeviceObserver(gameModeUtils.observer,
                                Collections.singletonList(dvdTag));
                    }
                } else {
                    AppUtils.logWarn("GameModeUtils", "unRegisterDeviceObserver dvd is empty!");
                }
            }

            AppUtils.logInfo("LinkManager", "ONET_TRACK, AF init onDisconnected end");
        }

        /**
         * Resolves the dormant peer by dvd, then by IP address, and forwards the pause flag to all
         * listeners.
         */
        @Override
        public final void onDormant(PeerAccessory peerAccessory, boolean isPause2) {
            if (peerAccessory == null) {
                AppUtils.logError("LinkManager", "onDormant： peerAccessory == null!");
                return;
            }
            // Update linkinfo from peerAccessory
            ONetDevice interDv = null;
            DeviceManager deviceManager = DeviceManager.Holder.instance;
            // find device by dvd
            ONetDevice foundDv = deviceManager.findDeviceByDvd(peerAccessory.getDeviceId());
            // device not found, find device by p2pAddress
            if (foundDv == null && peerAccessory.getAddress() != null) {
                String address = peerAccessory.getAddress();
                if (address != null) {
                    AppUtils.logDebug("DeviceManager",
                            logging.ErrorLogger.newBuilder("addr:").append(DebugFormatter.formatString(address)).toString());
                    deviceManager.dumpDeviceMaps();
                    for (Map.Entry<String, ONetInternalDevice> me : deviceManager.onlineAndOfflineDeviceMap.entrySet()) {
                        ONetInternalDevice dv = me.getValue();
                        ONetPeer peer = dv.getPeer();
                        if (peer != null) {
                            AppUtils.logInfo("DeviceManager",
                                    logging.ErrorLogger.newBuilder("addr:").append(DebugFormatter.formatString(peer.getP2pIpAddress()))
                                    .toString());
                            // A device is found by dormant address when the address matches either
                            // the peer's p2p IP or its AP IP.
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
                LinkInfo linkInfo = linkInfoManager.findLinkInfoByBytes(foundDv.getDvd(), connectionType);
                // A device found without link info for this connection type is not used, so
                // listeners then get the default device.
                if (linkInfo == null) {
                    AppUtils.logError("LinkManager", "Empty link info");
                } else {
                    foundDv.setPeer(linkInfo.toPeer());
                    interDv = foundDv;
                }
            }

            // Create mock device.
            if (interDv == null) {
                // Listeners always receive a non-null device with a non-null peer, even when the
                // peer cannot be resolved.
                AppUtils.logError("LinkManager", "Create a default dv");
                interDv = new ONetInternalDevice<>(new DeviceInfo());
                interDv.setPeer(new ONetPeer());
            }

            // Dispatch call
            AppUtils.logDebug("LinkManager",
                    logging.ErrorLogger.newBuilder("AF onDormant, Current callback map size=")
                    .append(linkManagers.size()).toString());
            // The dormant event goes to every registered listener, whatever its enabled flag.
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
     * The instance is created when the holder class is first initialised, and JVM class
     * initialisation makes that happen only once.
     */
    public static final class InstanceHolder {
        public static final ONetLinkManager instance = new ONetLinkManager();
    }
}
