package com.oplus.onet.link;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import app.codec.HexUtils2;
import app.codec.IoUtils;
import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.Message;
import com.heytap.accessory.discovery.IDirectCallback;
import com.heytap.accessory.discovery.ILanCacheIpCallback;
import com.heytap.accessory.discovery.IPairCallback;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.senseless.SenselessConnectionManager;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import app.nearby.DeviceManager;
import app.nearby.P2pController;
import onet.p2p.WifiSetupManager;

/**
 * The callbacks below all act on the head of linkRequests. They copy what they need under the lock
 * and do slow work outside it.
 */
public final class ONetLinkManager implements Observer {
    public ConnectionCallback connectCallback;
    public ManagerCallback managerCallback;
    public StatusCallback statusCallback;
    public WifiSetupManager connectionMonitor;
    public final ConcurrentHashMap<Integer, Boolean> callbackEnabled = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, ILinkManager> linkManagers = new ConcurrentHashMap<>();
    public final LinkInfoManager linkInfoManager = new LinkInfoManager();
    /**
     * Both request lists are plain LinkedLists. Every access shown here synchronizes on
     * linkRequests, and its head is the request currently being served.
     */
    public final LinkedList<LinkRequest> linkRequests = new LinkedList<>();
    public final LinkedList<LinkRequest> pendingLinkRequests = new LinkedList<>();
    public DbrCallback dbrCallback = new DbrCallback();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public P2pController connectionCallback = null;
    public final AccessoryCallback accessoryCallback;

    public static final class InstanceHolder {
        /**
         * A single instance is created lazily by the holder-class idiom, when InstanceHolder is
         * first used.
         */
        public static final ONetLinkManager instance = new ONetLinkManager();
    }

    /**
     * Handles the cached LAN IP lookup for the head request. An empty provider IP leads to a
     * retry, and a valid one completes the AP link.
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

        @Override
        public final void onLanCacheIpFinished(DeviceInfo deviceInfo, Message message) {
            AppUtils.logDebug("LinkManager", "onLanCacheIpFinished:" + deviceInfo);
            // The device id is kept as a hex string. The callback is ignored unless that device
            // still has a queued request.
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
                // A cancelled request still runs through this flow, but with a null callback, so
                // no result reaches the caller while the queue keeps advancing.
                iLinkManager2 = linkRequest.isCancelled() ? null : linkRequest.connectCallback;
            }
            BaseBundle bundle;
            String providerIp;
            if (deviceInfo != null && message != null && (bundle = message.getBundle()) != null) {
                providerIp = bundle.getString("extra_provider_ip");
            } else {
                providerIp = null;
            }
            AppUtils.logDebug("LinkManager", "AP message: " + DebugFormatter.formatString(providerIp));
            // An empty or missing provider IP triggers a retry instead of failing at once. The
            // error is reported only if the retry cannot start, and the queue is polled so later
            // requests are not blocked.
            if (TextUtils.isEmpty(providerIp)) {
                if (!ONetLinkManager.startLinkRequest(ONetLinkManager.this, this.context, deviceInfo, this.device, this.channelType, 16, this.connectionType, iLinkManager2)) {
                    AppUtils.logInfo("LinkManager", "Retry failed, notify error");
                    // Each reportConnectError call in this file passes a distinct second value, 42
                    // through 49.
                    ONetLinkManager.this.reportConnectError(this.device, iLinkManager2, -11, 47);
                    ONetLinkManager.this.pollLinkRequestSynced();
                }
                return;
            }
            // A retry is not attempted once a provider IP is known. A missing device info or an
            // empty dvd ends the request.
            if (deviceInfo == null || this.device.getDvd() == null || this.device.getDvd().length == 0) {
                AppUtils.logError("LinkManager", "From AF, invalid dvInfo, dvInfo=" + deviceInfo);
                ONetLinkManager.this.reportConnectError(this.device, iLinkManager2, -1, 48);
                ONetLinkManager.this.pollLinkRequestSynced();
                return;
            }
            // A missing tag is filled with this listener's device id so the device can be matched
            // later.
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
            // State 2 and the client are set before the connection state is published, so
            // observers see the finished link.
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
                            ONetDevice requestDevice = linkRequest.requestDevice;
                            // Only the head request is updated, and only when its tag matches this
                            // listener's device.
                            if (requestDevice != null && requestDevice.getTag().equals(this.device.getTag())) {
                                requestDevice.copyFrom(moveToOnlineListWithPairInfo);
                            } else {
                                AppUtils.logInfo("LinkManager", "Failed to find request device");
                            }
                        }
                    }
                }
            }
            ONetLinkManager.handleWifiApPaired(ONetLinkManager.this, this.context, this.device, deviceInfo, this.channelType, 16, this.connectionType, iLinkManager2);
        }
    }

    /**
     * Handles direct pairing for the request at the head of the queue. Every failure path reports
     * and then polls unless a retry starts.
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
                    iLinkManager = linkRequest.connectCallback;
                    z = false;
                } else {
                    AppUtils.logDebug("LinkManager", "directPair::onPairFailure linkRequest is cancelled");
                    z = true;
                    iLinkManager = null;
                }
            }
            // Pair info for the device is removed before any retry, so a new attempt starts
            // without the old pairing.
            ONetLinkManager.removePairInfo(ONetLinkManager.this, this.context, this.device.getDvd());
            if (deviceInfo == null) {
                // When there is no device info, the local device gets a fresh peer before the
                // error is reported.
                this.device.setPeer(new ONetPeer());
                ONetLinkManager.this.reportConnectError(this.device, iLinkManager, -6, 45);
                ONetLinkManager.this.pollLinkRequestSynced();
                return;
            }
            // A cancelled request is never retried, and only the queue is advanced.
            if (!z) {
                if (!ONetLinkManager.startLinkRequest(ONetLinkManager.this, this.context, deviceInfo, this.device, this.connectionType, this.channelType, this.linkFlags, iLinkManager)) {
                    ONetLinkManager.this.reportConnectError(this.device, iLinkManager, -19, 46);
                    ONetLinkManager.this.pollLinkRequestSynced();
                }
            } else {
                ONetLinkManager.this.pollLinkRequestSynced();
            }
        }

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
                    iLinkManager = linkRequest.connectCallback;
                    z = false;
                } else {
                    AppUtils.logDebug("LinkManager", "directPair::onPairSuccess linkRequest is cancelled");
                    iLinkManager = null;
                    z = true;
                }
            }
            boolean validPairInfo = true;
            // Pairing counts as valid only when device info, its device id and its alias are all
            // present. Otherwise the flow falls back to clearing and retrying like a failure.
            if (deviceInfo == null || deviceInfo.getDeviceId() == null || deviceInfo.getAlias() == null) {
                AppUtils.logError("LinkManager", "Invalid pair info: " + (deviceInfo == null ? " deviceInfo = null" : " deviceInfo.getAlias()=" + Arrays.toString(deviceInfo.getAlias())));
                validPairInfo = false;
            }
            if (validPairInfo) {
                AppUtils.logInfo("LinkManager", "ONET_TRACK, directPair::onPairSuccess, BleAddr=" + DebugFormatter.formatString(deviceInfo.getBleMac()));
                DeviceManager.InstanceHolder.instance.moveToOnlineList(this.device);
                LinkInfo createLinkInfo = ONetLinkManager.this.createLinkInfo(this.device.getDvd(), this.channelType, this.linkFlags, this.deviceId);
                createLinkInfo.updateFromDeviceInfo(deviceInfo);
                this.device.setNetworkInfo(createLinkInfo.networkInfo);
                ONetLinkManager.handleWifiP2pPaired(ONetLinkManager.this, this.context, this.device, deviceInfo, this.deviceId, this.connectionType, this.channelType, this.linkFlags, iLinkManager);
                return;
            }
            AppUtils.logError("LinkManager", "directPair::onPairSuccess, invalid pair info");
            if (deviceInfo == null) {
                AppUtils.logError("LinkManager", "Invalid device info");
                ONetLinkManager.this.reportConnectError(this.device, iLinkManager, -14, 43);
                ONetLinkManager.this.pollLinkRequestSynced();
                return;
            }
            // Here the pair info is removed under the peer's reported id, not the local device's
            // dvd.
            if (deviceInfo.getDeviceId() != null) {
                ONetLinkManager.removePairInfo(ONetLinkManager.this, this.context, deviceInfo.getDeviceId());
            }
            if (!z) {
                if (!ONetLinkManager.startLinkRequest(ONetLinkManager.this, this.context, deviceInfo, this.device, this.connectionType, this.channelType, this.linkFlags, iLinkManager)) {
                    ONetLinkManager.this.reportConnectError(this.device, iLinkManager, -19, 44);
                    ONetLinkManager.this.pollLinkRequestSynced();
                }
            } else {
                ONetLinkManager.this.pollLinkRequestSynced();
            }
        }
    }

    /**
     * linkManager serves onPairData and onPairTypeReceived. Results and errors go to the head
     * request's connectCallback instead.
     */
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
            // A null return means there is no pair data, either because the bundle is missing or
            // because the remote call failed.
            if (bundle == null) {
                AppUtils.logDebug("LinkManager", "onPairData\uff1a bundle==null!");
                return null;
            }
            // Missing keys read as 0.
            int i = bundle.getInt("key_msg_auth_mode");
            int i2 = bundle.getInt("key_msg_auth_limit_length");
            AppUtils.logDebug("LinkManager", "onPairData authMode: " + i + ", limitLength: " + i2);
            try {
                // The incoming bundle is not forwarded, and the client receives an empty one.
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
                    // The name mapping below is used only for the log. The raw code is what is
                    // passed to onError.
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
                        // A peer with its own device id is resolved through the device manager.
                        // Otherwise the listener's device is reported.
                        peerDevice = DeviceManager.InstanceHolder.instance.getOrCreateDevice(deviceInfo);
                        peerDevice.setConnectType(deviceInfo.getPairedType());
                    } else {
                        peerDevice = this.device;
                    }
                    // The reported device gets a fresh peer before onError, so no peer from the
                    // failed attempt is exposed.
                    peerDevice.setPeer(new ONetPeer());
                    if (!linkRequest.isCancelled()) {
                        try {
                            AppUtils.logError("LinkManager", "ONET_TRACK, onPairFailure getAdvertiseType " + deviceInfo.getAdvertiseType());
                            // Advertise type 20 suppresses the onError callback, but the queue is
                            // still polled after the lock is released.
                            if (deviceInfo.getAdvertiseType() != 20) {
                                // All exceptions are caught, so a failing client callback cannot
                                // stop the queue from being polled below.
                                linkRequest.connectCallback.onError(peerDevice, errCode, new Bundle());
                            }
                        } catch (Exception e) {
                            AppUtils.logError("LinkManager", "onPairFailure: Exception " + e.toString());
                        }
                    } else {
                        AppUtils.logDebug("LinkManager", "onPairFailure: link request cancelled");
                    }
                }
                // This poll runs only after the lock is released. The early returns for an empty
                // queue or a null head skip polling entirely.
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
            // The SSID is read only when bit 0x02 is set, and stays null otherwise.
            int i = pairedType & 2;
            String string = i == 2 ? bundle.getString("extra_ssid") : null;
            int updateConnectTypeAfterPaired = this.connectionType;
            // The requested connection type is kept only when pairedType has its matching bit set.
            // Otherwise a set 0x02 bit switches the link to P2P, and anything else becomes 255.
            // For example, connectionType 4 with pairedType 0x02 becomes 2, while connectionType 1
            // with pairedType 0x03 stays 1.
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
                        ONetInternalDevice requestDevice = linkRequest.requestDevice;
                        // The tag check keeps this from writing pair data into a different request
                        // that became the head in the meantime.
                        if (requestDevice != null && requestDevice.getTag().equals(this.device.getTag())) {
                            if (this.device.getCreationType() == 1) {
                                requestDevice.setDeviceInfo(deviceInfo);
                                // After real device info is copied in, the request device is no
                                // longer treated as artificial.
                                requestDevice.setCreationType(0);
                                AppUtils.logInfo("LinkManager", "updated artificial deviceInfo");
                            } else {
                                requestDevice.setDeviceId(deviceInfo.getDeviceId());
                            }
                        }
                    }
                }
            }
            // The pairing is recorded only for connection types 1 and 32.
            if (updateConnectTypeAfterPaired == 1 || updateConnectTypeAfterPaired == 32) {
                IoUtils.recordPairedDevice(deviceInfo.getDeviceId());
            }
            ILinkManager iLinkManager;
            // The head is read again because the lock was released after the update above, so the
            // head may have been cancelled or polled in between.
            synchronized (ONetLinkManager.this.linkRequests) {
                LinkRequest linkRequest2 = ONetLinkManager.this.linkRequests.peekFirst();
                if (linkRequest2 == null) {
                    AppUtils.logWarn("LinkManager", "onPairFailure: linkRequest==null");
                    return;
                }
                if (!linkRequest2.isCancelled()) {
                    iLinkManager = linkRequest2.connectCallback;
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
            // Types 1, 4 and 32 fall through to the Bluetooth handling below. 16 and 2 hand off to
            // the Wi-Fi paths. Any other value, in practice 255 from the chain above, drops the
            // link and advances the queue.
            if (updateConnectTypeAfterPaired != 1 && updateConnectTypeAfterPaired != 4 && updateConnectTypeAfterPaired != 32) {
                if (updateConnectTypeAfterPaired == 16) {
                    ONetLinkManager.handleWifiApPaired(ONetLinkManager.this, this.context, moveToOnlineListWithPairInfo, deviceInfo, this.pairOption, updateConnectTypeAfterPaired, this.channelType, iLinkManager);
                } else if (updateConnectTypeAfterPaired == 2) {
                    ONetLinkManager.handleWifiP2pPaired(ONetLinkManager.this, this.context, moveToOnlineListWithPairInfo, deviceInfo, string, this.pairOption, updateConnectTypeAfterPaired, this.channelType, iLinkManager);
                } else {
                    ONetLinkManager.this.removeConnectedLink(moveToOnlineListWithPairInfo, updateConnectTypeAfterPaired);
                    ONetLinkManager.this.pollLinkRequestSynced();
                }
                return;
            }
            // Bluetooth / BLE pairing finished
            AppUtils.logDebug("LinkManager", "onPairSuccess, handleBTSuccessPaired, channelType=" + this.channelType + ", connectionType=" + updateConnectTypeAfterPaired);
            LinkInfo linkInfo = ONetLinkManager.this.linkInfoManager.findLinkInfo(moveToOnlineListWithPairInfo.getDvd(), updateConnectTypeAfterPaired);
            // The link info was just created above under the same dvd. If it is not found under
            // the resolved type, the request is polled with that type instead of being reported.
            if (linkInfo == null) {
                AppUtils.logError("LinkManager", "handleBTSuccessPaired linkInfo is null, poll");
                deviceInfo.getDeviceId();
                ONetLinkManager.this.pollLinkRequest(updateConnectTypeAfterPaired);
                return;
            }
            if (deviceInfo.getAdvertiseType() == 20) {
                // The pair time is keyed by the hex form of the peer's device id.
                SenselessConnectionManager.getInstance().recordPairTime(HexUtils2.bytesToHex(deviceInfo.getDeviceId()), System.currentTimeMillis());
            }
            // Only channel types 1 and 0 are handled. For any other value nothing further happens
            // here, not even a poll, so the request stays at the head.
            if (this.channelType == 1) {
                AppUtils.logDebug("LinkManager", "handleBTSuccessPaired PHYSICAL channel");
                linkInfo.linkState = 2;
                linkInfo.addClient(this.pairOption);
                moveToOnlineListWithPairInfo.setPeer(linkInfo.getPeer());
                moveToOnlineListWithPairInfo.setDeviceInfo(deviceInfo);
                moveToOnlineListWithPairInfo.setConnectType(updateConnectTypeAfterPaired);
                AppUtils.logDebug("LinkManager", "ONET_TRACK, APP callback(PHYSICAL).onDeviceConnected;time=" + System.currentTimeMillis());
                // Both state updates run before polling, so the caller learns of the connection
                // before the next request starts.
                ONetLinkManager.this.updateDeviceConnectionState(moveToOnlineListWithPairInfo, iLinkManager);
                ONetLinkManager.this.updateDeviceConnectionState2(moveToOnlineListWithPairInfo);
                deviceInfo.getDeviceId();
                ONetLinkManager.this.pollLinkRequest(updateConnectTypeAfterPaired);
            } else if (this.channelType == 0) {
                AppUtils.logDebug("LinkManager", "handleBTSuccessPaired LOGICAL channel linkInfo" + linkInfo);
                linkInfo.addClient(this.pairOption);
                // The logical path neither sets linkState nor polls here. Completing or failing
                // the request is left to connectLogicalChannel.
                ONetLinkManager.this.connectLogicalChannel(this.context, moveToOnlineListWithPairInfo, deviceInfo, updateConnectTypeAfterPaired, iLinkManager);
            }
        }

        @Override
        public final int onPairTypeReceived(DeviceInfo deviceInfo, Bundle bundle) {
            // 0 is returned when the input is incomplete, without consulting the client.
            if (deviceInfo == null || bundle == null) {
                AppUtils.logWarn("LinkManager", "onPairTypeReceived: deviceInfo=" + deviceInfo + ", bundle=" + bundle);
                return 0;
            }
            // A missing key yields 0, and that value is then passed to the client unchanged.
            int i = bundle.getInt("key_msg_type_pair_type_received", 0);
            AppUtils.logDebug("LinkManager", "ONET_TRACK, onPairTypeReceived:0x" + Integer.toHexString(i));
            ONetDevice orCreateDevice = DeviceManager.InstanceHolder.instance.getOrCreateDevice(deviceInfo);
            AppUtils.logDebug("LinkManager", "ONET_TRACK, onPairTypeReceived getPairedType: " + deviceInfo.getPairedType());
            orCreateDevice.setConnectType(deviceInfo.getPairedType());
            // The 0x1000 bit takes priority over 0x200, and both bypass the client's choice. For
            // example, 0x1201 yields 4096 and 0x0201 yields 512. Only when neither bit is set is
            // the client asked. If that call throws RemoteException, the received mask is returned
            // unchanged.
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
}
