package com.oplus.onet.link;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import app.codec.AppContext;
import app.codec.BackgroundExecutor;
import app.codec.HexUtils2;
import app.codec.IoUtils;
import app.datasync.DataSyncManager;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import app.nearby.DeviceManager;
import app.nearby.P2pController;
import channel.ChannelListener;
import com.google.gson.JsonObject;
import com.heytap.accessory.accessorymanager.ConnectConfig;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.DirectPairInfo;
import com.heytap.accessory.bean.PeerAccessory;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.discovery.CentralManager;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.DirectConnectOption;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.DirectPairCallback;
import com.oplus.onet.manager.ONetAccessoryManager;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import logging.ErrorLogger;
import process.PidObservable;
import stats.ConnectResultEvent;
import stats.ConnectStats;

/**
 * Observes client processes: when a PidObservable reports an Integer pid, the resources held for
 * that process are released. Per-client callbacks are keyed by client id, and the id -1 is used
 * for requests raised internally.
 */
public final class ONetLinkManager implements Observer {
    private static final String LINK_MANAGER_TAG = "LinkManager";
    public ConnectionCallback connectCallback;
    /**
     * Keyed by client id, like linkManagers. An entry is put here together with its link manager,
     * as in disconnectSenselessConnection.
     */
    public final ConcurrentHashMap<Integer, Boolean> callbackEnabled = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, ILinkManager> linkManagers = new ConcurrentHashMap<>();
    public final LinkInfoManager linkInfoManager = new LinkInfoManager();
    /**
     * The head of this queue is treated as the current request. uploadDeviceConnectResult reads it
     * while holding the queue's own lock.
     */
    public final LinkedList<LinkRequest> linkRequests = new LinkedList<>();
    /**
     * Request timeouts are posted to and removed from the main looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public P2pController connectionCallback = null;
    public final RequestTimeoutRunnable requestTimeoutRunnable;

    /**
     * This does nothing when no timeout is pending.
     */
    public final void removeRequestTimeout() {
        AppUtils.logDebug(LINK_MANAGER_TAG, "removeRequestTimeout");
        mainHandler.removeCallbacks(requestTimeoutRunnable);
    }

    /**
     * Returns true when the connect is already done or has been started asynchronously. Returns
     * false after reporting error -5 with reason 25. ret is -1 for failure, 1 when the peer is
     * already known and onConnected runs synchronously, and 0 when the connect was started and its
     * result comes later.
     */
    public final boolean connectWithOaf(Context context, ONetInternalDevice interDv, DeviceInfo deviceInfo, int connectType,
            ILinkManager linkManager) {
        AppUtils.logDebug(LINK_MANAGER_TAG, "connectDeviceWithOaf");
        ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
        ConnectConfig connectConfig = accessoryManager.createConnectConfig(deviceInfo, connectType);
        int ret;
        if (connectConfig == null) {
            AppUtils.logError("AccessoryManager", "Get connect config failed");
            ret = -1;
        } else {
            AppUtils.logDebug("AccessoryManager", "connectConfig=" + connectConfig);
            accessoryManager.prepareConnect();
            try {
                // Any exception in this block counts as a failed connect, including one from the
                // cast of the channel callback.
                PeerAccessory peerAccessory = accessoryManager.findPeerAccessory(connectConfig);
                if (peerAccessory != null) {
                    ChannelListener channelCallback = accessoryManager.channelCallback;
                    if (channelCallback != null) {
                        ((ChannelCallback) channelCallback).onConnected(peerAccessory);
                    } else {
                        AppUtils.logError("AccessoryManager", "Invalid mChannelCallback");
                    }
                    ret = 1;
                } else {
                    accessoryManager.connectManager.connect(connectConfig);
                    ret = 0;
                }
            } catch (Exception e) {
                ErrorLogger.logException(e, new StringBuilder("Can not connect AF channel="), "AccessoryManager");
                ret = -1;
            }
        }
        if (ret != -1) {
            // For ret 0 the request stays queued until the asynchronous result arrives.
            if (ret != 1) {
                return true;
            }
            deviceInfo.getDeviceId();
            // The peer is already connected, so this connect type's request is taken off the queue
            // here.
            pollLinkRequestForType(connectType);
            return true;
        }
        // On failure the link for this type is dropped and its request is dequeued, so the queue
        // can move on.
        reportConnectError(interDv, linkManager, -5, 25);
        removeConnectedLink(interDv, connectType);
        deviceInfo.getDeviceId();
        pollLinkRequestForType(connectType);
        return false;
    }

    /**
     * Device info that is missing or not a DeviceInfo is replaced by an empty one. The tag is read
     * before the replacement and written back after, so it survives.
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
     * The dvd, device ksc and ksc alias must all be non-empty. result is used as the connect type.
     * A link with a non-empty address must already be recorded for that dvd and type. A return of
     * true means the connect was issued, not that it completed.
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
        if (linkInfo == null || TextUtils.isEmpty(linkInfo.networkInfo.address)) {
            AppUtils.logDebug(LINK_MANAGER_TAG, "connectLogicalChannelWithQrResult but linkInfo is null ");
            return false;
        }
        ConnectConfig connectConfig = ONetAccessoryManager.getInstance().getConnectConfig(linkInfo.networkInfo.address, connectType, directConnectOption.getDvd(), directConnectOption.getKscAlias(), 0, connectionType);
        ONetAccessoryManager.getInstance().connectAccessoryChannel(connectConfig, directConnectOption.getDeviceKsc());
        return true;
    }

    /**
     * The connected link is removed only when link info exists for the request's dvd and
     * connection type. Otherwise nothing changes.
     */
    public final void resetLinkState(LinkRequest linkRequest) {
        int connectType = linkRequest.connectOption.getConnectionType();
        byte[] dvd = linkRequest.device.getDvd();
        LinkInfo linkInfo = this.linkInfoManager.findLinkInfoByBytes(dvd, connectType);
        if ((linkInfo != null)) {
            AppUtils.logDebug(LINK_MANAGER_TAG,"ONET_TRACK, reset link state for request=" + linkRequest.isDiscovered());
            removeConnectedLink(linkRequest.device, connectType);
        } else {
            AppUtils.logInfo(LINK_MANAGER_TAG, "linkInfo is null for request=" + linkRequest.isDiscovered());
        }
    }

    @Override
    public final void update(Observable observable, Object pidObj) {
        AppUtils.logDebug(LINK_MANAGER_TAG, "observable=" + observable + ", pidObj=" + pidObj);
        // A client process went away: release what it held
        if (observable instanceof PidObservable && pidObj instanceof Integer) {
            handleProcessDied(AppContext.getContext(), (Integer) pidObj);
        }
    }

    /**
     * A null new device or a null dvd on either side copies nothing. When both dvds match and the
     * store has no list yet, entries are merged by connection type. An existing entry only takes
     * the new linkState, and a missing one is added. When the store already has a list, the whole
     * source list is added. When the dvds differ, the list is added under the current device's
     * dvd.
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
                            mgr.addLinkInfo(dvd, linkInfo);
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
     * Only connect type 2 is handled. The group is kept while another type-2 request is in
     * progress or another device is still connected over type 2. removeP2pGroup runs in every
     * other case, after the optional leaveP2p.
     */
    public final void safeRemoveP2pGroup(int connectType, ONetInternalDevice interDv, PeerAccessory peerAccessory, boolean leaveP2p) {
        if (2 != connectType) {
            AppUtils.logDebug(LINK_MANAGER_TAG, "safeRemoveP2pGroup:connectionType isn't p2p, return");
            return;
        }
        LinkRequest currentRequest = getCurrentLinkRequest();
        if (currentRequest != null && currentRequest.isDiscovered() && currentRequest.connectOption.getConnectionType() == 2) {
            AppUtils.logDebug(LINK_MANAGER_TAG, "safeRemoveP2pGroup:other p2p connecting, don't removeGroup");
            return;
        }
        List<String> connectedDvds = getConnectedDvdList(2);
        if (connectedDvds.size() > 0) {
            // The list drops this device's own dvd so that only other devices are counted. [A, B]
            // minus A leaves 1, so the group stays. [A] minus A leaves 0, so it is removed.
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
     * through DirectConnectCallback.
     */
    public final boolean directConnectWithOaf(Context context, String deviceId, ONetInternalDevice interDv, int connectionType,
            int channelType, int requestId, ILinkManager linkManager) {
        boolean result = true;
        ConnectStats.setConnectMode(1);
        AppUtils.logDebug(LINK_MANAGER_TAG, "ONET_TRACK, directConnectDeviceWithOaf:" + DebugFormatter.formatString(deviceId));
        DirectPairInfo directPairInfo = new DirectPairInfo();
        directPairInfo.setSsid(deviceId);
        ONetAccessoryManager accessoryManager = ONetAccessoryManager.getInstance();
        DirectConnectCallback directConnectCallback = new DirectConnectCallback(context, deviceId, interDv, connectionType, channelType, requestId);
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
     * Sends message 11015 with {"linkErrorCode": errorCode} to the device. An empty device id
     * sends nothing.
     */
    public final void sendToPadOrPcP2PError(String deviceId, int errorCode) {
        AppUtils.logDebug(LINK_MANAGER_TAG, "sendToPadOrPcP2PError errorCode " + errorCode);
        if (TextUtils.isEmpty(deviceId)) {
            AppUtils.logError(LINK_MANAGER_TAG, "sendToPadOrPcP2PError deviceId is empty, return");
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("linkErrorCode", errorCode);
        DataSyncManager.InstanceHolder.holder.dataSyncManager.sendMessage(deviceId, 11015, String.valueOf(11015), jsonObject.toString());
    }

    /**
     * Builds an internal disconnect for connection type 32 and channel type 0 under client id -1.
     * The request is named "duplicated_bt_link".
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
            // The internal callback is registered and enabled for client -1 before the request is
            // produced, so both entries exist when the request is handled.
            linkManagers.put(-1, internalCallback);
            callbackEnabled.put(-1, Boolean.TRUE);
            LinkRequest.Builder builder = new LinkRequest.Builder();
            builder.context = AppContext.getContext();
            builder.requestType = 1;
            builder.device = internalDb;
            builder.connectOption = requestOption;
            builder.clientId = -1;
            builder.linkManager = internalCallback;
            builder.clientName = "duplicated_bt_link";
            builder.innerRequest = true;
            produceDisconnectRequest2(builder.build());
        } catch (RemoteException e) {
            AppUtils.logError(LINK_MANAGER_TAG, "RemoteException  e " + e.getLocalizedMessage());
        }
    }

    /**
     * Any online link gives state 2, even for a discovered device. Otherwise a discovered device
     * gets 1, and anything else gets 3.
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

    public final void processLinkRequest(Context context, ONetInternalDevice device, LinkInfo linkInfo, ILinkManager linkManager) {
        AppUtils.logDebug(LINK_MANAGER_TAG, "processLinkRequest linkInfo=" + linkInfo);
        // The peer is set before the state update and the notify, so the notified device carries
        // it.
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
            // A done time that is unset (0) or earlier than requestTime is replaced by now, so the
            // cost is never negative. With requestTime 5000, done time 0 and now 7300, the cost is
            // 2300.
            if (currentLinkRequest.requestDoneTime == 0 || currentLinkRequest.requestDoneTime < currentLinkRequest.requestTime) {
                currentLinkRequest.requestDoneTime = SystemClock.elapsedRealtime();
            }
            long connectTime = currentLinkRequest.requestDoneTime - currentLinkRequest.requestTime;
            byte[] dvd = null;
            try {
                LinkRequest currentLinkRequest2 = currentLinkRequest;
                int deviceType = currentLinkRequest2.device.getDeviceType();
                int connectionType = currentLinkRequest2.connectOption.getConnectionType();
                int channelType = currentLinkRequest2.connectOption.getChannelType();
                // Device type 10 requested by "bt2p2p_connection" is never uploaded.
                if (deviceType == 10 && TextUtils.equals(currentLinkRequest2.clientName, "bt2p2p_connection")) {
                    AppUtils.logWarn(LINK_MANAGER_TAG, "pad record, phone return");
                    return;
                }

                AppUtils.logDebug(LINK_MANAGER_TAG, "uploadDeviceConnectResult, connectType: " + connectionType);

                // Request type 1 is recorded as 2, and every other type as 1. The connectType
                // argument is passed in addition to the request's own connection type.
                ConnectResultEvent resultEvent = new ConnectResultEvent(errorCode, deviceType, connectionType, channelType, currentLinkRequest2.requestType == 1 ? 2 : 1, connectType, connectTime, currentLinkRequest2.clientName);
                if (interDv != null) {
                    dvd = interDv.getDvd();
                }
                // The upload runs on the background executor. dvd stays null when interDv is null.
                BackgroundExecutor.execute(new ConnectStatsTask(resultEvent, 1, dvd));
            } catch (Exception e) {
                AppUtils.logError(LINK_MANAGER_TAG, "uploadDeviceConnectResult " + e);
            }
        }
    }

    /**
     * The request's device must be non-null, or false is returned. The internal device and its
     * DeviceInfo are dereferenced without checks. The method returns the channel disconnect
     * result. An active logical disconnect returns true once it has been sent.
     */
    public final boolean doDisconnect(LinkRequest linkRequest) {
        AppUtils.logVerbose(LINK_MANAGER_TAG,"ONET_TRACK, doDisconnect");
        ONetDevice deviceParam = linkRequest.device;
        boolean disconnectByStatus = false;
        if (deviceParam == null) {
            AppUtils.logError(LINK_MANAGER_TAG, "deviceParam == null");
            return false;
        }
        ONetConnectOption connectOption = linkRequest.connectOption;
        int connectChannelType = connectOption.getChannelType();
        int connectType = connectOption.getConnectionType();
        ONetInternalDevice interDv = DeviceManager.InstanceHolder.instance.getInternalDevice(deviceParam);
        DeviceInfo deviceInfo = (DeviceInfo) interDv.getDeviceInfo();
        AppUtils.logDebug(LINK_MANAGER_TAG, "interDv=" + interDv);
        AppUtils.logDebug(LINK_MANAGER_TAG, "connectType=" + deviceInfo.getConnectType());

        // A type-32 disconnect needs the BT insecure MAC. It comes from
        // "connect_bt_resume_address" when present, and otherwise from the stored type-32 link.
        if (connectType == 32 && TextUtils.isEmpty(deviceInfo.getBtInsecureMac())) {
            String mBTAddress = deviceParam.getCustomizedData().getString("connect_bt_resume_address");
            if (!TextUtils.isEmpty(mBTAddress)) {
                deviceInfo.setBtInsecureMac(mBTAddress);
                AppUtils.logDebug(LINK_MANAGER_TAG, "doDisconnect setBMA");
            } else {
                LinkInfo info = this.linkInfoManager.findLinkInfoByBytes(interDv.getDvd(), 32);
                if (info != null) {
                    AppUtils.logDebug(LINK_MANAGER_TAG, "doDisconnect getBMA " + info.networkInfo.btMac);
                    deviceInfo.setBtInsecureMac(info.networkInfo.btMac);
                }
            }
        }
        BaseBundle bundle = linkRequest.connectOption.getExtraData();
        boolean isActive;
        if (bundle != null) {
            isActive = bundle.getBoolean("onet_disconnect_is_active");
        } else {
            isActive = false;
        }
        // An active disconnect marks every link of the device as state 3, and the device ends up
        // with the last link's network info. A passive disconnect touches only the link of the
        // requested type and returns false when that link is missing.
        if (isActive) {
            // Only the request's option is changed here. The local connectType keeps the requested
            // value for the branches below.
            linkRequest.connectOption.setConnectionType(this.linkInfoManager.getConnectedType(interDv.getDvd()));
            if (this.linkInfoManager.isDeviceOnline(interDv.getDvd())) {
                AppUtils.logWarn(LINK_MANAGER_TAG, "doDisconnect:isDeviceOnline");
                List<LinkInfo> list = this.linkInfoManager.getLinkInfoListByBytes(interDv.getDvd());
                if (list != null) {
                    for (int m = 0; m < list.size(); m++) {
                        list.get(m).linkState = 3;
                        interDv.setNetworkInfo(list.get(m).networkInfo);
                    }
                }
            } else {
                AppUtils.logWarn(LINK_MANAGER_TAG, "doDisconnect: Device is offline");
            }
        } else {
            LinkInfo linkInfo = this.linkInfoManager.findLinkInfoByBytes(interDv.getDvd(), connectType);
            if (linkInfo == null) {
                AppUtils.logWarn(LINK_MANAGER_TAG, "doDisconnect: check me: LinkInfo==null");
                return false;
            }
            linkInfo.linkState = 3;
            interDv.setNetworkInfo(linkInfo.networkInfo);
        }
        AppUtils.logDebug(LINK_MANAGER_TAG, "doDisconnect, connectionType: " + connectType + ", channelType: " + connectChannelType);
        // For the physical channel, the disconnect callback runs first and then the p2p group is
        // released with leaveP2p set. disconnectByStatus stays false.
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
            // bundle is non-null here, because isActive can only be true when it was read from the
            // bundle.
            if (isActive) {
                if (!IoUtils.isDataSyncMode()) {
                    disconnectDevice(interDv);
                } else {
                    JsonObject jSONObject = new JsonObject();
                    // In data-sync mode the peer gets message 11001 with the blacklist flag
                    // (default false), the active flag (default true) and the local device id as
                    // hex.
                    jSONObject.addProperty("onet_disconnect_is_blacklist", bundle.getBoolean("onet_disconnect_is_blacklist", false));
                    jSONObject.addProperty("onet_disconnect_is_active", bundle.getBoolean("onet_disconnect_is_active", true));
                    jSONObject.addProperty("device_id", HexUtils2.bytesToHex(ONetAccessoryManager.getInstance().getLocalDeviceId()));
                    DataSyncManager.InstanceHolder.holder.dataSyncManager.sendMessage(interDv.getDvdStr(), 11001, String.valueOf(11001), jSONObject.toString());
                }
                return true;
            }
            // For type 2 on device type 6 outside data-sync mode without a BT link, the p2p link
            // is set back to state 2 and a type-32 connect is started. The method then returns
            // false.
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
                    connectWithOaf(AppContext.getContext(), interDv, deviceInfo, 32, linkRequest.linkManager);
                    return false;
                }
                disconnectByStatus = ONetAccessoryManager.getInstance().disconnectChannel(deviceInfo, connectType);
            } else {
                byte[] dev = interDv.getDvd();
                LinkInfo info2 = this.linkInfoManager.findLinkInfoByBytes(dev, connectType);
                // A missing or unavailable link counts as already disconnected. The callback is
                // still delivered, and false is returned.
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
                disconnectByStatus = ONetAccessoryManager.getInstance().disconnectChannel(deviceInfo, connectType);
            }
        }
        return disconnectByStatus;
    }

    public final void reportConnectError(ONetDevice device, ILinkManager linkManager, int errorCode, int reason) {
        // The same error code is passed for both code arguments.
        notifyConnectFailed(device, linkManager, errorCode, errorCode, reason);
    }
}
