package com.oplus.onet.link;

import static app.debug.AppUtils.logDebug;
import static app.debug.AppUtils.logError;
import static app.debug.AppUtils.logInfo;
import static app.debug.AppUtils.logDebugTagged;
import static app.debug.AppUtils.logVerbose;
import static app.debug.AppUtils.logWarn;

import android.app.ActivityManager;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import app.channelstate.ChannelState;
import app.channelstate.ChannelStateStore;
import app.codec.BackgroundExecutor;
import app.codec.HexUtils2;
import app.codec.IoUtils;
import app.datachannel.ConsumerDataChannelCallback;
import app.datachannel.DataChannelInfo;
import app.datachannel.DataChannelListener;
import app.datachannel.DataChannelManager;
import app.datasync.DataSyncManager;
import app.debug.DebugFormatter;
import metrics.MetricsTracker;
import app.nearby.DeviceManager;
import app.nearby.P2pController;
import app.onet.account.AccountManager;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.PeerAccessory;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.dbr.DbrClientManager;
import com.oplus.onet.dbr.DbrProtocolManager;
import com.oplus.onet.dbr.LinkChannelManager;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.InitListener;
import com.oplus.onet.manager.ONetAccessoryManager;
import onet.p2p.WifiSetupManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ONetLinkManager implements Observer {

    /**
     * Both maps are keyed by clientId, the caller's process id. Key -2 is the senseless-connection
     * callback.
     */
    public final ConcurrentHashMap<Integer, Boolean> callbackEnabled = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, ILinkManager> linkManagers = new ConcurrentHashMap<>();
    public final LinkInfoManager linkInfoManager = new LinkInfoManager();
    /**
     * The head is the request in progress. Access is guarded by this list's own monitor.
     */
    public final LinkedList<LinkRequest> linkRequests = new LinkedList<>();
    public final LinkedList<LinkRequest> pendingLinkRequests = new LinkedList<>();

    public AccessoryCallback accessoryCallback;

    public ConnectionCallback connectCallback;

    public CentralListener managerCallback;

    public DbrCallback dbrCallback = new DbrCallback();

    public WifiSetupManager connectionMonitor;

    public P2pController connectionCallback = null;

    public final class CentralListener implements InitListener {

        public Context context;

        public ILinkManager linkCallback;

        public CentralListener(Context context, ILinkManager callback) {
            this.context = context;
            this.linkCallback = callback;
        }

        @Override
        public final void onReleased2() {
            ONetLinkManager.this.mainHandler.postDelayed(() -> {
                logInfo("LinkManager", "Reinit CentralManager");
            }, 2000L);
        }

        @Override
        public final void onInitialized() {
            logDebug("LinkManager", "CentralManager initialized");
        }
    }

    /**
     * channelType 1 is a physical channel and 0 is a logical one. Other values do nothing. Only
     * the physical branch polls the queue head, on both the success and the error path.
     */
    public final void notifyConnected(Context context, ONetInternalDevice interDeviceBean, DeviceInfo deviceInfo, int clientId,
        int connectType, int channelType, LinkInfo linkInfo, ILinkManager connectCallback) {

        if (channelType == 1) {
            logDebug("LinkManager", "PHYSICAL channel");
            if (linkInfo != null) {
                // connectType 16 records the LAN IP. 2 records the P2P IP and MAC and joins P2P.
                // Any other type only changes the state.
                if (connectType == 16) {
                    linkInfo.networkInfo.lanIp = deviceInfo.getLANIp();
                } else if (connectType == 2) {
                    linkInfo.networkInfo.p2pIp = deviceInfo.getP2pIp();
                    linkInfo.networkInfo.p2pMac = deviceInfo.getP2pMac();
                    ONetAccessoryManager.getInstance().joinP2p(deviceInfo.getDeviceId());
                }
                // linkState 2 is the value isAccessoryConnected requires before asking the
                // accessory manager.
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
            updateDeviceConnectionState2(interDeviceBean);
            String dvdStr = deviceInfo.getDeviceId();
            pollLinkRequestForType(connectType);
        } else if (channelType == 0) {
            logDebug("LinkManager", "LOGICAL channel");
            connectWithOaf(context, interDeviceBean, deviceInfo, connectType, connectCallback);
        }

    }

    /**
     * A true result stops notifyDeviceConnected from calling the app back.
     */
    public final boolean shouldIgnoreConnection(byte[] dvd, int deviceType) {
        final boolean ret = shouldFreeP2pConnection(dvd, deviceType);
        logDebug("LinkManager", "ignoreConnectionEvent=" + ret);
        return ret;
    }

    /**
     * Replaces any earlier callback for the same clientId. The accessory, connection and
     * central-manager callbacks are shared fields, rebuilt for the most recent registration only.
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

        BackgroundExecutor.execute(new LinkManagerInitTask(this, context, callback));

        LinkDataSyncCallback dataSyncCallback = new LinkDataSyncCallback();
        // Pad and non-pad devices listen on different module id sets. Only non-pad devices
        // register the DBR link event listener.
        if (IoUtils.isTablet()) {
            DataSyncManager dataSyncManager = DataSyncManager.Holder.INSTANCE;
            dataSyncManager.registerModuleCallback(11002, dataSyncCallback);
            dataSyncManager.registerModuleCallback(11014, dataSyncCallback);
            dataSyncManager.registerModuleCallback(11015, dataSyncCallback);
        } else {
            DataSyncManager dataSyncManager = DataSyncManager.Holder.INSTANCE;
            dataSyncManager.registerModuleCallback(11001, dataSyncCallback);
            dataSyncManager.registerModuleCallback(11003, dataSyncCallback);
            dataSyncManager.registerModuleCallback(11013, dataSyncCallback);
            dataSyncManager.registerModuleCallback(11014, dataSyncCallback);
            dataSyncManager.registerModuleCallback(11015, dataSyncCallback);

            DbrClientManager clientManager = DbrClientManager.Holder.INSTANCE;
            DbrCallback listener = dbrCallback;
            LinkChannelManager linkChannelManager = clientManager.linkChannelManager;
            logDebug("DBR_LinkChannelManager", "registerLinkEventListener ");
            // dbrCallback is one instance per manager, so repeat registrations must not add it
            // twice.
            if (linkChannelManager.linkEventList.contains(listener)) {
                logError("DBR_LinkChannelManager",
                        "addLinkEventCallback but mLinkEventList contained linkEventListener");
            } else {
                linkChannelManager.linkEventList.add(listener);
                logDebug("DBR_LinkChannelManager",
                        "addLinkEventCallback mLinkEventList size " + linkChannelManager.linkEventCallbacks.size());
            }
        }
        // Only the first call creates the monitor. Later registrations reuse it.
        initConnectionMonitor();
    }

    public final void initDataChannel(ONetDevice device) {
        logDebug("LinkManager", "DBR_notifyDeviceConnected, and initChannel!");
        DataChannelInfo initDataChannelInfo = new DataChannelInfo();
        initDataChannelInfo.connectionType = device.getConnectType();
        // The hex form of the dvd is the key for the channel name, channel state and
        // channelInfoMap lookups.
        initDataChannelInfo.dvd = HexUtils2.bytesToHex(device.getDvd());
        boolean isChannelAvailable = true;
        initDataChannelInfo.protocolType = 1;
        new Bundle();
        DbrClientManager clientManager = DbrClientManager.Holder.INSTANCE;
        logDebug("DBR_DbrClientManager", "DbrClientManager init dataChannelInfo  " + initDataChannelInfo);
        DbrProtocolManager protocolManager = clientManager.protocolManager;
        String dvd = initDataChannelInfo.dvd;
        String channelName = protocolManager.deviceRegistry.channelNames.get(dvd);
        ChannelState channelState = protocolManager.deviceRegistry.channelStates.get(dvd);
        int availableTypes = channelState == null ? 0 : channelState.connectionTypes;
        int connectionType = initDataChannelInfo.connectionType;
        // available only with a known channel that supports the requested connection type
        if (TextUtils.isEmpty(channelName) || (availableTypes & connectionType) == 0) {
            isChannelAvailable = false;
        }
        logInfo("DBR_DbrProtocolManager", "isDataChannelInfoAvailable=" + isChannelAvailable);
        // An unavailable channel's entry is dropped from channelInfoMap, but the consumer channel
        // is still initialised below.
        if (!isChannelAvailable) {
            List channels = clientManager.linkChannelManager.channelInfoMap.get(initDataChannelInfo.dvd);
            if (channels != null && channels.size() > 0 && channels.contains(initDataChannelInfo)) {
                logInfo("DBR_DbrClientManager", "DbrClientManager init dataChannel, remove inaccessible channel!");
                List channelList = clientManager.linkChannelManager.channelInfoMap.get(initDataChannelInfo.dvd);
                if (channelList != null && channelList.size() > 0) {
                    channelList.remove(initDataChannelInfo);
                }
            }
        }
        LinkChannelManager linkChannelManager = clientManager.linkChannelManager;
        logDebugTagged("DBR_LinkChannelManager", "DBR_TRACK",
                "DbrClientManager initChannel , dataChannelInfo=" + initDataChannelInfo.toString());
        ChannelStateStore.prepare();
        DataChannelManager dataChannelManager = DataChannelManager.Holder.INSTANCE;
        Context context = linkChannelManager.context;
        DataChannelListener channelListener = linkChannelManager.dataChannelListener;
        logInfo("DC_DataChannelManager", "initConsumerDataChannel");
        dataChannelManager.initConsumerDataChannel(initDataChannelInfo,
                new ConsumerDataChannelCallback(context, initDataChannelInfo, channelListener));
    }

    public final void initConnectionMonitor() {
        if (connectionMonitor == null) {
            connectionMonitor = new WifiSetupManager();
            connectionMonitor.setErrorListener(dv -> logDebug("LinkManager", "onError success send code 2"));
        }
    }

    /**
     * clientId is matched against running process ids to find the caller name. It stays empty when
     * no process matches, and the last match wins. The callback is null when clientId never
     * registered.
     */
    public final void createLinkRequest(Context context, int clientId, ONetInternalDevice deviceBean,
                                   ONetConnectOption connectOption) {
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
        builder.context = context;
        builder.requestType = 1;
        builder.device = deviceBean;
        builder.connectOption = connectOption;
        builder.clientId = clientId;
        builder.clientName = callerName;
        builder.connectCallback = connectCallback;
        produceLinkRequest2(builder.build());
    }

    /**
     * Decides whether an accessory event belongs to the request at the head of the queue. The lock
     * covers only the peek, so the request can be polled while the checks below run.
     */
    public final boolean isActiveEndpoint(final PeerAccessory a, boolean isDisConnect) {
        LinkRequest currentLinkReq;
        synchronized (linkRequests) {
            // Judge the state of the RequestQueue.
            if (linkRequests.isEmpty()) {
                logDebug("LinkManager", "mLinkReqs.isEmpty(), isActiveEndpoint=false");
                return false;
            }
            currentLinkReq = linkRequests.peekFirst();
        }
        // LinkedList accepts null elements, so a non-empty queue can still yield a null head.
        if (currentLinkReq == null) {
            logError("LinkManager", "currentLinkReq is invalid, isActiveEndpoint=false");
            return false;
        }
        logInfo("LinkManager", "currentLinkReq=" + currentLinkReq);
        ONetDevice connectingInterDevice = currentLinkReq.device;
        final byte[] connectingDvd = connectingInterDevice.getDvd();
        final byte[] dv = a.getDeviceId();
        logDebug("LinkManager", "a.dv=" + DebugFormatter.formatBytes(dv)
            + ", c.dv=" + DebugFormatter.formatBytes(connectingDvd));
        if (Arrays.equals(dv, connectingDvd)
            && currentLinkReq.connectOption.isSameConnectionType(a.getTransportType(), a.getUUIDType())) {
            logDebug("LinkManager", "ONET_TRACK, isSameConnectionType isActiveEndpoint=true");
            return true;
        }

        // Applies to any device, but only for non-disconnect events, and only when the head
        // request carries this extra flag.
        if (!isDisConnect && currentLinkReq.connectOption.getExtraData()
            .getBoolean("onet_disconnect_is_active")) {
            logDebug("LinkManager", "ONET_TRACK, isActiveEndpoint=true DISCONNECT_IS_ACTIVE");
            return true;
        }
        // Must stay before the next check. A matching device with a BT resume address counts as
        // active even when the transport or UUID type differs.
        if (Arrays.equals(dv, connectingDvd)
            && !TextUtils.isEmpty(connectingInterDevice.getCustomizedData()
            .getString("connect_bt_resume_address"))) {
            logDebug("LinkManager", "ONET_TRACK, isActiveEndpoint=true");
            return true;
        }

        // Same device on a different connection type, with no resume address, is not this request.
        if (Arrays.equals(dv, connectingDvd) &&
                !currentLinkReq.connectOption.isSameConnectionType(a.getTransportType(), a.getUUIDType())) {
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
        // An empty or missing AP address never matches, so a device without AP info falls through
        // to false.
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
     * Requires linkState 2 and a positive check from the accessory manager. A missing link info
     * gives false.
     */
    public final boolean isAccessoryConnected(byte[] interDv, int connectionType) {
        final LinkInfo linkInfo = linkInfoManager.findLinkInfoByBytes(interDv, connectionType);
        if (linkInfo != null && linkInfo.linkState == 2) {
            return ONetAccessoryManager.getInstance().isLinkAvailable(linkInfo, connectionType);
        }
        return false;
    }

    public final boolean isOnlineDeviceExist(String dvdStr) {
        logDebug("LinkInfoManager", "isExistOnlineDeviceByInternal connectionType: 2");
        boolean deviceExist = false;
        CopyOnWriteArrayList<String> peerDvds = linkInfoManager
                .getOnlineDvdListByConnectionType(2);
        if (peerDvds.isEmpty()) {
            logDebug("LinkInfoManager", "isExistOnlineDeviceByInternal, no link");
        } else {
            // True only if some device other than dvdStr is online over type 2. A list holding
            // just dvdStr gives false, while dvdStr plus any other entry gives true.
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
     * Needs both device id and MAC. The KSC value is read only for the log.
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
     * Needs device id, SSID and password all non-empty.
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

    public final boolean isManualLinkedAccountMatch(final ONetInternalDevice deviceBean,
        final ILinkManager callback) {
        // Key -2 holds the senseless-connection callback.
        final ILinkManager senselessCallback = linkManagers.get(-2);

        boolean isSenselessConnection = callback != null && callback.equals(senselessCallback);
        logDebug("LinkManager", "manualLinkedAccountMatch: getAdvertiseType= " + deviceBean.getAdvertiseType()
            + ", isSenselessConnection=" + isSenselessConnection);
        // Side effect: for any other caller, the device is registered for reachability updates and
        // the method returns false.
        if (!isSenselessConnection) {
            final ArrayList<String> dvdList = new ArrayList<>();
            logDebug("LinkManager", "manualLinkedAccountMatch:getConnectType=" + deviceBean.getConnectType());
            dvdList.add(deviceBean.getDvdStr());
            AccountManager.Holder.INSTANCE.registerDeviceReachableObserver(dvdList);
        }

        return isSenselessConnection;
    }

    /**
     * The connect result is uploaded before the null and ignore checks, so it is recorded even
     * when the app is not told.
     */
    public final void notifyDeviceConnected(final ONetDevice deviceBean, final ILinkManager callback) {
        uploadDeviceConnectResult(0, 36, deviceBean);
        if (callback == null) {
            logDebug("LinkManager", "notifyDvConnected: callback null");
            return;
        }
        // An ignored connection returns before the data channel is initialised.
        if (shouldIgnoreConnection(deviceBean.getDvd(), deviceBean.getDeviceType())) {
            logInfo("LinkManager", "ONET_TRACK,  ignore callback");
            return;
        }
        // A throwing app callback is only logged, so metrics and data channel setup still run.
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
     * Reports an error without polling the queue head. On pad devices it stops after stats and
     * upload.
     */
    public final void notifyErrorOccurred(ONetDevice deviceBean,
                                     ILinkManager callback,
                                     int failId,
                                     int errorCode,
                                     int errorStage) {
        DeviceManager.Holder.INSTANCE.clearArtificialState(deviceBean);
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
                    logDebug("LinkManager", "notifyErrorOccurred, clientName: " + curLinkRequest.clientName);
                    // For this client every failure except -8 is forwarded to the pad. The send
                    // runs while holding the linkRequests lock.
                    if (TextUtils.equals(curLinkRequest.clientName, "bt2p2p_connection")) {
                        if (failId == -8) {
                            logWarn("LinkManager", "notifyErrorOccurred: failID is -8, return!");
                            return;
                        } else if (deviceBean != null) {
                            sendP2pErrorToPad(deviceBean.getDvdStr(), failId);
                        }
                    }
                }
            }
        }
    }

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
            // Only the request that makes the queue size 1 starts a ProcessLinkTask. Later
            // requests wait, and pollLinkRequest starts the next task once the head is removed. So
            // exactly one request is in progress at a time, and it stays at the head until polled.
            if (requestQueueSize == 1) {
                logInfo("LinkManager", "ONET_TRACK, First Link request start!");
                logVerbose("LinkManager", "startLinkThread");
                BackgroundExecutor.execute(new ProcessLinkTask(this));
            }
        }
    }

    /**
     * Reads and changes linkRequests without locking. The two wrappers below take the linkRequests
     * lock around it. The timeout is cleared before the head is removed, and an empty queue only
     * logs before falling through to the size check.
     */
    public final void pollLinkRequest() {
        logDebug("LinkManager", "pollLinkRequest");
        clearRequestTimeout();
        LinkRequest request = linkRequests.poll();
        if (request == null) {
            logWarn("LinkManager", "Poll request element from empty queue");
        }

        int requestQueueSize = linkRequests.size();
        logDebug("LinkManager", "ONET_TRACK, after poll, LinkRequestSize:" + requestQueueSize);
        // When the last request is done, the artificial device state is cleared. Otherwise the
        // next head is processed on the background executor.
        if (requestQueueSize == 0) {
            logInfo("LinkManager", "ONET_TRACK, All Link request done!");
            DeviceManager.Holder.INSTANCE.artificialDeviceMap.clear();
        } else {
            logVerbose("LinkManager", "startLinkThread");
            BackgroundExecutor.execute(new ProcessLinkTask(this));
        }
    }

    public final void pollLinkRequestSynced() {
        logDebug("LinkManager", "pollLinkRequestLocked");
        synchronized (linkRequests) {
            pollLinkRequest();
        }
    }

    /**
     * connectionType is only logged. Every type polls the same single queue head.
     */
    public final void pollLinkRequestForType(int connectionType) {
        logDebug("LinkManager", "pollLinkRequestLocked connectionType" + connectionType);
        synchronized (linkRequests) {
            pollLinkRequest();
        }
    }

    /**
     * accessory may be null. When present, its transport and UUID types override the requested
     * connection type before the link info lookup.
     */
    public final void processConnectCallback2(LinkRequest linkRequest,
                                        // @nullable
                                        final PeerAccessory accessory) {
        ONetInternalDevice tmpDeviceBean = linkRequest.device;
        int connectionType = linkRequest.connectOption.getConnectionType();
        int reqChannelType = linkRequest.connectOption.getChannelType();
        if (accessory != null) {
            connectionType = ONetConnectOption.convertToConnectionType(
                accessory.getTransportType(), accessory.getUUIDType());
        }
        ONetInternalDevice interDeviceBean = DeviceManager.Holder.INSTANCE.getOrCreateInternalDevice(tmpDeviceBean);
        ILinkManager connectCallback = linkRequest.connectCallback;
        // Obtain the binding link information.
        LinkInfo linkInfo = linkInfoManager.findLinkInfoByBytes(interDeviceBean.getDvd(),
            connectionType);
        // A cancelled request still updates link state below. Only the callback to the caller is
        // dropped.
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
            // With an accessory on a physical channel, a missing link info is not reported and
            // processLinkRequest is not called either.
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
            linkInfo.addClient(linkRequest.clientId);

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
            if (accessory == null || reqChannelType == 0) {
                processLinkRequest(linkRequest.context, interDeviceBean, linkInfo, connectCallback);
            }
        }
    }
}
