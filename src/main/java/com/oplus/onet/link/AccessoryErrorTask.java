/*
 * Handles one error that the accessory framework reports for a peer. First it clears the parent
 * manager's connection callback. Fatal error 20001 then tears down every link, device and queued
 * request. Any other code is matched against the head of the parent's link request queue and
 * reported to that request's ILinkManager. Every path except the fatal one ends with
 * pollLinkRequestSynced, which moves the queue on to the next request.
 */
package com.oplus.onet.link;

import android.os.Process;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.PeerAccessory;
import app.debug.AppUtils;
import app.nearby.DeviceManager;
import com.oplus.onet.callback.ILinkManager;
import com.oplus.onet.device.ONetInternalDevice;

import java.util.List;

public final class AccessoryErrorTask implements Runnable {
    /**
     * May be null; run then reports error -5 through the AccessoryCallback's own ILinkManager and
     * advances the queue.
     */
    public final PeerAccessory accessory;
    public final ONetLinkManager.AccessoryCallback parentCallback;
    /**
     * Codes 20001, -1119, -1120, -1121 and -1126 each get their own branch; any other value takes
     * the generic failure path.
     */
    public final int errorCode;

    public AccessoryErrorTask(ONetLinkManager.AccessoryCallback callback, PeerAccessory peerAccessory, int errorCode) {
        this.parentCallback = callback;
        this.accessory = peerAccessory;
        this.errorCode = errorCode;
    }

    @Override // java.lang.Runnable
    public void run() {
        ONetLinkManager.AccessoryCallback callback = this.parentCallback;
        PeerAccessory accessory = this.accessory;
        int errorCode = this.errorCode;
        // This is cleared before any branch, so on every path the parent stops holding the
        // connection callback once this error is seen.
        callback.getParent().connectionCallback = null;
        if (errorCode == 20001) {
            AppUtils.logError("LinkManager", "AF Accessory Fatal Err");
            ONetLinkManager manager = callback.getParent();
            AppUtils.logDebug("LinkManager", "clearAllLinks");
            // The online list is read before clearDevices below empties it, so every device still
            // in it can be set to state 3 first.
            List<ONetInternalDevice> devices = DeviceManager.InstanceHolder.instance.getOnlineDeviceList();
            LinkInfoManager linkInfoManager = manager.linkInfoManager;
            int size = linkInfoManager.linkInfoMap.size();
            if (size > 0) {
                AppUtils.logInfo("LinkInfoManager", "clear: mLinkInfoMap.size=" + size);
                linkInfoManager.linkInfoMap.clear();
            }
            // The first online device is the one passed to every error report below; with no
            // devices online, an empty device built from a new DeviceInfo is used instead.
            ONetInternalDevice firstDevice = null;
            if (devices.size() > 0) {
                firstDevice = devices.get(0);
                for (ONetInternalDevice linkedDevice : devices) {
                    DeviceManager.InstanceHolder.instance.setDeviceState2(linkedDevice, 3);
                }
            }
            DeviceManager.InstanceHolder.instance.clearDevices();
            if (firstDevice == null) {
                firstDevice = new ONetInternalDevice(new DeviceInfo());
            }
            // Every registered ILinkManager gets error -13 with tag 15, all for the same device.
            for (ILinkManager linkMgr : manager.linkManagers.values()) {
                manager.reportConnectError(firstDevice, linkMgr, -13, 15);
            }
            // The queue is locked as everywhere else in this task. The task returns after this
            // without polling, since the queue has just been emptied.
            synchronized (manager.linkRequests) {
                if (!manager.linkRequests.isEmpty()) {
                    manager.linkRequests.clear();
                    AppUtils.logDebug("LinkManager", "clearAllLinkRequests");
                    manager.onLinkRequestsCleared();
                }
            }
            return;
        }
        // Used as is when no device id can be resolved below.
        ONetInternalDevice currentDevice = new ONetInternalDevice(new DeviceInfo());
        if (accessory == null) {
            AppUtils.logError("LinkManager", "AF onError: accessory is null, pollLinkRequestLocked");
            // With no accessory there is no device id, so error -5 goes to the AccessoryCallback's
            // ILinkManager rather than to a queued request's callback.
            callback.getParent().reportConnectError(currentDevice, callback.callback, -5, 36);
            callback.getParent().pollLinkRequestSynced();
            return;
        }
        // Used only by the generic branch below.
        int connectionType = ONetConnectOption.convertToConnectionType(accessory.getTransportType(), accessory.getUUIDType());
        LinkRequest currentLinkReq = null;
        String description = "no_description";
        int clientId = 0;
        ILinkManager callback2 = null;
        int connectType = 0;
        ONetInternalDevice requestDevice = null;
        // peekFirst reads the head without removing it; pollLinkRequestSynced removes it later.
        // For a cancelled request only the description and client id are copied, so callback2
        // stays null, connectType stays 0 and requestDevice stays null for the reports that
        // follow.
        synchronized (callback.getParent().linkRequests) {
            currentLinkReq = callback.getParent().linkRequests.peekFirst();
            if (currentLinkReq == null) {
                AppUtils.logWarn("LinkManager", "AF onError: currentLinkReq is null!");
            } else {
                AppUtils.logInfo("LinkManager", "currentLinkReq=" + currentLinkReq);
                description = currentLinkReq.mDescription;
                clientId = currentLinkReq.mClientId;
                if (!currentLinkReq.isCancelled()) {
                    callback2 = currentLinkReq.mConnectCallback;
                    connectType = currentLinkReq.mConnectOption.getConnectionType();
                    requestDevice = currentLinkReq.mDevice;
                } else {
                    AppUtils.logDebug("LinkManager", "LinkReq.isCancelled, callback=null");
                }
            }
        }
        // The accessory's own id wins; otherwise the queued request's device id is used; otherwise
        // dvd stays null.
        byte[] dvd = null;
        if (accessory.getDeviceId() != null) {
            dvd = accessory.getDeviceId();
        } else if (requestDevice != null) {
            dvd = requestDevice.getDvd();
        }
        DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
        // A known device replaces the empty one; an unknown id is written into the empty one
        // instead.
        ONetInternalDevice device = deviceManager.findDeviceByDvd(dvd);
        if (device == null) {
            currentDevice.setDeviceId(dvd);
        } else {
            currentDevice = device;
        }
        AppUtils.logError("LinkManager", "AF onError: interDv=" + currentDevice);
        // -1119 is treated as success: the link is recorded as connected, the client is attached,
        // the link state is set to 2 and the device's artificial state is cleared before the
        // connect notification.
        if (errorCode == -1119) {
            AppUtils.logInfo("LinkManager", "AF onError: dev already connected");
            LinkInfo linkInfo = this.parentCallback.getParent().addConnectedLink(accessory);
            linkInfo.addClient(clientId);
            linkInfo.linkState = 2;
            deviceManager.clearArtificialState(currentDevice);
            this.parentCallback.getParent().notifyLinkConnected(this.parentCallback.context, currentDevice, linkInfo, callback2);
        } else if (errorCode == -1120) {
            AppUtils.logInfo("LinkManager", "AF onError: dev already disconnected");
            AppUtils.logDebug("LinkManager", "removeConnectedLink accessory=" + accessory);
            // -1120 removes the link of this accessory's own connection type and runs the usual
            // disconnect handling with the request's description.
            LinkInfo linkInfo2 = this.parentCallback.getParent().removeLinkInfoByType(accessory.getDeviceId(), ONetConnectOption.convertToConnectionType(accessory.getTransportType(), accessory.getUUIDType()));
            this.parentCallback.getParent().handleDisconnect(currentDevice, linkInfo2, callback2, ONetConnectOption.convertToConnectionType(accessory.getTransportType(), accessory.getUUIDType()), description);
        } else if (errorCode == -1121) {
            AppUtils.logInfo("LinkManager", "AF onError: request is in progressing, do not need to process");
            // -1121 reports -3 with tag 39 for the request's device, which is null when the
            // request was cancelled.
            this.parentCallback.getParent().reportConnectError(requestDevice, callback2, -3, 39);
        } else if (errorCode == -1126) {
            AppUtils.logInfo("LinkManager", "AF onError: discovery self peer failed");
            // Only connection type 16 is handled. The accessory's address becomes the AP IP on the
            // resolved device, which the error to the ILinkManager registered under this process's
            // pid carries, so the client can read that address.
            if (ONetConnectOption.convertToConnectionType(accessory.getTransportType(), accessory.getUUIDType()) == 16) {
                // An existing peer is reused so that its other fields survive; only the AP IP
                // address is written.
                ONetPeer newPeer = currentDevice.getPeer() == null ? new ONetPeer() : currentDevice.getPeer();
                newPeer.setApIpAddress(accessory.getAddress());
                currentDevice.setPeer(newPeer);
                ILinkManager localLinkMgr = this.parentCallback.getParent().linkManagers.get(Process.myPid());
                this.parentCallback.getParent().reportConnectError(currentDevice, localLinkMgr, -1126, 40);
            }
        } else {
            AppUtils.logInfo("LinkManager", "AF onError: unhandled error code");
            // For connection type 2, if a link to this id already exists with linkMode 2, only the
            // error is reported and the queue advanced; the link and the P2P group are left in
            // place.
            if (connectionType == 2) {
                LinkInfo linkInfo3 = this.parentCallback.getParent().linkInfoManager.findLinkInfoByBytes(dvd, connectionType);
                if (linkInfo3 != null && linkInfo3.linkMode == 2) {
                    this.parentCallback.getParent().notifyErrorOccurred(requestDevice, callback2, -5, errorCode, 41);
                    this.parentCallback.getParent().pollLinkRequestSynced();
                    return;
                }
            }
            // Otherwise the request's link of its connect type is removed, the error is reported,
            // the queue is advanced and removal of the P2P group for that connect type is
            // attempted.
            this.parentCallback.getParent().removeConnectedLink(requestDevice, connectType);
            this.parentCallback.getParent().notifyErrorOccurred(requestDevice, callback2, -5, errorCode, 41);
            this.parentCallback.getParent().pollLinkRequestSynced();
            this.parentCallback.getParent().safeRemoveP2pGroup(connectType, currentDevice, null, false);
            return;
        }
        // This is the shared end for the four specific codes, including -1126 with a connection
        // type other than 16.
        this.parentCallback.getParent().pollLinkRequestSynced();
    }
}
