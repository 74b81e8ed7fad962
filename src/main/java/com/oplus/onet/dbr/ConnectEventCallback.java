/*
 * Runs after a merge attempt for a connect event and answers the peer with a hello message. It
 * reads the local onet id, the lastDest value and the counter from the manager's topology layer.
 * It copies the merged device's link cost and link type into a new DbrDevice with protocol 1, then
 * bonds that device to the hex form of the local accessory device id. The device is serialized as
 * a HelloMsgPayload and wrapped by generateSingleMsg for the merged device's protocol-bound id.
 * The result goes through the shared LinkChannelManager instance to the onet id given at
 * construction.
 */
package com.oplus.onet.dbr;

import app.codec.GsonProvider;
import app.codec.HexUtils2;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import com.oplus.onet.manager.ONetAccessoryManager;
import message.HelloMsgPayload;

import java.util.Objects;

/**
 * Callback for a connect event: builds a DBR device describing the local device and sends
 * it as a hello message to the peer.
 */
public final class ConnectEventCallback implements DbrProtocolManager.MergeCallback {
    public final DbrProtocolManager manager;
    public final String onetId;

    public ConnectEventCallback(DbrProtocolManager dbrProtocolManager, String str) {
        this.manager = dbrProtocolManager;
        this.onetId = str;
    }

    @Override
    public void onMerged(boolean z, DbrDevice dbrDevice) {
        TopologyLayer topologyLayer = this.manager.topologyHandler;
        Objects.requireNonNull(topologyLayer);
        String deviceIdBond = dbrDevice.getDeviceIdBond(dbrDevice.getProtocol());
        String localOnetId = topologyLayer.localInfo.getOnetId();
        String str = topologyLayer.lastDest;
        int linkCost = dbrDevice.getLinkCost();
        int linkType = dbrDevice.getLinkType();
        int i = topologyLayer.counter;
        DbrDevice.DbrDeviceParams dbrDeviceParams = new DbrDevice.DbrDeviceParams();
        dbrDeviceParams.onetId = localOnetId;
        dbrDeviceParams.deviceName = str;
        dbrDeviceParams.linkCost = linkCost;
        dbrDeviceParams.linkType = linkType;
        dbrDeviceParams.mprMode = i;
        dbrDeviceParams.protocol = 1;
        DbrDevice dbrDevice2 = new DbrDevice(dbrDeviceParams);
        dbrDevice2.putDeviceIdBond(1, HexUtils2.bytesToHex(ONetAccessoryManager.getInstance().getLocalDeviceId()));
        AppUtils.logDebug("DBR_TopologyLayer", "createDbrDevice,  and dbr=" + dbrDevice2);
        byte[] bArr = topologyLayer.generateSingleMsg(GsonProvider.serializePayload(new HelloMsgPayload(dbrDevice2)), deviceIdBond, 3);
        String str2 = this.onetId;
        AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK", "handleConnectEvent, try dispatch hello msg to " + DebugFormatter.formatString(str2));
        LinkChannelManager.InstanceHolder.instance.sendMsg(str2, bArr);
    }
}
