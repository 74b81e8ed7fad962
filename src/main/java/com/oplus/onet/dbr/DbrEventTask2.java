/*
 * Runnable that carries three untyped references and an int selector, and casts them according to
 * kind when it runs. The constructor's argument order (target, payload, extra) must therefore
 * match what each branch expects. Kind 0 merges an incoming sync-topology map into the topology
 * base, stops the manager and fans out control messages. Kind 1 reports a P2P group's owner to
 * each pending connect callback. Other kinds start asynchronous peripheral manager initialization.
 * Each branch returns after its work and keeps no state between runs.
 */
package com.oplus.onet.dbr;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;

import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.discovery.PeripheralManager;
import com.oplus.onet.manager.CallbackForwarder;
import com.oplus.onet.manager.InitListener;
import com.oplus.onet.manager.ONetAccessoryManager;

import app.debug.AppUtils;
import onet.p2p.ONetP2pManager;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Deferred task selected by {@code kind}: 0 handles a sync topology event,
 * 1 notifies P2P listeners about the group owner, any other value initializes the peripheral manager.
 */
public final class DbrEventTask2 implements Runnable {
    /**
     * Owner object of the branch: a DbrProtocolManager, an ONetP2pManager or an
     * ONetAccessoryManager, depending on kind.
     */
    public final Object target;
    public final Object payload;
    public final Object extra;
    /**
     * Read once in run and decides how target, payload and extra are cast, so a kind that does not
     * match the stored objects fails with ClassCastException.
     */
    public final int kind;

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                DbrProtocolManager dbrProtocolManager = (DbrProtocolManager) this.target;
                ConcurrentHashMap syncTopology = (ConcurrentHashMap) this.payload;
                DataBusMsg dataBusMsg = (DataBusMsg) this.extra;
                Objects.requireNonNull(dbrProtocolManager);
                // The sender's onet id is taken from the message so it can be passed as the source
                // of the generated control messages.
                String srcOnetId = dataBusMsg.mLocalSrc;
                AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK", "handleSyncTopologyEvent, incoming info=" + syncTopology);
                TopologyLayer topologyLayer = dbrProtocolManager.topologyHandler;
                Objects.requireNonNull(topologyLayer);
                AppUtils.logDebug("DBR_TopologyLayer", "handleSyncTopologyEvent, syncTopology=" + syncTopology.toString());
                topologyLayer.printTopology(syncTopology, "STEvent");
                topologyLayer.topologyBase.addMultiNodeTopology(syncTopology);
                dbrProtocolManager.stop();
                // Control messages are built from the incoming map with the sender's onet id as
                // source, and true as the last argument, unlike the false used for decrements.
                // Each result goes to DbrResultConsumer with kind 0.
                dbrProtocolManager.topologyHandler.generateTopoCtrlMsgs(syncTopology, srcOnetId, true)
                        .forEach(new DbrResultConsumer(dbrProtocolManager, 0));
                return;
            }
            case 1: {
                ONetP2pManager p2pManager = (ONetP2pManager) this.target;
                WifiP2pGroup group = (WifiP2pGroup) this.payload;
                WifiP2pInfo info = (WifiP2pInfo) this.extra;
                Objects.requireNonNull(p2pManager);
                WifiP2pDevice owner = group.getOwner();
                // Without a group owner no address can be reported, so each pending callback gets
                // onFailure with code 5000 instead.
                if (owner == null) {
                    AppUtils.logError("ONetP2pManager", "owner is null");
                    for (ONetP2pManager.ConnectCallback listener : p2pManager.pendingTasks) {
                        listener.onFailure(5000);
                    }
                } else {
                    // Each pending callback receives the owner's device address and the group
                    // owner address from the WifiP2pInfo.
                    for (ONetP2pManager.ConnectCallback listener : p2pManager.pendingTasks) {
                        listener.onConnected(owner.deviceAddress, info.groupOwnerAddress);
                    }
                }
                return;
            }
            default: {
                ONetAccessoryManager accessoryManager = (ONetAccessoryManager) this.target;
                Context context = (Context) this.payload;
                InitListener initListener = (InitListener) this.extra;
                Objects.requireNonNull(accessoryManager);
                try {
                    if (false) {
                        throw (SdkUnsupportedException) null;
                    }
                    // Initialization is asynchronous: the listener is reached through a
                    // CallbackForwarder, and an SdkUnsupportedException is logged under the
                    // AccessoryManager tag instead of being thrown on.
                    PeripheralManager.getInstance().initAsync(context, new CallbackForwarder(initListener));
                } catch (SdkUnsupportedException e) {
                    logging.ErrorLogger.logException(e,
                            logging.ErrorLogger.newBuilder("initPeripheralManager exception, e="),
                            "AccessoryManager");
                }
                return;
            }
        }
    }

    public DbrEventTask2(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.target = obj;
        this.payload = obj2;
        this.extra = obj3;
    }
}
