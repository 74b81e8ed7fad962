/*
 * Checks caller arguments and resolves a peer onetId, through the shared DbrProtocolManager,
 * either to an adaptive protocol id or to a next hop. It then hands messages, files and
 * cancellations to LinkChannelManager or DataChannelManager. Failures that have no per-call
 * callback go through endWithError to every DbrEventCallback in callBackList.
 * registerDbrEventCallback installs LinkChannelManager's connection, file, message and stream
 * listeners on DataChannelManager. All three managers are process-wide singletons, so whatever is
 * registered here is shared with every other user of them.
 */
package com.oplus.onet.dbr;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.oplus.onet.manager.ONetAccessoryManager;

import app.codec.HexUtils2;
import app.datachannel.ChannelFunction;
import app.datachannel.ChannelNameFunction;
import app.datachannel.ConnectionEventListener;
import app.datachannel.DataChannelInfo;
import app.datachannel.DataChannelManager;
import app.datachannel.FileTransferListener;
import app.datachannel.InitializeConsumer;
import app.datachannel.MessageListener;
import app.datachannel.SendCallback;
import app.datachannel.StreamTransferListener;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import util.ByteArrayUtils;
import topology2.RouterSetData;
import topology2.RouterTable;
import app.util3.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Dbr manager, listen to dataChannel and protocol callbacks.
 */
public final class DbrClientManager {
    public volatile boolean started;
    /**
     * Holds each registered DbrEventCallback once; endWithError walks it in registration order.
     */
    public ArrayList callBackList;
    public LinkChannelManager linkChannelManager;
    public DbrProtocolManager protocolManager;

    /**
     * Holder idiom: the JVM builds the single instance the first time InstanceHolder is touched,
     * and class initialization makes that construction happen only once across threads.
     */
    public static final class InstanceHolder {
        public static final DbrClientManager instance = new DbrClientManager();
    }

    /**
     * Binds to the process-wide LinkChannelManager and DbrProtocolManager singletons instead of
     * creating its own, so routing and channel state is shared.
     */
    public DbrClientManager() {
        this.started = false;
        this.callBackList = new ArrayList();
        this.linkChannelManager = LinkChannelManager.InstanceHolder.instance;
        this.protocolManager = DbrProtocolManager.SingletonHolder.instance;
    }

    /**
     * Sends msg to every onetId the protocol manager knows, rebuilding it per target. Broadcast
     * types must lie in 41..80, while unicast uses 81..120. The priority is a fixed 96, checked
     * against 64..127. The callback is used for each target separately. For example, with
     * neighbors A and B where only B has a protocol id, it gets onFailure(A, -601) plus B's send
     * outcome, so one call can produce several results.
     */
    public final void broadcastMsg(byte[] msg, int msgType, SendCallback callback) {
        if (msg == null || !CommonUtils.isInRange(96, 64, 127, "priority")
            || !CommonUtils.isInRange(msgType, 41, 80, "msg")) {
            callback.onFailure("Illegal argument err !", -609);
            return;
        }
        List<String> allIds = this.protocolManager.getAllOnetIds();
        // An empty neighbor list is reported as failure -612 rather than treated as a no-op.
        if (allIds.size() <= 0) {
            AppUtils.logError("DBR_DbrClientManager", "Broadcast msg, but neighbors is empty!");
            callback.onFailure("Neighbors is empty", -612);
            return;
        }
        AppUtils.logDebug("DBR_DbrClientManager",
                "Broadcast msg to all neighbors=" + DebugFormatter.formatList(allIds));
        for (int i = 0; i < allIds.size(); i++) {
            String str = allIds.get(i);
            DbrProtocolManager dbrProtocolManager = this.protocolManager;
            // generateSingleMsg takes the destination id, so the message is built again for each
            // target.
            byte[] generateSingleMsg = dbrProtocolManager.topologyHandler.generateSingleMsg(msg, str, msgType);
            String protocolId = this.protocolManager.getAdaptiveProtocolId(str);
            // A missing protocol id fails only this target; the loop continues with the rest.
            if (TextUtils.isEmpty(protocolId)) {
                callback.onFailure(str, -601);
            } else {
                // Each send wraps the caller's callback in its own CallbackDelegate.
                this.linkChannelManager.sendMsgWithCallback(protocolId, generateSingleMsg,
                        new CallbackDelegate(callback));
            }
        }
    }

    /**
     * Cancels a file transfer on the data channel tied to onetId. Argument errors (-609) and an
     * unresolved protocol id (-601) go to all registered callbacks through endWithError; nothing
     * is returned to the caller.
     */
    public final void cancelFile(String onetId, String fileId) {
        AppUtils.logDebug("DBR_DbrClientManager", "cancelFile, onetId=" + DebugFormatter.formatString(onetId)
            + ", fileId=" + fileId);
        if (TextUtils.isEmpty(onetId) || TextUtils.isEmpty(fileId)) {
            endWithError("Illegal argument err !", -609);
            return;
        }
        String protocolId = this.protocolManager.getAdaptiveProtocolId(onetId);
        if (TextUtils.isEmpty(protocolId)) {
            endWithError(onetId, -601);
            return;
        }
        AppUtils.logDebug("DBR_LinkChannelManager", "cancelFile, fileId =" + fileId + ", protocolId="
            + DebugFormatter.formatString(protocolId));
        DataChannelInfo dataChannelInfo = linkChannelManager.getDataChannelInfo(protocolId);
        // With no channel for this protocol id the call ends without any error report.
        if (dataChannelInfo == null) {
            return;
        }
        DataChannelManager dataChannelManager = DataChannelManager.InstanceHolder.INSTANCE;
        AppUtils.logInfo("DC_DataChannelManager", "cancelFile, fileId=" + fileId);
        dataChannelManager.callChannel(dataChannelInfo, new ChannelNameFunction(dataChannelInfo, fileId));
    }

    /**
     * Sends one error to every callback in callBackList via onError; with none registered, the
     * error is only logged. msg is an onetId or fileId for per-device failures and a text for
     * argument errors.
     */
    public final void endWithError(String msg, int errorCode) {
        AppUtils.logError("DBR_DbrClientManager", "endWithError, msg=" + DebugFormatter.formatString(msg)
            + ", errorCode=" + errorCode);
        Iterator iterator = this.callBackList.iterator();
        while (iterator.hasNext()) {
            DbrEventCallback dbrEventCallback = (DbrEventCallback) iterator.next();
            AppUtils.logDebug("DBR_DbrClientManager", "offerResult, accept action");
            dbrEventCallback.onError(msg, errorCode);
        }
    }

    /**
     * Reads the local device id from ONetAccessoryManager on every call, hex-encodes it and stores
     * it in the static ByteArrayUtils.localOnetId before returning it, so each call also refreshes
     * that shared field. A null result becomes an empty string, so callers never receive null.
     */
    public final String getLocalOnetId() {
        ByteArrayUtils.localOnetId = HexUtils2.bytesToHex(ONetAccessoryManager.getInstance().getLocalDeviceId());
        AppUtils.logDebugTagged("DBR_RoleManager", "DBR_TRACK",
                "getLocalOnetId, localOnetId=" + DebugFormatter.formatString(ByteArrayUtils.localOnetId));
        String localOnetId = ByteArrayUtils.localOnetId;
        if (localOnetId == null) {
            AppUtils.logError("DBR_DbrClientManager", "getLocalOnetId null!");
            localOnetId = "";
        }
        return localOnetId;
    }

    /**
     * Merges topology neighbors with devices the neighbor base reports as reachable. The HashSet
     * keeps an id found in both only once, and the order of the returned list is unspecified.
     */
    public final List<String> getAllPeerOnetIds() {
        DbrProtocolManager dbrProtocolManager = this.protocolManager;
        Set set = new HashSet<>();
        set.addAll(dbrProtocolManager.topology.getAllNeighbors());
        set.addAll(dbrProtocolManager.neighborBase.getReachableDevices());
        return new ArrayList<>(set);
    }

    /**
     * Accepts an incoming file known under fileId and stores it at uri. Only a fileId already
     * present in LinkChannelManager.fileChannelsById can be accepted. An unknown one is reported
     * through LinkChannelManager's own endWithError with -600, not through this class's callbacks.
     */
    public final void receiveFile(String fileId, Uri uri) {
        AppUtils.logDebug("DBR_DbrClientManager", "receiveFile, fileId=" + fileId + ", fileUri=" + uri);
        if (TextUtils.isEmpty(fileId) || uri == null) {
            endWithError("Illegal argument err !", -609);
            return;
        }
        AppUtils.logDebug("DBR_LinkChannelManager", "receiveFile, fileId =" + fileId + ", fileUri=" + uri);
        DataChannelInfo dataChannelInfo = linkChannelManager.fileChannelsById.get(fileId);
        if (dataChannelInfo != null) {
            AppUtils.logDebug("DBR_LinkChannelManager", "find dataChannelInfo in fileChannelInfoHashMap");
        } else {
            linkChannelManager.endWithError(fileId, -600);
            return;
        }
        // The target uri goes into fileUris before the receive is started through callChannel.
        linkChannelManager.fileUris.put(fileId, uri);
        DataChannelManager dataChannelManager = DataChannelManager.InstanceHolder.INSTANCE;
        AppUtils.logInfo("DC_DataChannelManager", "receiveFile, fileId=" + fileId);
        dataChannelManager.callChannel(dataChannelInfo, new ChannelFunction(dataChannelInfo, fileId, uri));
    }

    /**
     * Adds the callback to three separate lists: callBackList, LinkChannelManager.resultListeners
     * and DbrProtocolManager.listeners, each skipping a duplicate on its own. Every call,
     * including a repeat registration, also points DataChannelManager's four listener fields at
     * LinkChannelManager's listeners, replacing what was set. It then runs InitializeConsumer,
     * with LinkChannelManager's context, over every existing channel.
     */
    public final void registerDbrEventCallback(DbrEventCallback dbrEventCallback) {
        if (!this.callBackList.contains(dbrEventCallback)) {
            this.callBackList.add(dbrEventCallback);
        }
        AppUtils.logDebug("DBR_DbrClientManager",
                "registerDbrEventCallback and callBackList size " + this.callBackList.size());
        AppUtils.logDebug("DBR_LinkChannelManager", "registerDbrEventCallback ");
        if (linkChannelManager.resultListeners.contains(dbrEventCallback)) {
            AppUtils.logError("DBR_LinkChannelManager",
                    "addCallback but mCallBackList contained dbrEventCallBack");
        } else {
            linkChannelManager.resultListeners.add(dbrEventCallback);
            AppUtils.logDebug("DBR_LinkChannelManager",
                    "addCallback mCallBackList size " + linkChannelManager.resultListeners.size());
        }
        DataChannelManager dataChannelManager = DataChannelManager.InstanceHolder.INSTANCE;
        ConnectionEventListener connectionEventListener = linkChannelManager.connectionListener;
        AppUtils.logInfo("DC_DataChannelManager", "registerConnectionEventListener");
        dataChannelManager.connectionListener = connectionEventListener;
        FileTransferListener fileTransferListener = linkChannelManager.fileListener;
        AppUtils.logInfo("DC_DataChannelManager", "registerFileTransferListener");
        dataChannelManager.fileListener = fileTransferListener;
        MessageListener messageListener = linkChannelManager.messageListener;
        AppUtils.logInfo("DC_DataChannelManager", "registerMessageTransferListener");
        dataChannelManager.messageListener = messageListener;
        StreamTransferListener streamTransferListener = linkChannelManager.streamListener;
        AppUtils.logInfo("DC_DataChannelManager", "registerStreamTransferListener");
        dataChannelManager.streamListener = streamTransferListener;
        Context context = linkChannelManager.mContext;
        dataChannelManager.channels.values().forEach(new InitializeConsumer(dataChannelManager, context));
        DbrProtocolManager dbrProtocolManager = this.protocolManager;
        // This check comes last, so returning early here skips nothing; the listener wiring above
        // has already run.
        if (dbrProtocolManager.listeners.contains(dbrEventCallback)) {
            AppUtils.logError("DBR_DbrProtocolManager", "addCallback but mCallBackList contained dbrEventCallBack");
            return;
        }
        dbrProtocolManager.listeners.add(dbrEventCallback);
        AppUtils.logDebug("DBR_DbrProtocolManager",
                "addCallback mCallBackList size= " + dbrProtocolManager.listeners.size());
    }

    /**
     * Subscribes the observer to each id in deviceIds. A null observer, a null list or an empty
     * list is only logged. Ids not yet known keep the observer in their set without an immediate
     * call.
     */
    public final void registerDeviceReachableObserver(DeviceStateObserver deviceStateObserver, List<String> deviceIds) {
        DbrProtocolManager dbrProtocolManager = this.protocolManager;
        AppUtils.logDebug("DBR_DbrProtocolManager",
                "registerDeviceReachableObserver, deviceIds=" + CommonUtils.formatStringList(deviceIds));
        if (deviceStateObserver == null || deviceIds == null || deviceIds.size() <= 0) {
            AppUtils.logError("DBR_DbrProtocolManager", "registerDeviceStateObserver, but argument is illegal!");
            return;
        }
        for (String onetId : deviceIds) {
            logging.ErrorLogger.appendAndLog(onetId,
                    new StringBuilder("registerDeviceReachableObserver, onetId="), "DBR_DbrProtocolManager");
            // computeIfAbsent creates a HashSet for a new id, and because it is a set, registering
            // the same observer twice for one id stores it once.
            Set<DeviceStateObserver> observers =
                    (Set<DeviceStateObserver>) dbrProtocolManager.deviceStateObservers.computeIfAbsent(onetId, DbrCollectionFactory.HASH_SET_FACTORY);
            if (observers != null) {
                observers.add(deviceStateObserver);
            }
            // Notify at once when the device is already known as a neighbor or in the topology
            if (dbrProtocolManager.findDeviceInNeighbor(onetId) || dbrProtocolManager.findDeviceInTopology(onetId)) {
                deviceStateObserver.onDeviceStateChanged(true, onetId);
            }
        }
    }

    /**
     * Sends a file to onetId through LinkChannelManager, with a SendFileListener that forwards
     * transfer events to protocolListener. A device found as a neighbor or in the topology takes
     * the same path, using the protocol id from getAdaptiveProtocolId. A device found in neither
     * fails with -603, and argument errors fail with -609; both go through endWithError, not to
     * protocolListener.
     */
    public final void sendFile(String onetId, String fileId, Uri uri, ProtocolListener protocolListener) {
        AppUtils.logDebug("DBR_DbrClientManager", "sendFile, onetId=" + DebugFormatter.formatString(onetId)
            + ", fileId=" + fileId + ", fileUri=" + uri + ", fileId, ");
        if (TextUtils.isEmpty(onetId) || TextUtils.isEmpty(fileId) || uri == null) {
            endWithError("Illegal argument err !", -609);
            return;
        }
        SendFileListener sendFileListener = new SendFileListener(protocolListener);
        if (this.protocolManager.findDeviceInNeighbor(onetId)) {
            AppUtils.logDebug("DBR_DbrClientManager", "send File and find onetId in NeighborBase!");
            this.linkChannelManager.sendFile(this.protocolManager.getAdaptiveProtocolId(onetId), fileId, uri,
                    sendFileListener);
        } else if (this.protocolManager.findDeviceInTopology(onetId)) {
            AppUtils.logDebug("DBR_DbrClientManager", "send File and find onetId in TopologyBase!");
            AppUtils.logInfo("DBR_DbrProtocolManager", "handleFileEvent, it's not supported now");
            this.linkChannelManager.sendFile(this.protocolManager.getAdaptiveProtocolId(onetId), fileId, uri,
                    sendFileListener);
        } else {
            AppUtils.logDebug("DBR_DbrClientManager", "send File, but can not find onetId in NB or TB! ");
            endWithError(onetId, -603);
        }
    }

    /**
     * Unicasts to a list of onetIds, grouping them by next hop so each hop is sent to once. For
     * example, targets A, B and C, where A and B route via hop N and C is a direct neighbor, give
     * {N: [A, B], C: [C]}, and SendMsgConsumer handles those two entries. Single-target failures
     * go to DbrProtocolManager.endWithError: -605 for a route with no next hop and -607 for an
     * unknown id. They are not reported to sendCallback.
     */
    public final void sendMsgWithLinkType(List list, byte[] bArr, int msgType, SendCallback sendCallback, int linkType) {
        AppUtils.logDebug("DBR_DbrClientManager",
                "sendMsg with onetId, target dvdIds=" + DebugFormatter.formatList(list)
                    + ", priority=" + 96 + ", msgType=" + msgType + ", linkType=" + linkType);
        if (list == null || bArr == null || bArr.length <= 0 || !CommonUtils.isInRange(96, 64, 127, "priority")
            || !CommonUtils.isInRange(msgType, 81, 120, "msgType")) {
            sendCallback.onFailure("Illegal argument err !", -609);
            return;
        }
        DbrProtocolManager dbrProtocolManager = this.protocolManager;
        HashMap hashMap = new HashMap();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            // The router table is checked before direct neighbors, so a target found in both is
            // grouped under its next hop.
            if (dbrProtocolManager.sender.hasRoute(str)) {
                AppUtils.logDebug("DBR_DbrProtocolManager",
                        "optimizedMsgCounter, onetId= " + DebugFormatter.formatString(str)
                            + "is found in RouterBase");
                RouterSetData routerSetData =
                        ((RouterTable) dbrProtocolManager.sender.target).routerSetDataByName.get(str);
                // Routed targets with the same next hop share one list, created by listFactory on
                // first use.
                String nextHop = routerSetData == null ? null : routerSetData.nextHop;
                if (TextUtils.isEmpty(nextHop)) {
                    dbrProtocolManager.endWithError(str, -605);
                } else {
                    ((List) hashMap.computeIfAbsent(nextHop, DbrValueFunction.listFactory)).add(str);
                }
            } else if (dbrProtocolManager.neighborBase.neighborTable.containsKey(str)) {
                AppUtils.logDebug("DBR_DbrProtocolManager",
                        "optimizedMsgCounter, onetId= " + DebugFormatter.formatString(str)
                            + "is found in NeighborBase");
                ArrayList arrayList = new ArrayList();
                arrayList.add(str);
                // A direct neighbor is its own hop, keyed by its id with a one-element list.
                hashMap.put(str, arrayList);
            } else {
                AppUtils.logError("DBR_DbrProtocolManager",
                        "msgOptimizer, invalid case , onet is not existed in RouterBase or NeighborBase!");
                dbrProtocolManager.endWithError(str, -607);
            }
        }
        // Sends once per map entry; if every target failed, the map is empty and sendCallback is
        // never called.
        hashMap.forEach(new SendMsgConsumer(this, bArr, msgType, sendCallback, linkType));
    }

    /**
     * Passes -1 as the link type, which this class only logs and forwards to SendMsgConsumer.
     */
    public final void sendMsgAutoLink(List<String> dvdIds, byte[] msg, int msgType, SendCallback callback) {
        sendMsgWithLinkType(dvdIds, msg, msgType, callback, -1);
    }
}
