/*
 * Dispatches data-sync messages from a peer by their numeric type string and turns each into link
 * actions on the ONetLinkManager singleton. Type 11001 queues an inner request described as
 * disconnect_active_connection for the sender. Types 11002, 11003 and 11013 start a P2P connect.
 * Types 11014 and 11015 report P2P errors against pending requests. Each connect path first passes
 * canConnectP2pForced, which may refuse and answer the sender with a type 11014 message from
 * sendConnectP2pError, so two devices running this handler close the loop through the 11014
 * branch. Payloads that fail to parse as JSON are logged and the message is dropped.
 */
package com.oplus.onet.link;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.oplus.onet.datasync.DataSyncMessage;
import com.oplus.onet.device.DeviceQrCodeBean;
import com.oplus.onet.device.DirectConnectOption;
import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.manager.ONetAccessoryManager;

import app.codec.AppContext;
import app.codec.HexUtils2;
import app.datasync.DataSyncManager;
import app.datasync.ModuleMessageCallback;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import logging.ErrorLogger;
import app.nearby.DeviceManager;
import app.nearby.PadConnectPayload;
import util.P2pUtils;
import app.util.WorkExecutor;
import onet.p2p.P2pGroupManager;
import onet.p2p.WifiSetupManager;
import util.ByteArrayUtils;

import java.util.Arrays;
import java.util.Objects;

public final class LinkDataSyncCallback implements ModuleMessageCallback {
    @Override
    public final void onMessage(String deviceId, DataSyncMessage message) {
        AppUtils.logDebug("DataSyncMessageCallback", "onMessageReceived, deviceID: " + DebugFormatter.formatString(deviceId) + " type: " + message.getType());
        if (TextUtils.equals(message.getType(), String.valueOf(11001))) {
            ONetLinkManager linkManager = ONetLinkManager.InstanceHolder.INSTANCE;
            Objects.requireNonNull(linkManager);
            JsonObject disconnectInfo;
            try {
                // The payload's toString() text is parsed as JSON. A top-level value that is not
                // an object fails the cast and is handled like bad syntax.
                disconnectInfo = (JsonObject) ByteArrayUtils.parseJson(message.getPayload().toString());
            } catch (JsonSyntaxException | ClassCastException e) {
                AppUtils.logError("LinkManager", "disconnectActive JsonSyntaxException");
                return;
            }
            // An absent blacklist flag defaults to false, while an absent active flag defaults to
            // true. So a payload holding only device_id yields isBlacklist=false and
            // isDeviceDisconnect=true.
            boolean isBlacklist = disconnectInfo.get("onet_disconnect_is_blacklist") != null ? disconnectInfo.get("onet_disconnect_is_blacklist").getAsBoolean() : false;
            boolean isDeviceDisconnect;
            if (disconnectInfo.get("onet_disconnect_is_active") != null) {
                isDeviceDisconnect = disconnectInfo.get("onet_disconnect_is_active").getAsBoolean();
            } else {
                isDeviceDisconnect = true;
            }
            AppUtils.logDebug("LinkManager", "disconnectActive isBlacklist " + isBlacklist + " isDeviceDisconnect " + isDeviceDisconnect);
            // Without a device_id key nothing follows the log. The id must decode to the same
            // bytes as the sender's deviceId, so a message can only target links to its own
            // sender.
            if (disconnectInfo.get("device_id") != null) {
                byte[] dvd = HexUtils2.hexToBytes(disconnectInfo.get("device_id").getAsString());
                if (!Arrays.equals(dvd, HexUtils2.hexToBytes(deviceId))) {
                    AppUtils.logError("LinkManager", "disconnectActive device_id does not match sender");
                    return;
                }
                ONetInternalDevice device = DeviceManager.InstanceHolder.instance.findDeviceByDvd(dvd);
                // getConnectedType ORs every connected link type into one mask, and that mask
                // becomes the request's connect option. For example, links of types 4 and 2 both
                // in state 2 give 6.
                int connectionType = linkManager.linkInfoManager.getConnectedType(dvd);
                ONetConnectOption option = new ONetConnectOption(connectionType);
                option.setChannelType(0);
                // The two flags reach the request's handler in the option's extra Bundle, under
                // the same keys the JSON used.
                Bundle bundle = new Bundle();
                bundle.putBoolean("onet_disconnect_is_blacklist", isBlacklist);
                bundle.putBoolean("onet_disconnect_is_active", isDeviceDisconnect);
                option.setExtraData(bundle);
                AppUtils.logDebug("LinkManager", "disconnectActive connectionType " + connectionType + " ; isBlacklist " + isBlacklist + " ; isDeviceDisconnect " + isDeviceDisconnect);
                // The internal callback is stored under client id -1, the same id set on the
                // request below, so the id the request carries has an entry in linkManagers.
                linkManager.linkManagers.put(-1, linkManager.internalCallback);
                LinkRequest.LinkRequestBuilder requestBuilder = new LinkRequest.LinkRequestBuilder();
                requestBuilder.mContext = AppContext.getContext();
                requestBuilder.mRequestType = 1;
                requestBuilder.mDevice = device;
                requestBuilder.mConnectOption = option;
                requestBuilder.mClientId = -1;
                requestBuilder.mConnectCallback = linkManager.internalCallback;
                requestBuilder.mDescription = "disconnect_active_connection";
                requestBuilder.mInnerRequest = true;
                linkManager.produceLinkRequest2(requestBuilder.build());
            }
        } else if (TextUtils.equals(message.getType(), String.valueOf(11002))) {
            try {
                String payload = message.getPayload().toString();
                // The payload is parsed twice: first into PadConnectPayload, then its embedded
                // string into DeviceQrCodeBean. A null from either parse raises a
                // NullPointerException here, which the catch below logs.
                PadConnectPayload padConnectPayload = new Gson().fromJson(payload, PadConnectPayload.class);
                String qrcodeStr = padConnectPayload.b;
                int clientId = padConnectPayload.a;
                DeviceQrCodeBean info = new Gson().fromJson(qrcodeStr, DeviceQrCodeBean.class);
                if (canConnectP2pForced(padConnectPayload.c, info.getDvd(), clientId)) {
                    // When removePadGo returns true, the connect is deferred 500 ms through a
                    // QrCodeConnectTask submitted under the tag remove_pad_go. Otherwise
                    // fetchP2pGoMessage starts at once with the same bean, sender and client id.
                    if (ONetLinkManager.InstanceHolder.INSTANCE.removePadGo()) {
                        WorkExecutor.submitDelayed(new QrCodeConnectTask(info, deviceId, clientId), "remove_pad_go", 500);
                        return;
                    } else {
                        ONetAccessoryManager.getInstance().fetchP2pGoMessage(true, info, deviceId, clientId, 0, false, null);
                        return;
                    }
                }
                // A refused check has already sent its 11014 reply, so nothing more is done.
                return;
            } catch (Exception e) {
                AppUtils.logError("DataSyncMessageCallback", "onMessageReceived DATA_SYNC_MSG_BT2P2P_START Exception");
                return;
            }
        }
        // Shared with the 11014 branch, where it stays 0 unless the payload carries a clientId.
        int clientId2 = 0;
        // Unlike 11002, this path validates the bean before the check. A null bean, a non-empty
        // error code, or an empty dvd, ssid or passphrase each log and drop the message.
        if (TextUtils.equals(message.getType(), String.valueOf(11003))) {
            String payload2 = message.getPayload().toString();
            DirectConnectOption.Builder builder = new DirectConnectOption.Builder();
            try {
                PadConnectPayload padConnectPayload2 = new Gson().fromJson(payload2, PadConnectPayload.class);
                String qrcodeStr2 = padConnectPayload2.b;
                int clientId3 = padConnectPayload2.a;
                DeviceQrCodeBean info2 = new Gson().fromJson(qrcodeStr2, DeviceQrCodeBean.class);
                if (info2 == null) {
                    AppUtils.logError("DataSyncMessageCallback", "handlePadConnection info == null ");
                } else if (!TextUtils.isEmpty(info2.getErrorCode())) {
                    AppUtils.logError("DataSyncMessageCallback", "handlePadConnection mErrorCode " + info2.getErrorCode());
                } else if (TextUtils.isEmpty(info2.getDvd()) || TextUtils.isEmpty(info2.getSsid()) || TextUtils.isEmpty(info2.getPassphrase())) {
                    AppUtils.logError("DataSyncMessageCallback", "handlePadConnection isEmpty ");
                } else {
                    AppUtils.logInfo("DataSyncMessageCallback", "handlePadConnection info: " + padConnectPayload2);
                    if (canConnectP2pForced(padConnectPayload2.c, info2.getDvd(), clientId3)) {
                        // The bean's fields are copied into the builder only after the check
                        // passes. The payload's other values go to produceBt2p2pLinkRequest
                        // unchanged.
                        builder.dvd = info2.getDvd();
                        builder.advFreq = info2.getAdvFreq();
                        builder.deviceKscAlias = info2.getDeviceKscAlias();
                        builder.deviceKsc = info2.getDeviceKsc();
                        builder.ssid = info2.getSsid();
                        builder.name = info2.getName();
                        builder.passphrase = info2.getPassphrase();
                        ONetLinkManager.InstanceHolder.INSTANCE.produceBt2p2pLinkRequest(builder, clientId3, padConnectPayload2.c, padConnectPayload2.d);
                    }
                }
            } catch (Exception e2) {
                // Any exception from parsing or from producing the request is logged and
                // swallowed, so onMessage returns normally.
                ErrorLogger.logException(e2, new StringBuilder("DataSyncMessageCallbackException "), "DataSyncMessageCallback");
            }
        } else if (TextUtils.equals(message.getType(), String.valueOf(11013))) {
            String payload3 = message.getPayload().toString();
            DeviceQrCodeBean info3;
            try {
                // Here the whole payload is the bean, with no wrapper. Only JsonSyntaxException is
                // caught on this path.
                info3 = new Gson().fromJson(payload3, DeviceQrCodeBean.class);
            } catch (JsonSyntaxException e5) {
                AppUtils.logError("DataSyncMessageCallback", "onMessageReceived JsonSyntaxException");
                return;
            }
            // dvd and deviceMac are required here; ssid and passphrase are not read on this path.
            if (info3 == null || TextUtils.isEmpty(info3.getDvd()) || TextUtils.isEmpty(info3.getDeviceMac())) {
                AppUtils.logError("DataSyncMessageCallback", "onMessageReceived isEmpty ");
            } else if (canConnectP2pForced(info3.isForced(), info3.getDvd(), 0)) {
                DirectConnectOption.Builder ahConnectOption = new DirectConnectOption.Builder();
                ahConnectOption.dvd = info3.getDvd();
                ahConnectOption.deviceMac = info3.getDeviceMac();
                ahConnectOption.advFreq = info3.getAdvFreq();
                ahConnectOption.deviceKscAlias = info3.getDeviceKscAlias();
                ahConnectOption.deviceKsc = info3.getDeviceKsc();
                ONetLinkManager.InstanceHolder.INSTANCE.produceBt2p2pLinkRequest(ahConnectOption, -1, info3.isForced(), 0);
            }
        } else if (TextUtils.equals(message.getType(), String.valueOf(11014))) {
            // Reads the JSON that sendConnectP2pError writes, e.g. {"errorCode":-27,"clientId":5}.
            // Missing keys leave 0.
            int errorCode = 0;
            JsonObject jsonObject;
            try {
                jsonObject = (JsonObject) ByteArrayUtils.parseJson(message.getPayload().toString());
            } catch (JsonSyntaxException | ClassCastException e3) {
                AppUtils.logError("DataSyncMessageCallback", "handleP2PConflictInfo JsonSyntaxException");
                return;
            }
            if (jsonObject.has("errorCode")) {
                errorCode = jsonObject.get("errorCode").getAsInt();
            }
            if (jsonObject.has("clientId")) {
                clientId2 = jsonObject.get("clientId").getAsInt();
            }
            ONetLinkManager linkManager = ONetLinkManager.InstanceHolder.INSTANCE;
            Objects.requireNonNull(linkManager);
            AppUtils.logDebug("LinkManager", "handleP2PConflict  clientId  " + clientId2 + " ; errorCode " + errorCode);
            // The error is acted on only when both values are non-zero. It is reported with reason
            // 54 to the callback registered for that client, then the P2P group is removed, then
            // the request queue is polled.
            if (clientId2 != 0 && errorCode != 0) {
                // The sender's hex id is decoded to find the device the error is reported against.
                ONetInternalDevice device = DeviceManager.InstanceHolder.instance.findDeviceByDvd(HexUtils2.hexToBytes(deviceId));
                AppUtils.logDebug("LinkManager", "handleP2PConflict notifyErrorOccurred ");
                AppContext.getContext();
                linkManager.reportConnectError(device, linkManager.linkManagers.get(clientId2), errorCode, 54);
                linkManager.removeP2pGroup();
                linkManager.pollLinkRequestSynced();
            }
        } else if (TextUtils.equals(message.getType(), String.valueOf(11015))) {
            AppUtils.logDebug("DataSyncMessageCallback", "handleP2PErrorCodeFromPhone");
            // Starts as null so that a parse failure, which the catch only logs, reaches the null
            // check below and returns.
            JsonObject jsonObject2 = null;
            try {
                jsonObject2 = (JsonObject) ByteArrayUtils.parseJson(message.getPayload().toString());
            } catch (JsonSyntaxException | ClassCastException e4) {
                AppUtils.logError("DataSyncMessageCallback", "handleP2PErrorCodeFromPhone JsonSyntaxException");
            }
            if (jsonObject2 == null) {
                AppUtils.logError("DataSyncMessageCallback", "handleP2PErrorCodeFromPhone jsonObject == null");
                return;
            }
            int errorCode2 = 0;
            // An absent linkErrorCode leaves 0, which is still reported against the head request.
            if (jsonObject2.has("linkErrorCode") && jsonObject2.get("linkErrorCode") != null) {
                errorCode2 = jsonObject2.get("linkErrorCode").getAsInt();
            }
            ONetLinkManager linkManager = ONetLinkManager.InstanceHolder.INSTANCE;
            Objects.requireNonNull(linkManager);
            AppUtils.logDebug("LinkManager", "handleP2PError errorCode " + errorCode2);
            // Code 5002 from the sender is logged and ignored, and the pending request is left
            // untouched.
            if (errorCode2 == 5002) {
                AppUtils.logDebug("LinkManager", "pad do not handle wifi busy error from phone");
                return;
            }
            // Holding the deque's monitor keeps the isEmpty check and peekFirst consistent against
            // other code that locks the same deque. The head request is only peeked here and is
            // left for pollLinkRequestSynced.
            synchronized (linkManager.linkRequests) {
                if (linkManager.linkRequests.isEmpty()) {
                    AppUtils.logWarn("LinkManager", "mLinkReqs.isEmpty()");
                    return;
                }
                LinkRequest linkRequest = linkManager.linkRequests.peekFirst();
                if (linkRequest == null) {
                    AppUtils.logWarn("LinkManager", "handleP2PError: linkRequest is null!");
                    return;
                }
                // The head request's device and callback receive the error with reason 56 before
                // the group decision below.
                linkManager.reportConnectError(linkRequest.mDevice, linkRequest.mConnectCallback, errorCode2, 56);
                // the P2P group is kept while a physical link to the device still exists
                if (linkRequest.mConnectOption.getChannelType() == 0 && linkManager.linkInfoManager.findLinkInfoByBytes(linkRequest.mDevice.getDvd(), 2) != null) {
                    AppUtils.logWarn("LinkManager", "handleP2PError: has physical link, don't remove group");
                    linkManager.pollLinkRequestSynced();
                    return;
                }
                // pollLinkRequestSynced is called once on each path: inside the lock when the
                // group is kept, and after the lock otherwise.
                linkManager.removeP2pGroup();
            }
            linkManager.pollLinkRequestSynced();
        }
    }

    /**
     * This returns true when the P2P connect may go ahead. A forced request skips every check. On
     * refusal it sends a type 11014 reply to dvd: -27 if an online device exists for dvd, or -26
     * if P2P is connected to a group that is not ONet's own.
     */
    public final boolean canConnectP2pForced(boolean isForced, String dvd, int clientId) {
        ErrorLogger.logValue("handleConnectP2PForced isForced ", isForced, "DataSyncMessageCallback");
        if (isForced) {
            return true;
        }
        // Checks run in order. An online device for dvd refuses with -27 before the P2P state is
        // read, so at most one reply is sent per call.
        ONetLinkManager linkManager = ONetLinkManager.InstanceHolder.INSTANCE;
        if (linkManager.isOnlineDeviceExist(dvd)) {
            AppUtils.logDebug("DataSyncMessageCallback", "handleConnectP2PForced isExistOnlineDeviceByInternal");
            sendConnectP2pError(dvd, clientId, -27);
            return false;
        }
        WifiSetupManager p2pManager = linkManager.connectionMonitor;
        P2pGroupManager p2pConnection;
        boolean isP2pConnected;
        // A missing link anywhere in the connectionMonitor, manager and eventHandler chain counts
        // as not connected, which lets the request through.
        if (p2pManager != null && p2pManager.manager != null && (p2pConnection = p2pManager.manager.eventHandler) != null) {
            isP2pConnected = p2pConnection.connected;
        } else {
            isP2pConnected = false;
        }
        // Being connected alone does not refuse. If P2pUtils.isActive() also returns true, the
        // method returns true and sends no reply.
        if (isP2pConnected && !P2pUtils.isActive()) {
            AppUtils.logDebug("DataSyncMessageCallback", "handleConnectP2PForced isP2pConnected");
            sendConnectP2pError(dvd, clientId, -26);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a two-key object, e.g. errorCode -26 and clientId 3 give
     * {"errorCode":-26,"clientId":3}. It sends this to dvd as message type 11014, passing the type
     * both as an int and as its string.
     */
    public final void sendConnectP2pError(String dvd, int clientId, int errorCode) {
        AppUtils.logDebug("DataSyncMessageCallback", "handleConnectP2PForced errorCode " + errorCode);
        JsonObject errorInfo = new JsonObject();
        errorInfo.addProperty("errorCode", errorCode);
        errorInfo.addProperty("clientId", clientId);
        DataSyncManager.InstanceHolder holder = DataSyncManager.InstanceHolder.holder;
        DataSyncManager.InstanceHolder.dataSyncManager.sendMessage(dvd, 11014, String.valueOf(11014), errorInfo.toString());
    }
}
