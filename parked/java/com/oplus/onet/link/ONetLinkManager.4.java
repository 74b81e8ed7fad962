package com.oplus.onet.link;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import app.codec.AppContext;
import app.codec.HexUtils2;
import app.codec.IoUtils;
import app.codec.PermissionPreferences;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import logging.ErrorLogger;
import app.nearby.DeviceManager;
import app.nearby.P2pController;
import app.zenrenex.AddBlacklistTask;
import app.state.StateMonitor;
import app.wifi.WifiApHelper;
import com.heytap.accessory.bean.PeerAccessory;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.DirectConnectOption;
import com.oplus.onet.device.ONetDevice;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.ONetAccessoryManager;
import com.oplus.onet.manager.ONetCoreManager;
import com.oplus.onet.profile.PairInfo;
import com.oplus.onet.senseless.SenselessConnectionManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ONetLinkManager implements Observer {
    private static final String TAG = "LinkManager";
    public ConnectionCallback connectCallback;
    public LinkStateListener linkStateListener;
    public ManagerListener managerListener;
    public StateMonitor stateMonitor;
    public final ConcurrentHashMap<Integer, Boolean> callbackEnabled = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, ILinkManager> linkManagers = new ConcurrentHashMap<>();
    public final LinkInfoManager linkInfoManager = new LinkInfoManager();
    public final LinkedList<LinkRequest> linkRequests = new LinkedList<>();
    public final LinkedList<LinkRequest> pendingLinkRequests = new LinkedList<>();
    public DbrCallback dbrCallback = new DbrCallback();
    public P2pController connectionCallback = null;
    public final LinkHandler linkHandler;

    /**
     * The instance is built on first access to this holder class, and JVM class initialisation
     * ensures it is built only once.
     */
    public static final class InstanceHolder {
        public static final ONetLinkManager instance = new ONetLinkManager();
    }

    /**
     * Only requests of type 1 are handled, and any other type returns after logging.
     */
    public final void processDisconnectCallback2(LinkRequest linkRequest, PeerAccessory peerAccessory) {
        if (!(linkRequest.requestType == 1)) {
            AppUtils.logInfo(TAG, "processDisconnectCallback, but not disconnect request");
            return;
        }
        ONetInternalDevice onetInternalDevice = linkRequest.device;
        int connectionType = linkRequest.connectOption.getConnectionType();
        // An accessory's own transport and UUID type decide the connection type, overriding the
        // request's option.
        if (peerAccessory != null) {
            connectionType = ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType());
        }
        int channelType = linkRequest.connectOption.getChannelType();
        int i = linkRequest.clientId;
        ONetInternalDevice internalDevice = DeviceManager.InstanceHolder.connectionService.getOrCreateInternalDevice(onetInternalDevice);
        ILinkManager iLinkManager = linkRequest.connectCallback;
        // The record is looked up before removeConnectedLink drops it. handleDisconnect still gets
        // the record found here.
        LinkInfo findLinkInfoByBytes = this.linkInfoManager.findLinkInfoByBytes(internalDevice.getDvd(), connectionType);
        // A cancelled request still updates link and device state, but the client callback is
        // dropped.
        if (linkRequest.isCancelled()) {
            iLinkManager = null;
            AppUtils.logDebug(TAG, "processDisconnectCallback() LinkReq.isCancelled, callback=null");
        }
        internalDevice.setConnectType(connectionType);
        AppUtils.logDebug(TAG, "ONET_TRACK, linkReq=" + linkRequest);
        AppUtils.logDebug(TAG, "processDisconnectCallback interDv=" + internalDevice);
        // Without an accessory, the link is removed only when its last client leaves. With an
        // accessory the channel itself reported the disconnect, so the link is removed regardless
        // of clients.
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
            handleDisconnect(internalDevice, findLinkInfoByBytes, iLinkManager, connectionType, linkRequest.description);
        } else {
            handleDisconnect(internalDevice, findLinkInfoByBytes, iLinkManager, ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType()), linkRequest.description);
        }
    }

    /**
     * Returns true when the request is fully processed. It returns false when disconnectLink
     * reports it started, and the result then arrives asynchronously.
     */
    public final boolean doDisconnect(LinkRequest linkRequest, int i, byte[] bArr, int i2) {
        boolean z;
        boolean isAfChannelAvailable;
        LinkInfo findLinkInfoByBytes = this.linkInfoManager.findLinkInfoByBytes(bArr, i2);
        // The client is removed before any disconnect decision. This way the isClientEmpty check
        // further down already excludes the requesting client.
        if (findLinkInfoByBytes != null) {
            AppUtils.logDebug(TAG, "Link info doesn't exist, remove client");
            findLinkInfoByBytes.removeClient(i);
        }
        BaseBundle extraData = linkRequest.connectOption.getExtraData();
        if (extraData != null) {
            boolean z2 = extraData.getBoolean("onet_disconnect_is_active", false);
            // A blacklist entry is added only when not restricted and when the disconnect is both
            // active and flagged for blacklisting. An empty device id is rejected because bArr[0]
            // is read below.
            if (!IoUtils.isRestricted() && z2 && extraData.getBoolean("onet_disconnect_is_blacklist", false)) {
                SenselessConnectionManager manager = SenselessConnectionManager.getInstance2();
                if (bArr.length == 0) {
                    AppUtils.logError("SenselessConnectionManager", "addBlacklist, but deviceId is empty!");
                } else {
                    AppUtils.logDebug("SenselessConnectionManager", "track_senseless addBlacklist  deviceId " + DebugFormatter.formatString(HexUtils2.bytesToHex(bArr)));
                    ArrayList blacklist = manager.blacklist;
                    String deviceIdHex = HexUtils2.bytesToHex(bArr);
                    manager.addDeviceToList(blacklist, deviceIdHex);
                    synchronized (manager) {
                        AppUtils.logDebug("SenselessConnectionManager", "track_senseless addBlacklist");
                        // The persisted blacklist update is launched as a task while the manager's
                        // lock is held.
                        AppUtils.launchCoroutine(manager.scope, null, new AddBlacklistTask("senseless_blacklist_by_user", bArr, null), 3);
                    }
                    manager.addByteToList(manager.blacklistBytes, bArr[0]);
                    AppUtils.logDebug("SenselessConnectionManager", "track_senseless addBlacklist  user " + DebugFormatter.formatList(manager.blacklist));
                }
            }
            z = z2;
        } else {
            z = false;
        }
        AppUtils.logDebug(TAG, "doDisconnect  isActiveDisconnect: " + z + " device " + DebugFormatter.formatString(Arrays.toString(bArr)));
        boolean z3 = true;
        // An active disconnect first checks whether the device still has a live accessory channel.
        // The check compares every connected accessory's device id with bArr byte by byte. With no
        // channel, the device is treated as already gone and the disconnect callback runs once per
        // recorded link. Each run first rewrites the request's connection type, so afterwards the
        // option holds the last link's type.
        if (z) {
            List<PeerAccessory> connectedAccessories = ONetAccessoryManager.getInstance().accessoryManager.getConnectedAccessories();
            if (connectedAccessories == null || bArr == null) {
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
                    if (next.getDeviceId() != null && Arrays.equals(next.getDeviceId(), bArr)) {
                        AppUtils.logInfo("AccessoryManager", "ONET_TRACK, AF channel is available=" + DebugFormatter.formatBytes(next.getDeviceId()));
                        isAfChannelAvailable = true;
                        break;
                    }
                }
            }
            ErrorLogger.logValue("doDisconnect  isAfChannelAvailable: ", isAfChannelAvailable, TAG);
            if (isAfChannelAvailable) {
                return !disconnectLink(linkRequest);
            }
            AppUtils.logWarn(TAG, "ONET_TRACK, already disconnected, processDisconnectCallback");
            DeviceManager.InstanceHolder.connectionService.resetDeviceByDvd(bArr);
            List<LinkInfo> linkInfoListByBytes = this.linkInfoManager.getLinkInfoListByBytes(bArr);
            if (linkInfoListByBytes != null) {
                for (int i3 = 0; i3 < linkInfoListByBytes.size(); i3++) {
                    linkRequest.connectOption.setConnectionType(linkInfoListByBytes.get(i3).connectionType);
                    processDisconnectCallback2(linkRequest, null);
                }
            }
        } else if (findLinkInfoByBytes == null || findLinkInfoByBytes.linkState != 2) {
            AppUtils.logDebug(TAG, "ONET_TRACK, already disconnected, processDisconnectCallback");
            DeviceManager.InstanceHolder.connectionService.resetDeviceByDvd(bArr);
            processDisconnectCallback2(linkRequest, null);
        } else if (i != -1) {
            if (findLinkInfoByBytes.isClientEmpty()) {
                z3 = true ^ disconnectLink(linkRequest);
            } else {
                AppUtils.logDebug(TAG, "ONET_TRACK, fake disconnected, processDisconnectCallback");
                processDisconnectCallback2(linkRequest, null);
            }
            ErrorLogger.logValue("isProcessDone : ", z3, TAG);
            if (z3) {
                pollLinkRequestSynced();
            }
        } else {
            // Client id -1 skips client bookkeeping and always disconnects the link.
            z3 = !disconnectLink(linkRequest);
        }
        return z3;
    }

    /**
     * Returns true when the request needs no further waiting: it was cancelled, already connected,
     * in conflict or invalid. It returns false when a connect step was started.
     */
    public final boolean processConnectRequest(LinkRequest linkRequest, byte[] bArr, int i) {
        if (linkRequest.isCancelled()) {
            AppUtils.logDebug(TAG, "ONET_TRACK, linkRequest cancelled, no callback");
            return true;
        }
        boolean z = true;
        // Connection type 16 never takes the already-connected shortcut.
        if ((i != 16) && isAccessoryConnected(bArr, i)) {
            AppUtils.logDebug(TAG, "ONET_TRACK, already connected, processConnectCallback");
            DeviceManager.InstanceHolder.connectionService.resetDeviceByDvd(bArr);
            processConnectCallback2(linkRequest, null);
            return true;
        }
        AppUtils.logDebug(TAG, "ONET_TRACK, start doConnect");
        ONetDevice oNetDevice = linkRequest.device;
        if (checkP2pConflict(linkRequest)) {
            return true;
        }
        AppUtils.logVerbose(TAG, "ONET_TRACK, doConnect");
        ONetDevice oNetDevice2 = oNetDevice;
        Context context = linkRequest.context;
        ILinkManager iLinkManager = linkRequest.connectCallback;
        ONetConnectOption oNetConnectOption = linkRequest.connectOption;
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
            ONetInternalDevice internalDevice = DeviceManager.InstanceHolder.connectionService.getOrCreateInternalDevice(oNetDevice2);
            internalDevice.setCreationType(oNetDevice2.getCreationType());
            // Client id -2 refreshes the stored device info from the request's device.
            if (linkRequest.clientId == -2) {
                internalDevice.setDeviceInfo(linkRequest.device.getDeviceInfo());
                AppUtils.logInfo(TAG, "doConnect:refresh deviceInfo=" + internalDevice.getDeviceInfo().toString());
            }
            AppUtils.logInfo(TAG, "interDv=" + internalDevice);
            int i2 = linkRequest.clientId;
            int connectionType = oNetConnectOption.getConnectionType();
            int channelType = oNetConnectOption.getChannelType();
            PairInfo pairInfo = null;
            // Pair info is read only for connection type 2. An empty value, or one that fails to
            // decode, leaves pairInfo null, which forces the pairing path.
            if (connectionType == 2) {
                // Pair info is stored Base64-encoded under "PairInfo_<hex dvd>"
                byte[] dvd = oNetDevice2.getDvd();
                String key = "PairInfo_" + HexUtils2.bytesToHex(dvd);
                AppUtils.logVerbose(TAG, "getPairInfo");
                String string = PermissionPreferences.getSharedPreferences(context).getString(key, "");
                if (!TextUtils.isEmpty(string)) {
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
            // The connect option's extras replace the device's customized data only when the
            // device bundle is null or empty and the extras are not empty.
            if ((customizedData == null || customizedData.size() < 1) && oNetConnectOption.getExtraData() != null && oNetConnectOption.getExtraData().size() > 0) {
                internalDevice.setCustomizedData(oNetConnectOption.getExtraData());
            }
            DeviceManager.InstanceHolder.connectionService.refreshState();
            AppUtils.logInfo(TAG, "ONET_TRACK, doConnect isArtificial=" + linkRequest.enabled);
            // An artificial request always uses connectArtificialDevice, whether or not pair info
            // exists. Otherwise missing pair info or skipDirectPair leads to full pairing. Stored
            // pair info leads to a direct connect using its SSID.
            if (pairInfo == null || oNetConnectOption.isSkipDirectPair()) {
                if (linkRequest.enabled) {
                    AppUtils.logDebug(TAG, "ONET_TRACK, full, Artificial case");
                    z = connectArtificialDevice(context, internalDevice, i2, connectionType, channelType, iLinkManager);
                } else {
                    AppUtils.logDebug(TAG, "ONET_TRACK, full, pair");
                    // The senseless flag defaults to false when there are no extras or the key is
                    // absent.
                    z = startPair(context, internalDevice, i2, connectionType, channelType, oNetConnectOption.getExtraData() != null ? oNetConnectOption.getExtraData().getBoolean("onet_connect_is_senseless") : false, iLinkManager);
                }
            } else {
                AppUtils.logInfo(TAG, "doConnect: pairInfo: " + pairInfo.toString());
                if (linkRequest.enabled) {
                    AppUtils.logDebug(TAG, "ONET_TRACK, direct, Artificial case");
                    z = connectArtificialDevice(context, internalDevice, i2, connectionType, channelType, iLinkManager);
                } else {
                    AppUtils.logDebug(TAG, "ONET_TRACK, direct connect");
                    z = directConnectWithOaf(context, pairInfo.getSsid(), internalDevice, i2, connectionType, channelType, iLinkManager);
                }
            }
        }
        return true ^ z;
    }

    /**
     * Builds an artificial link request with connection type 2 from a direct-connect builder. i is
     * the client id, z marks a forced P2P connection and i2 is the channel type. An open Wi-Fi AP
     * ends the call early, and error -30 is sent to the peer address instead.
     */
    public final void produceBt2p2pLinkRequest(DirectConnectOption.Builder builder, int i, boolean z, int i2) {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            if (!IoUtils.isRestricted() && WifiApHelper.isWifiApOpened(AppContext.getContext())) {
                AppUtils.logDebug(TAG, "produceBT2P2PLinkRequest, wifi ap was opened\uff0c return");
                sendP2pErrorToPad(builder.deviceMac, -30);
                return;
            }
            ILinkManager iLinkManager = this.internalCallback;
            // A client id that matches no pending request falls back to -1. A matching request is
            // consumed, and its callback replaces the default when non-null.
            if (i != -1) {
                AppUtils.logDebug(TAG, "onMessageReceived size =" + this.pendingLinkRequests.size());
                boolean z2 = false;
                for (LinkRequest linkRequest : this.pendingLinkRequests) {
                    if (i == linkRequest.clientId) {
                        ILinkManager iLinkManager2 = linkRequest.connectCallback;
                        if (iLinkManager2 == null) {
                            AppUtils.logDebug(TAG, "callback == null");
                            // This takes the last value the map iteration yields.
                            Iterator<ILinkManager> it = this.linkManagers.values().iterator();
                            while (it.hasNext()) {
                                iLinkManager2 = it.next();
                            }
                        }
                        // Removing from pendingLinkRequests inside the for-each does not throw
                        // ConcurrentModificationException only because the loop breaks right
                        // after. Any further iteration after the remove would throw.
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
            // The callback is registered under the resolved client id, which is -1 when nothing
            // matched.
            this.linkManagers.put(Integer.valueOf(i), iLinkManager);
            AppUtils.logDebug(TAG, "produceBT2P2PLinkRequest");
            if (InstanceHolder.instance.getCurrentLinkRequest() != null) {
                InstanceHolder.instance.getCurrentLinkRequest().retryCount = 3;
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
            ONetInternalDevice artificialDevice = getArtificialDevice(createDefaultDevice);
            ONetConnectOption oNetConnectOption = new ONetConnectOption(2);
            oNetConnectOption.setChannelType(i2);
            if (artificialDevice != null) {
                oNetConnectOption.setExtraData(artificialDevice.getCustomizedData());
                oNetConnectOption.getExtraData().putBoolean("onet_connect_p2p_is_forced", z);
            }
            LinkRequest.LinkRequestBuilder requestBuilder = new LinkRequest.LinkRequestBuilder();
            requestBuilder.context = AppContext.getContext();
            requestBuilder.requestType = 0;
            requestBuilder.device = artificialDevice;
            requestBuilder.connectOption = oNetConnectOption;
            requestBuilder.clientId = i;
            requestBuilder.connectCallback = iLinkManager;
            requestBuilder.clientName = "bt2p2p_connection";
            // enabled marks the request as artificial, so processConnectRequest routes it to
            // connectArtificialDevice.
            requestBuilder.enabled = true;
            produceLinkRequest2(requestBuilder.build());
        } catch (RemoteException unused2) {
            AppUtils.logError(TAG, "produceBT2P2PLinkRequest RemoteException ");
        }
    }

    /**
     * A null accessory yields null. Otherwise the record gets channel type 0 and no SSID before
     * the accessory's details are applied.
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
     * New records always start in linkState 1. The SSID is set only when one is given.
     */
    public final LinkInfo createLinkInfo(byte[] bArr, int i, int i2, String str) {
        LinkInfo linkInfo = new LinkInfo();
        linkInfo.connectionType = i;
        linkInfo.channelType = i2;
        linkInfo.linkState = 1;
        if (str != null) {
            linkInfo.wifiInfo.ssid = str;
        }
        return this.linkInfoManager.addLinkInfoByBytes(bArr, linkInfo);
    }

    /**
     * Every newly produced request starts with retryCount 1. A cancelled request is dropped
     * without any callback.
     */
    public final void produceLinkRequest2(LinkRequest linkRequest) {
        AppUtils.logDebug(TAG, "ONET_TRACK, produceLinkRequest");
        linkRequest.retryCount = 1;
        ONetInternalDevice oNetInternalDevice = linkRequest.device;
        ILinkManager iLinkManager = linkRequest.connectCallback;
        if (linkRequest.isCancelled()) {
            AppUtils.logDebug(TAG, "produceLinkRequest() LinkReq.isCancelled, return");
            return;
        }
        if (oNetInternalDevice == null) {
            AppUtils.logInfo(TAG, "device not found! device=" + oNetInternalDevice);
            reportConnectError(oNetInternalDevice, iLinkManager, -1, 12);
            return;
        }
        // The validation and the offer share one lock, so no other producer can slip in between.
        synchronized (this.linkRequests) {
            // Into an empty queue, a request is accepted without the full or duplicate checks.
            if (!this.linkRequests.isEmpty()) {
                AppUtils.logInfo(TAG, "All link requests=" + this.linkRequests);
                int i;
                int deviceType = linkRequest.device.getDeviceType();
                if (isRequestQueueFull()) {
                    i = -10;
                } else {
                    int i2 = linkRequest.clientId;
                    // Client ids -2 and -1 are exempt from the duplicate check.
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
            offerLinkRequest(linkRequest);
        }
    }

    /**
     * Only the head of the queue is compared, not every queued request.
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
     * Returns 0 when the request may proceed, -10 when the queue is full and -4 for a duplicate.
     * It returns -9 for connection type 4 combined with channel type 1.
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
     * The queue counts as full only above 3 entries. Producers check before offering, so a queue
     * of 3 still accepts one more. At most 4 requests are queued, and a fifth is refused with -10.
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
     * A null device gets back an empty LinkInfo and causes no state change. Otherwise the new
     * device state is 2 while another link keeps the device online, else 1 if discovered and 3 if
     * not.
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
            // The device is still online but no longer over this type, so its connect type moves
            // to the first remaining link's type.
            if (i2 == 2 && !isLinkConnected) {
                CopyOnWriteArrayList<LinkInfo> linkInfoListByBytes = this.linkInfoManager.getLinkInfoListByBytes(oNetInternalDevice.getDvd());
                if (linkInfoListByBytes != null) {
                    oNetInternalDevice.setConnectType(linkInfoListByBytes.get(0).connectionType);
                }
            }
            AppUtils.logDebug(TAG, "updateDeviceConnectionState()  oldState=" + connectState + ",newState=" + i2);
            DeviceManager.InstanceHolder.connectionService.setDeviceState2(oNetInternalDevice, i2);
        }
        return removeLinkInfoByType;
    }

    /**
     * The caller must hold the linkRequests lock, because this iterates the LinkedList directly. A
     * request counts as a duplicate only if it has the same client id and the same device type and
     * is not cancelled.
     */
    public final boolean hasDuplicatedRequest(int i, int i2) {
        Iterator<LinkRequest> it = this.linkRequests.iterator();
        while (it.hasNext()) {
            LinkRequest next = it.next();
            int deviceType = next.device.getDeviceType();
            if (i == next.clientId) {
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
}
