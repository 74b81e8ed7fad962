package com.oplus.onet.link;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import channel.ChannelManager;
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
import util.PreferenceUtils;

/**
 * Process-wide singleton reached through InstanceHolder. The head of linkRequests is the request
 * being worked on. The shown code reads and polls that queue only while holding the linkRequests
 * monitor.
 */
public final class ONetLinkManager implements Observer {

    /**
     * On release, the reaction is posted 2000 ms later on the main looper instead of running
     * inside the release callback.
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
            ONetLinkManager.this.mainHandler.postDelayed(new androidx.core.app.a_2(this, 6), 2000L);
        }

        @Override
        public final void onInitialized() {
            AppUtils.logDebug("LinkManager", "CentralManager initialized");
        }
    }

    public static final class InstanceHolder {
        /**
         * The holder class is initialised on first access to INSTANCE, so the JVM creates exactly
         * one instance. Creating it also registers that instance as a SessionManager observer.
         */
        public static final ONetLinkManager INSTANCE = new ONetLinkManager();
    }

    public AccessoryCallback accessoryCallback;
    public ConnectionCallback mConn;
    public CentralListener managerCallback;
    public ChannelManager channelManager;
    /**
     * Both maps are keyed by listener id. The fan-out in internalCallback never calls the entry
     * with id -1.
     */
    public final ConcurrentHashMap<Integer, Boolean> callbackEnabled = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, ILinkManager> linkManagers = new ConcurrentHashMap<>();
    public final LinkInfoManager linkInfoManager = new LinkInfoManager();
    public final LinkedList<LinkRequest> linkRequests = new LinkedList<>();
    public final LinkedList<LinkRequest> pendingLinkRequests = new LinkedList<>();
    public DbrCallback dbrCallback = new DbrCallback();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public WifiSetupManager mConnectionCallback = null;
    /**
     * Connection, disconnection and error events are forwarded to every registered listener except
     * id -1. Each listener is called inside its own try, so one listener that throws does not stop
     * delivery to the rest. The keySet of a ConcurrentHashMap can be iterated during concurrent
     * changes without ConcurrentModificationException. If an id is removed between keySet and get,
     * the null result throws inside the try and is logged like any other failure.
     */
    public ILinkManager internalCallback = new ILinkManager.Stub() {
        @Override
        public final void onDeviceConnected(ONetDevice device, Bundle bundle) {
            AppUtils.logDebug("LinkManager",
                    "internalCallback onDeviceConnected " + device + " call size " + ONetLinkManager.this.linkManagers.size());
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

        // The remaining callbacks are not forwarded. They only log, and the pair callbacks return
        // fixed values: an empty array and 0.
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
     * Posted on mainHandler 15000 ms after a pairing starts. When it runs, it fails whatever
     * request is at the head of the queue at that moment.
     */
    public final Runnable requestTimeoutRunnable;

    public ONetLinkManager() {
        Observable observable = SessionManager.getInstance();
        AppUtils.logVerbose("SessionManager", "registerObserver() observer=" + this);
        observable.addObserver(this);
        requestTimeoutRunnable = new Runnable() {
            @Override
            public final void run() {
                ONetLinkManager manager = ONetLinkManager.this;
                AppUtils.logDebug("LinkManager", "ONET_TRACK, processLinkInThread, handleRequestTimeout");
                synchronized (manager.linkRequests) {
                    if (manager.linkRequests.isEmpty()) {
                        AppUtils.logWarn("LinkManager", "handleRequestTimeout: Empty link request");
                    } else {
                        // peekFirst leaves the request in the queue. pollLinkRequestSynced below
                        // removes it, and reportLinkResult then uses this local reference.
                        // Example: with startProcessingTime 12500 ms ago, the log shows
                        // duration=12, because integer division truncates.
                        LinkRequest linkRequest = manager.linkRequests.peekFirst();
                        if (linkRequest == null) {
                            AppUtils.logWarn("LinkManager", "handleRequestTimeout: linkRequest is null");
                        } else {
                            AppUtils.logDebug("LinkManager",
                                    "ONET_TRACK, polling linkRequest:" + linkRequest + "duration="
                                    + (int) ((System.currentTimeMillis() - linkRequest.startProcessingTime) / 1000L));
                            manager.resetLinkState(linkRequest);
                            ILinkManager callback = linkRequest.connectCallback;
                            // A cancelled request still goes through reset, error, poll and
                            // report. Only its own callback is left out of the error notification.
                            if (linkRequest.isCancelled()) {
                                AppUtils.logDebug("LinkManager", "handleRequestTimeout() LinkReq.isCancelled, callback=null");
                                callback = null;
                            }
                            ONetInternalDevice device = linkRequest.device;
                            int stage = linkRequest.stage;
                            // Stages 1..5 map to -8001..-8005, any other stage to -8
                            manager.notifyErrorOccurred(device, callback, -8,
                                    stage != 1 ? stage != 2 ? stage != 3 ? stage != 4 ? stage != 5 ? -8 : -8005 : -8004 : -8003 : -8002
                                    : -8001, 7);
                            manager.pollLinkRequestSynced();
                            manager.reportLinkResult(linkRequest.connectOption.getConnectionType(), linkRequest.device, null, true);
                        }
                    }
                }
            }
        };
    }

    public static void handleConnectedResult(ONetLinkManager manager, ONetInternalDevice device, DirectConnectOption option,
            int linkType, int linkMode, Context context, ILinkManager callback) {
        DeviceManager deviceManager = DeviceManager.InstanceHolder.INSTANCE;
        deviceManager.moveToOnlineList(device);
        LinkInfo linkInfo = manager.addLinkInfo(HexUtils2.hexToBytes(option.getDvd()), 2, linkType, null);
        linkInfo.state = 2;
        linkInfo.setLinkMode(linkMode);
        if (TextUtils.isEmpty(option.getRemoteIp())) {
            if (device.getPeer() != null) {
                AppUtils.logDebug("LinkManager",
                        logging.ErrorLogger.newBuilder("handleConnectedResult getP2pIpAddress ")
                        .append(device.getPeer().getP2pIpAddress()).toString());
                String p2pIpAddress = device.getPeer().getP2pIpAddress();
                linkInfo.networkInfo.ipAddress = p2pIpAddress;
            } else {
                AppUtils.logDebug("LinkManager", "handleConnectedResult setP2pIpAddress");
                linkInfo.networkInfo.ipAddress = "192.168.137.1";
            }
        } else {
            String remoteIp = option.getRemoteIp();
            linkInfo.networkInfo.ipAddress = remoteIp;
        }
        AppUtils.logDebug("LinkManager", "handleConnectedResult linkInfoPhysical " + linkInfo);
        String name = option.getName();
        linkInfo.networkInfo.deviceName = name;
        linkInfo.connectStatus = 1;
        // The peer is rebuilt only after IP, name and connectStatus are set, so the new peer
        // carries those values.
        device.setPeer(linkInfo.buildPeer());
        manager.updateDeviceConnectionState(device);
        // Only linkType 1 notifies listeners and advances the request queue. Other link types
        // leave the queue untouched.
        if (linkType == 1) {
            manager.notifyDeviceConnected(device.convertToParent(), callback);
            deviceManager.notifyStateChanged(new ConnectStateChangeEvent(device.getCurrentState(), device.getCurrentState(), device));
            manager.pollLinkRequestSynced();
            AppUtils.logDebug("LinkManager", "QrCode onConnected  pollLinkRequestLocked linkInfoPhysical" + linkInfo.toString());
        }
    }

    /**
     * Removes the device from the online list and drops its type-2 link info. If there is no such
     * link info, the peer is left as it was.
     */
    public static void handleDisconnected(ONetLinkManager manager, ONetInternalDevice device, ILinkManager callback) {
        try {
            DeviceManager deviceManager = DeviceManager.InstanceHolder.INSTANCE;
            AppUtils.logDebug("DeviceManager", "removeFromOnlineList" + device);
            deviceManager.onlineDevices.remove(device.getTag());
            LinkInfo linkInfo = manager.removeLinkInfoByType(device.getDvd(), 2);
            if (linkInfo != null) {
                linkInfo.state = 4;
                device.setPeer(linkInfo.buildPeer());
            }
            callback.onDeviceDisconnected(device.convertToParent(), new Bundle());
            AppUtils.logDebug("LinkManager", "ONET_TRACK onDeviceDisconnected ConnectType" + device.getConnectType());
        } catch (Exception e) {
            AppUtils.logError("LinkManager", "onDisconnected: RemoteException ");
        }
        AppUtils.logDebug("LinkManager", "QrCode onDisconnected  pollLinkRequestLocked");
        manager.pollLinkRequestSynced();
    }

    /**
     * Returns true only when the accessory matches the current head request and that head is
     * non-null. In every other case nothing is changed and false is returned. The whole match and
     * update runs under the linkRequests lock.
     */
    public static boolean processActiveEndpointLinkResult(ONetLinkManager manager, PeerAccessory accessory) {
        AppUtils.logDebug("LinkManager", "ONET_TRACK, processActiveEndpointLinkResult");
        if (accessory != null && accessory.getDeviceId() != null) {
            synchronized (manager.linkRequests) {
                if (manager.matchesCurrentRequest(accessory, true)) {
                    LinkRequest linkRequest = manager.linkRequests.peekFirst();
                    if (linkRequest != null) {
                        if (IoUtils.isTablet()) {
                            manager.addConnectedLink(accessory);
                        }
                        ONetInternalDevice internalDevice = linkRequest.device;
                        DeviceManager deviceManager = DeviceManager.InstanceHolder.INSTANCE;
                        // Updates are applied to the instance already in the online list when one
                        // exists, rather than to the request's own device object.
                        ONetInternalDevice onlineDevice = deviceManager.getOnlineDevice(internalDevice.getTag());
                        if (onlineDevice != null) {
                            internalDevice = onlineDevice;
                        }
                        AppUtils.logDebug("LinkManager",
                                "processActiveEndpointConnectResult: interDv.getDeviceType=" + internalDevice.getDeviceType()
                                + ", accessory.getDeviceType=" + accessory.getDeviceType());
                        // The device type is overwritten by the accessory's type, except when the
                        // stored type is 10 and the accessory reports 8.
                        if (internalDevice.getDeviceType() != 10 || accessory.getDeviceType() != 8) {
                            internalDevice.setDeviceType(accessory.getDeviceType());
                        }
                        internalDevice.setPeerDeviceName(accessory.getName());
                        if (SenselessConnectionManager.getInstance().isSameAccountDevice(internalDevice)) {
                            internalDevice.setSameAccountFlag(1);
                        }
                        AppUtils.logDebug("LinkManager", "moveToOnlineList:" + internalDevice);
                        // The device is put online before the connect and link-established
                        // callbacks run.
                        deviceManager.moveToOnlineList(internalDevice);
                        manager.processConnectCallback(linkRequest, accessory);
                        manager.notifyLinkEstablished(internalDevice, linkRequest.connectCallback);
                        if (2 == ONetConnectOption.convertToConnectionType(accessory.getTransportType(),
                                accessory.getUUIDType()) && !IoUtils.isTablet() && accessory.getDeviceId() != null) {
                            AppUtils.logDebug("LinkManager", "mLinkReqBaseConn ");
                            // Only the first pending request that has a dvd is compared
                            for (LinkRequest pendingRequest : manager.pendingLinkRequests) {
                                AppUtils.logDebug("LinkManager", "mLinkReqBaseConn item " + pendingRequest);
                                if (pendingRequest.device.getDvd() == null) {
                                    continue;
                                }
                                String requestDvd = HexUtils2.bytesToHex(pendingRequest.device.getDvd());
                                String accessoryDvd = HexUtils2.bytesToHex(accessory.getDeviceId());
                                AppUtils.logDebug("LinkManager",
                                        "mLinkReqBaseConn item Dvd:" + DebugFormatter.maskString(requestDvd) + "  ;accDvd  "
                                        + DebugFormatter.maskString(accessoryDvd));
                                if (TextUtils.equals(requestDvd, accessoryDvd)) {
                                    // Removing during the for-each is followed directly by break,
                                    // so the iterator never advances past a structural change.
                                    // That avoids a ConcurrentModificationException.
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
     * Tablets return at once, and the scan types are left as they were. With no online devices,
     * both flags stay TRUE and the inner scan starts.
     */
    public static void checkInnerScan(ONetLinkManager manager) {
        if (IoUtils.isTablet()) {
            AppUtils.logDebug("LinkManager", "checkInnerScan: tablet, ignore");
        } else {
            List<ONetInternalDevice> devices = DeviceManager.InstanceHolder.INSTANCE.getOnlineDeviceList();
            Boolean scanPc = Boolean.TRUE;
            Boolean scanPad = scanPc;
            // Device type 6 is a PC, 10 is a pad
            for (int index = 0; index < devices.size(); index++) {
                ONetInternalDevice device = devices.get(index);
                // A type-2 link to a type-6 device with no DeviceInfo, or with an empty BT
                // insecure MAC, turns off pad scanning. A type-2 link to a type-10 device with no
                // type-32 link turns off PC scanning.
                if (manager.linkInfoManager.hasLink(device.getDvd(), 2)) {
                    if (device.getDeviceType() == 6) {
                        DeviceInfo deviceInfo = (DeviceInfo) device.getDeviceInfo();
                        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getBtInsecureMac())) {
                            AppUtils.logDebug("LinkManager", "checkInnerScan: old pc p2p, scanPad = false");
                            scanPad = Boolean.FALSE;
                        }
                    } else if (device.getDeviceType() == 10 && !manager.linkInfoManager.hasLink(device.getDvd(), 32)) {
                        AppUtils.logDebug("LinkManager", "checkInnerScan: old pad p2p, scanPc = false");
                        scanPc = Boolean.FALSE;
                    }
                }
                // Independently of links, any online type-6 device turns off PC scanning and any
                // online type-10 device turns off pad scanning.
                if (device.getDeviceType() == 6) {
                    scanPc = Boolean.FALSE;
                } else if (device.getDeviceType() == 10) {
                    scanPad = Boolean.FALSE;
                }
            }
            AppUtils.logDebug("LinkManager", "checkInnerScan: isScanPC = " + scanPc + " ,isScanPad = " + scanPad);
            AppUtils.logInfo("LinkManager", "processInnerScan isScanPC " + scanPc + "  ;isScanPad " + scanPad);
            ConcurrentHashMap<Integer, Boolean> scanTypes = new ConcurrentHashMap<>();
            scanTypes.put(6, scanPc);
            scanTypes.put(10, scanPad);
            ONetScanManager.getInstance().setInnerScanTypes(scanTypes);
            // The scan types are set before the scan starts. When both flags are false, the inner
            // scan is stopped instead. In the other case, the central manager is also initialised
            // asynchronously. An SDK-unsupported failure there is only logged, and the scan
            // already started is kept.
            if (scanPc || scanPad) {
                ONetScanManager.getInstance().startInnerScan();
            }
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
     * Returns true only when the accessory matches the current head request and that head is
     * non-null. This method does not poll the queue itself.
     */
    public static boolean processActiveEndpointDisconnectResult(ONetLinkManager manager, PeerAccessory accessory) {
        AppUtils.logDebug("LinkManager", "ONET_TRACK, processActiveEndpointDisconnectResult");
        boolean handled = false;
        if (accessory != null && accessory.getDeviceId() != null) {
            synchronized (manager.linkRequests) {
                if (manager.matchesCurrentRequest(accessory, false)) {
                    LinkRequest linkRequest = manager.linkRequests.peekFirst();
                    if (linkRequest == null) {
                        AppUtils.logWarn("LinkManager", "processActiveEndpointDisconnectResult: linkRequest is null!");
                    } else {
                        if (IoUtils.isTablet()) {
                            SenselessConnectionManager.getInstance().handleDisconnect();
                        }
                        manager.processDisconnectCallback(linkRequest, accessory);
                        handled = true;
                    }
                }
            }
        } else {
            AppUtils.logError("LinkManager", "processActiveEndpointDisconnectResult invalid device!");
        }
        return handled;
    }

    public static void handleWifiApSuccessPaired(ONetLinkManager manager, Context context, ONetInternalDevice device,
            DeviceInfo info, int pairType, int connectionType, int channelType, ILinkManager callback) {
        AppUtils.logDebug("LinkManager",
                "onPairSuccess, handleWifiApSuccessPaired, channelType=" + channelType + ", connectionType=" + connectionType);
        // The link info passed on may be null when none exists for this dvd and connectionType.
        manager.onPairSuccess(context, device, info, pairType, connectionType, channelType,
                manager.linkInfoManager.getLinkInfo(device.getDvd(), connectionType), callback);
    }

    public static void handleWifiP2pSuccessPaired(ONetLinkManager manager, Context context, ONetInternalDevice device,
            DeviceInfo info, String ssid, int pairType, int connectionType, int channelType, ILinkManager callback) {
        AppUtils.logDebug("LinkManager",
                "onPairSuccess,handleWifiP2pSuccessPaired, channelType=" + channelType + ", connectionType=" + connectionType);
        int pairedType = info.getPairedType();
        AppUtils.logDebug("LinkManager",
                logging.ErrorLogger.newBuilder("updatePairInfo:ssid=").append(DebugFormatter.maskString(ssid))
                .append(",pairedType=").append(pairedType).toString());
        // PairInfo is stored only when ssid, tag and device id are all non-empty. Otherwise only
        // an error is logged, and pairing still continues below.
        if (ssid != null && !ssid.isEmpty() && !TextUtils.isEmpty(info.getTag()) && info.getDeviceId() != null
                && info.getDeviceId().length != 0) {
            PairInfo pairInfo = new PairInfo(ssid, info.getTag(), info.getDeviceId());
            AppUtils.logDebug("LinkManager", "addPairInfo");
            String deviceIdHex = pairInfo.getDeviceIdHex();
            if (deviceIdHex != null) {
                // The key format "PairInfo_" plus the hex device id must stay the same as in
                // removePairInfo, or stored entries can no longer be removed.
                String key = "PairInfo_" + deviceIdHex;
                AppUtils.logVerbose("LinkManager", "savePairInfo");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    ObjectOutputStream objectStream = new ObjectOutputStream(stream);
                    objectStream.writeObject(pairInfo);
                    // The value is the Java-serialised PairInfo, Base64 encoded with flags 0
                    // (DEFAULT, which inserts line breaks). apply() writes asynchronously, and
                    // save failures are only logged.
                    String encoded = new String(Base64.encode(stream.toByteArray(), 0), StandardCharsets.UTF_8);
                    PreferenceUtils.getPreferences(context).edit().putString(key, encoded).apply();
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
        LinkInfo linkInfo = manager.linkInfoManager.getLinkInfo(device.getDvd(), connectionType);
        // An empty ssid does not overwrite one already stored in the link info.
        if (linkInfo != null && !TextUtils.isEmpty(ssid)) {
            linkInfo.networkInfo.ssid = ssid;
        }
        AppUtils.logDebug("LinkManager", "onPairSuccess,handleWifiP2pSuccessPaired, linkInfo=" + linkInfo);
        // Marked as paired and handed to onPairSuccess whether or not PairInfo was saved.
        P2pPairState.setPaired(true);
        manager.onPairSuccess(context, device, info, pairType, connectionType, channelType, linkInfo, callback);
    }

    public static void removePairInfo(ONetLinkManager manager, Context context, byte[] dvd) {
        // A null dvd is a no-op, so no "PairInfo_" key is touched.
        if (dvd == null) {
            AppUtils.logDebug("LinkManager", "removePairInfo: dvd==null");
        } else {
            String key = logging.ErrorLogger.newBuilder("PairInfo_").append(HexUtils2.bytesToHex(dvd)).toString();
            PreferenceUtils.getPreferences(context).edit().remove(key).apply();
        }
    }

    public static boolean startPairWithDiscoveredDevice(ONetLinkManager manager, Context context, DeviceInfo info,
            ONetInternalDevice device, int connectType, int connectionType, int background, ILinkManager callback) {
        DeviceManager deviceManager = DeviceManager.InstanceHolder.INSTANCE;
        ONetInternalDevice discoveredDevice;
        // Devices with creation type 1 are replaced by the matching discovered device, looked up
        // by hex dvd and tag. All other devices are used as given. When no device can be resolved,
        // pairing is not attempted and false is returned.
        if (device == null) {
            AppUtils.logWarn("DeviceManager", "dv is null");
            discoveredDevice = null;
        } else if (device.getCreationType() != 1) {
            AppUtils.logDebug("DeviceManager", "dv is not artificial");
            discoveredDevice = device;
        } else {
            discoveredDevice = deviceManager.findDiscoveredDevice(HexUtils2.bytesToHex(device.getDvd()), device.getTag());
        }
        boolean started = false;
        if (discoveredDevice == null) {
            AppUtils.logError("LinkManager", "find discoveredDv failed");
        } else {
            started = manager.startPair(context, discoveredDevice, connectType, connectionType, background,
                    info != null && info.getAdvertiseType() == 20, callback);
            // The 15000 ms timeout is armed only when startPair reports success.
            // resetRequestTimeout is called before the new timeout is posted.
            if (started) {
                AppUtils.logDebug("LinkManager", "resetRequestTimeout and postDelayed");
                manager.resetRequestTimeout();
                manager.mainHandler.postDelayed(manager.requestTimeoutRunnable, 15000L);
            }
        }
        return started;
    }
}
