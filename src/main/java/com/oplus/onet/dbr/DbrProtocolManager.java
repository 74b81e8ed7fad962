/*
 * Central coordinator for the DBR routing layer. It owns one topology table, one router table and
 * one neighbor base, and shares the first two with the sender and the topology handler built in
 * the constructor. Event-bus messages enter at onReceiveMsg, which sorts them by type and hands
 * the work to WorkExecutor tasks. Broadcast and data types reach tryRetransmit, which picks
 * targets and sends through dispatchMsg, dispatchBytes and getAdaptiveProtocolId to
 * LinkChannelManager. Failures and connection changes go out to the listeners list and to
 * per-device observers, and initTopoAndRouterLayer copies the local onet id, name and MPR mode
 * into topology and topologyHandler.
 */
package com.oplus.onet.dbr;

import android.text.TextUtils;

import input.commit.MultiplexCallback;
import app.codec.GsonProvider;
import app.codec.HexUtils2;
import com.oplus.onet.manager.ONetAccessoryManager;
import logging.ErrorLogger;
import app.ui.util.DispatchRunnable;
import app.callafen.OobkRouterEvent;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import message.EventMessage;
import message.HelloMsgPayload;
import message.TopoMsgPayload;
import util.ByteArrayUtils;
import topology2.NeighborBase;
import topology2.RouterSetData;
import topology2.RouterTable;
import topology2.TopologyBase;
import topology2.TopologyPredicate;
import topology2.TopologySetData;
import app.util.DbrParams;
import app.util.WorkExecutor;
import app.util3.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DbrProtocolManager {

    /**
     * Built over the same topology and router objects as sender, so table changes made through
     * either one are visible to both.
     */
    public TopologyLayer topologyHandler;
    /**
     * Raw list: endWithError and offerConnectionResult cast every element to DbrEventCallback, so
     * an element of any other type fails with ClassCastException when it is notified.
     */
    public final ArrayList listeners = new ArrayList();
    public TopologyBase topology;
    public RouterTable router;
    public NeighborBase neighborBase;
    /**
     * tryRetransmit looks up routes through hasRoute and through its target field, which it casts
     * to RouterTable; stop() calls its updateRouter.
     */
    public OobkRouterEvent sender;
    /**
     * Observer sets keyed by onet id. offerConnectionResult notifies only the set stored under
     * that exact id, and a missing or empty set is just logged.
     */
    public final ConcurrentHashMap<String, Set<DeviceStateObserver>> deviceStateObservers = new ConcurrentHashMap<>();

    /**
     * Order matters: topology and router must exist before sender and topologyHandler are built,
     * because both take these references and would otherwise hold null.
     */
    public DbrProtocolManager() {
        this.topology = new TopologyBase();
        this.router = new RouterTable();
        this.neighborBase = new NeighborBase();
        this.sender = new OobkRouterEvent(this.topology, this.router, 3);
        this.topologyHandler = new TopologyLayer(this.topology, this.router);
    }

    /**
     * Initialization-on-demand holder: the JVM creates the instance once, under its
     * class-initialization lock, on first access to SingletonHolder.instance. The public
     * constructor still allows other instances.
     */
    public static final class SingletonHolder {
        public static final DbrProtocolManager instance = new DbrProtocolManager();
    }

    /**
     * Init of the topology and router layer: the local identity (onet id, Bluetooth name, MPR
     * mode 0) that frames and hellos carry. DbrStartupTask.INIT_TASK caches it first, so this does
     * not depend on that task having run on another pool thread.
     */
    public final void initTopoAndRouterLayer() {
        DbrStartupTask.INIT_TASK.run();
        this.topology.mLocalOnetId = ByteArrayUtils.localOnetId;
        this.topology.mLocalName = ByteArrayUtils.localName;
        this.topology.mLocalMprMode = 0;
        // Every call replaces any previous localInfo with a fresh ByteArrayUtils.
        this.topologyHandler.localInfo = new ByteArrayUtils();
        // The handler starts with lastDest set to the local name and counter set to the MPR mode,
        // which is 0 here.
        this.topologyHandler.lastDest = this.topology.mLocalName;
        this.topologyHandler.counter = this.topology.mLocalMprMode;
        AppUtils.logDebug("DBR_DbrProtocolManager", "initTopoAndRouterLayer, " + this.topology);
    }

    /**
     * toBytes serializes the message at call time. Callers that reuse one DataBusMsg, as
     * tryRetransmit does, rely on this to send each target's own parameters.
     */
    public final void dispatchMsg(String str, DataBusMsg dataBusMsg) {
        AppUtils.logDebug("DBR_DbrProtocolManager", logging.ErrorLogger.newBuilder("dispatchMsg, onetId= ").append(DebugFormatter.formatString(str)).append(" dataBusMsg= ").append(dataBusMsg).toString());
        byte[] msgBytes = dataBusMsg.toBytes();
        dispatchBytes(str, msgBytes);
    }

    /**
     * The neighbor base and then the topology are asked for the protocol id here; if neither has
     * one, every listener gets -601 and the bytes are dropped.
     */
    public final void dispatchBytes(String str, byte[] bArr) {
        logging.ErrorLogger.appendAndLog(str, logging.ErrorLogger.newBuilder("dispatchMsg, onetId= "), "DBR_DbrProtocolManager");
        String adaptiveProtocolId = getAdaptiveProtocolId(str);
        // TextUtils.isEmpty treats both null and an empty string as no protocol id.
        if (TextUtils.isEmpty(adaptiveProtocolId)) {
            AppUtils.logError("DBR_DbrProtocolManager", logging.ErrorLogger.newBuilder("get protocolId from= ").append(DebugFormatter.formatString(str)).append(" failed !").toString());
            endWithError(str, -601);
            return;
        }
        // The link layer receives only the protocol id and the bytes; the onet id is used just for
        // the lookup and the logs.
        LinkChannelManager.InstanceHolder.instance.sendMsg(adaptiveProtocolId, bArr);
    }

    /**
     * Every listener receives onError with the same id and code, in list order, and message-level
     * failures pass an empty id. An exception thrown by one listener ends the loop for the rest.
     */
    public final void endWithError(String str, int i) {
        AppUtils.logErrorTagged("DBR_DbrProtocolManager", "DBR_TRACK", "endWithError, msg= " + str + " errorCode= " + i);
        for (Object next : this.listeners) {
            AppUtils.logDebug("DBR_DbrProtocolManager", "offerResult, accept action");
            ((DbrEventCallback) next).onError(str, i);
        }
    }

    public final boolean findDeviceInNeighbor(String str) {
        // An entry in the mapping table is enough; this does not check that the entry holds a
        // usable protocol id.
        boolean containsKey = this.neighborBase.idMappingTable.containsKey(str);
        ErrorLogger.logValue("findDeviceInNeighbor, isInNeighbor=", containsKey, "DBR_DbrProtocolManager");
        return containsKey;
    }

    public final boolean findDeviceInTopology(String str) {
        boolean z;
        TopologyBase topologyBase = this.topology;
        // A direct key hit is tried first. Otherwise every entry is tested with a
        // TopologyPredicate built from the id, so a miss scans the whole table.
        if (topologyBase.mTopologyTable.containsKey(str)) {
            z = true;
        } else {
            z = topologyBase.mTopologyTable.entrySet().stream().anyMatch(new TopologyPredicate(str, 0));
        }
        ErrorLogger.logValue("findDeviceInTopology, isInTopology=", z, "DBR_DbrProtocolManager");
        return z;
    }

    public final List<String> getAllOnetIds() {
        // The HashSet removes ids found in both sources. Example: topology neighbors {A, B} and
        // reachable devices {B, C} give three ids, A, B and C, in no fixed order.
        HashSet hashSet = new HashSet();
        for (String onetId : this.topology.getAllNeighbors()) {
            hashSet.add(onetId);
        }
        for (String neighborId : this.neighborBase.getReachableDevices()) {
            hashSet.add(neighborId);
        }
        return new ArrayList(hashSet);
    }

    public final String getAdaptiveProtocolId(String str) {
        String str2;
        NeighborBase nb = this.neighborBase;
        // neighborBase is a public field, so this fails at once with NullPointerException if it
        // was set to null.
        Objects.requireNonNull(nb);
        logging.ErrorLogger.appendAndLog(str, new StringBuilder().append("getAdaptiveProtocolId, onetId="), "DBR_NeighborBase");
        ConcurrentHashMap concurrentHashMap = nb.idMappingTable.get(str);
        if (concurrentHashMap != null) {
            // Only the value stored under key 1 is read, autoboxed to Integer. An entry without it
            // counts as having no id, and the topology is tried next.
            if (concurrentHashMap.get(1) != null) {
                str2 = (String) concurrentHashMap.get(1);
            } else {
                AppUtils.logError("DBR_NeighborBase", "getAdaptiveProtocolId, but protocol type is not supported in this version!");
                str2 = null;
            }
        } else {
            str2 = null;
        }
        if (!TextUtils.isEmpty(str2)) {
            AppUtils.logDebug("DBR_DbrProtocolManager", logging.ErrorLogger.newBuilder("find protocolId from NeighborBase, onetId= ").append(DebugFormatter.formatString(str)).append("   protocolId= ").append(DebugFormatter.formatString(str2)).toString());
            return str2;
        }
        // The topology is asked only when the neighbor base has nothing, so a neighbor-base
        // mapping wins over a topology entry for the same id.
        String adaptiveProtocolId = this.topology.getAdaptiveProtocolId(str);
        if (!TextUtils.isEmpty(adaptiveProtocolId)) {
            AppUtils.logDebug("DBR_DbrProtocolManager", logging.ErrorLogger.newBuilder("find protocolId from TopologyBase, onetId= ").append(DebugFormatter.formatString(str)).append("   protocolId= ").append(DebugFormatter.formatString(adaptiveProtocolId)).toString());
            return adaptiveProtocolId;
        }
        // Returns null when neither source has a non-empty id; dispatchBytes then reports -601.
        return null;
    }

    /**
     * isConnect (z) and isEvent (z2) choose one of three paths. The dumpTables calls only log
     * table state before and after each one.
     */
    public final void mergeNeighborBase(DbrDevice dbrDevice, boolean z, boolean z2, MergeCallback mergeCallback) {
        AppUtils.logDebug("DBR_DbrProtocolManager", "mergeNeighborBase, dbr=" + dbrDevice.toString() + ", isConnect=" + z + ", isEvent=" + z2);
        if (z) {
            if (z2) {
                this.neighborBase.dumpTables("BF mergeNB eventTrigger connect");
                // Event-driven connect: the wrapper logs the outcome and forwards it, so
                // mergeCallback runs whenever NeighborBase calls the wrapper.
                this.neighborBase.mergeNeighborTable(dbrDevice, true, new MergeCallbackWrapper(mergeCallback));
                this.neighborBase.dumpTables("AF mergeNB eventTrigger connect");
            } else {
                this.neighborBase.dumpTables("BF mergeNB msgTrigger connect");
                // Message-driven connect updates the id mapping and the reverse map directly,
                // skips mergeNeighborTable, and reports success with the input device right away.
                this.neighborBase.mergeIdMappingTable(dbrDevice, true);
                this.neighborBase.mergeReverseMap(dbrDevice, true);
                this.neighborBase.dumpTables("AF mergeNB msgTrigger connect");
                mergeCallback.onMerged(true, dbrDevice);
            }
        } else {
            this.neighborBase.dumpTables("BF mergeNB disconnect");
            // Disconnect always goes through mergeNeighborTable. The id mapping and the reverse
            // map are only changed inside the callback, and only when isMerged is false.
            this.neighborBase.mergeNeighborTable(dbrDevice, false, new MergeCallback() {
                @Override
                public final void onMerged(boolean isMerged, DbrDevice mergedDbr) {
                    AppUtils.logDebug("DBR_DbrProtocolManager", "mergeNeighborTable onMerged, isMerged=" + isMerged + ", mergedDbr=" + mergedDbr.toString());
                    // Not merged into another entry: the device is really gone, drop its mappings
                    if (!isMerged) {
                        AppUtils.logDebug("DBR_DbrProtocolManager", "mergeNeighborTable, absolute disconnect event! ");
                        DbrProtocolManager.this.neighborBase.mergeIdMappingTable(dbrDevice, false);
                        DbrProtocolManager.this.neighborBase.mergeReverseMap(dbrDevice, false);
                    }
                    // The caller's callback runs in both cases, after any mapping removal.
                    mergeCallback.onMerged(isMerged, mergedDbr);
                }
            });
            this.neighborBase.dumpTables("AF mergeNB disconnect");
        }
    }

    /**
     * The connectionType argument i is only logged. Listeners are notified before observers, and
     * both directions use a one-element list holding the id.
     */
    public final void offerConnectionResult(String str, boolean z, int i) {
        AppUtils.logDebug("DBR_DbrProtocolManager", logging.ErrorLogger.newBuilder("offerConnectionResult, onetId= ").append(DebugFormatter.formatString(str)).append("  isConnect= ").append(z).append(", connectionType=").append(i).toString());
        List arrayList = new ArrayList();
        arrayList.add(str);
        if (z) {
            // Connect notifies listeners through offerResult with a MultiplexCallback. Disconnect,
            // below, calls onNeighborsUpdated on each listener directly.
            offerResult(this.listeners, new MultiplexCallback(arrayList, 4));
            Set<DeviceStateObserver> set = this.deviceStateObservers.get(str);
            // Returning here skips only the observers, because the listeners were already
            // notified.
            if (set == null || set.size() <= 0) {
                AppUtils.logError("DBR_DbrProtocolManager", "deviceStateObservers is null, won't callback!");
                return;
            }
            for (DeviceStateObserver observer : set) {
                observer.onDeviceStateChanged(true, str);
            }
            return;
        }
        for (Object next : this.listeners) {
            AppUtils.logDebug("DBR_DbrProtocolManager", "offerResult, accept action");
            ((DbrEventCallback) next).onNeighborsUpdated(arrayList);
        }
        Set<DeviceStateObserver> set2 = this.deviceStateObservers.get(str);
        if (set2 == null || set2.size() <= 0) {
            AppUtils.logError("DBR_DbrProtocolManager", "deviceStateObservers is null, won't callback!");
            return;
        }
        for (DeviceStateObserver observer2 : set2) {
            observer2.onDeviceStateChanged(false, str);
        }
    }

    /**
     * genericCallback is cast to MultiplexCallback for each listener, so any other GenericCallback
     * implementation fails with ClassCastException. An empty list does nothing.
     */
    public final void offerResult(List<DbrEventCallback> list, GenericCallback<DbrEventCallback> genericCallback) {
        for (DbrEventCallback observer : list) {
            AppUtils.logDebug("DBR_DbrProtocolManager", "offerResult, accept action");
            ((MultiplexCallback) genericCallback).notifyObserver(observer);
        }
    }

    /**
     * i is the message type. Broadcast types go to every reachable neighbor, data types go to next
     * hops from the router table, and type 1 goes to every topology neighbor. Both flood branches
     * skip the sender in mLocalSrc, and any other type is only logged.
     */
    public final void tryRetransmit(DataBusMsg dataBusMsg, int i) {
        if (CommonUtils.isInRange41To80(i)) {
            AppUtils.logDebug("DBR_DbrProtocolManager", "try retransmit broadcast msg");
            String str = dataBusMsg.mLocalSrc;
            // The copy keeps the removal local to this list. Example: reachable devices {A, B, C}
            // with mLocalSrc B send to A and C.
            List<String> arrayList = new ArrayList<>(this.neighborBase.getReachableDevices());
            AppUtils.logDebug("DBR_DbrProtocolManager", logging.ErrorLogger.newBuilder("try retransmit broadcast msg, before remove neighbors=").append(DebugFormatter.formatList(arrayList)).toString());
            arrayList.remove(str);
            AppUtils.logDebug("DBR_DbrProtocolManager", "try retransmit broadcast msg, after remove, neighbors=" + DebugFormatter.formatList(arrayList));
            for (String str2 : arrayList) {
                List arrayList2 = new ArrayList();
                arrayList2.add(str2);
                // The local id is read again from ONetAccessoryManager and written back to the
                // static ByteArrayUtils.localOnetId before each send.
                ByteArrayUtils.localOnetId = HexUtils2.bytesToHex(ONetAccessoryManager.getInstance().getLocalDeviceId());
                AppUtils.logDebugTagged("DBR_RoleManager", "DBR_TRACK", logging.ErrorLogger.newBuilder("getLocalOnetId, localOnetId=").append(DebugFormatter.formatString(ByteArrayUtils.localOnetId)).toString());
                // The same DataBusMsg is refilled for each neighbor, with the local id as source
                // and that neighbor as its only destination. dispatchMsg serializes it before the
                // next pass overwrites it.
                DbrParams.fillParams(dataBusMsg, ByteArrayUtils.localOnetId, str2, arrayList2);
                dispatchMsg(str2, dataBusMsg);
                AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK", "try retransmit bc msg from=" + DebugFormatter.formatString(str) + ", to=" + DebugFormatter.formatString(str2));
            }
        } else if (i >= 81 && i <= 120) {
            AppUtils.logDebug("DBR_DbrProtocolManager", "try retransmit data msg");
            String str3 = dataBusMsg.mLocalDest;
            String str4 = dataBusMsg.mLocalSrc;
            List<String> list = dataBusMsg.mDesList;
            // mDesList is the message's own list, so removing the current hop's mLocalDest also
            // changes the message handed to the consumer below.
            list.remove(str3);
            // Maps each next hop to its destinations. Example: X and Y routed via N1 and Z via N2
            // give {N1: [X, Y], N2: [Z]}, which means one consumer call per hop.
            HashMap hashMap = new HashMap();
            for (String next : list) {
                // A destination with no route reports -607, and a route with an empty next hop
                // reports -605. Neither case stops the other destinations.
                if (this.sender.hasRoute(next)) {
                    AppUtils.logDebug("DBR_DbrProtocolManager", logging.ErrorLogger.newBuilder("optimizedMsgCounter, onetId= ").append(DebugFormatter.formatString(next)).append("is found in RouterBase").toString());
                    String str5 = null;
                    RouterSetData routerSetData = ((RouterTable) this.sender.target).routerSetDataByName.get(next);
                    if (routerSetData != null) {
                        str5 = routerSetData.nextHop;
                    }
                    if (TextUtils.isEmpty(str5)) {
                        endWithError(next, -605);
                    } else {
                        // Group destinations by their next hop
                        ((List) hashMap.computeIfAbsent(str5, DbrValueFunction.listFactory)).add(next);
                    }
                } else {
                    AppUtils.logError("DBR_DbrProtocolManager", "Invalid case , Device is not existed in RouterBase !");
                    endWithError(next, -607);
                }
            }
            // For each entry, DbrNodeConsumer receives the next hop and its destination list,
            // together with the message and the original source str4.
            hashMap.forEach(new DbrNodeConsumer(this, dataBusMsg, str4, 0));
        } else if (i == 1) {
            AppUtils.logDebug("DBR_DbrProtocolManager", "try retransmit topology control msg");
            String str6 = dataBusMsg.mLocalSrc;
            // Type 1 floods over topology neighbors rather than the neighbor base, again skipping
            // the node the message came from.
            List arrayList3 = new ArrayList(this.topology.getAllNeighbors());
            arrayList3.remove(str6);
            Iterator it = arrayList3.iterator();
            while (it.hasNext()) {
                String str7 = (String) it.next();
                List arrayList4 = new ArrayList();
                arrayList4.add(str7);
                ByteArrayUtils.localOnetId = HexUtils2.bytesToHex(ONetAccessoryManager.getInstance().getLocalDeviceId());
                AppUtils.logDebugTagged("DBR_RoleManager", "DBR_TRACK", logging.ErrorLogger.newBuilder("getLocalOnetId, localOnetId=").append(DebugFormatter.formatString(ByteArrayUtils.localOnetId)).toString());
                DbrParams.fillParams(dataBusMsg, ByteArrayUtils.localOnetId, str7, arrayList4);
                dispatchMsg(str7, dataBusMsg);
                AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK", "try retransmit tc msg from=" + DebugFormatter.formatString(str6) + ", to=" + DebugFormatter.formatString(str7));
            }
        } else {
            // Unknown types are only logged; listeners get no error here.
            AppUtils.logErrorTagged("DBR_DbrProtocolManager", "DBR_TRACK", "tryRetransmit, but msgType=" + i + " is out of range , invalid case, ");
        }
    }

    /**
     * In POSTING mode this runs on the posting thread, so each branch only parses or checks input
     * and submits the real work to WorkExecutor.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onReceiveMsg(EventMessage eventMessage) {
        DbrDevice dbrDevice;
        DbrDevice dbrDevice2;
        AppUtils.logDebug("DBR_DbrProtocolManager", "Event bus received event message!");
        int i = eventMessage.type;
        // Types 200 and 201 are disconnect and connect events that carry a DbrDevice. Other values
        // from 202 to 250 are only logged, and a null device is ignored.
        if (i >= 200 && i <= 250) {
            logging.ErrorLogger.logValue("event trigger,, eventMsgType=", i, "DBR_DbrProtocolManager");
            if (i == 200) {
                AppUtils.logDebug("DBR_DbrProtocolManager", "Disconnect event triggered!");
                DbrDevice dbrDevice3 = (DbrDevice) eventMessage.message;
                if (dbrDevice3 != null) {
                    WorkExecutor.submit(new DbrEventTask(this, dbrDevice3, 0), "DisconnectEvent");
                }
            } else if (i != 201) {
                logging.ErrorLogger.logWarn("event trigger, but eventMsgType out of range, eventMsgType=", i, "DBR_DbrProtocolManager");
            } else {
                AppUtils.logDebug("DBR_DbrProtocolManager", "Connect event triggered!");
                dbrDevice2 = (DbrDevice) eventMessage.message;
                if (dbrDevice2 != null) {
                    WorkExecutor.submit(new DispatchRunnable(this, dbrDevice2, 4), "ConnectEvent");
                }
            }
        } else if (i >= 0 && i <= 40) {
            AppUtils.logDebug("DBR_DbrProtocolManager", "system message trigger, message=" + eventMessage + ", eventMsgType=" + i);
            if (i == 1) {
                AppUtils.logDebug("DBR_DbrProtocolManager", "Received topology control msg, trigger topology control event !");
                DataBusMsg dataBusMsg = (DataBusMsg) eventMessage.message;
                // The payload is parsed as JSON into TopoMsgPayload. A null result, or a null or
                // empty map, stops here without any listener error.
                TopoMsgPayload topoPayload = GsonProvider.fromJson(dataBusMsg.mPayload, TopoMsgPayload.class);
                if (topoPayload == null) {
                    AppUtils.logError("DBR_DbrProtocolManager", "parse TopoMsgPayload err, Topo ctrl payload is null");
                    return;
                }
                ConcurrentHashMap<String, TopologySetData> topoMap = topoPayload.getPayload();
                boolean controlFlag = topoPayload.isIncrement();
                if (topoMap == null || topoMap.size() <= 0) {
                    AppUtils.logError("DBR_DbrProtocolManager", "systemMessageTrigger, get payload err, topoCtrl is bull or empty !");
                    return;
                }
                WorkExecutor.submit(new TopoCtrlEventTask(this, topoMap, dataBusMsg, controlFlag), "TopologyControlEvent");
            } else if (i == 2) {
                AppUtils.logDebug("DBR_DbrProtocolManager", "systemMessageTrigger, Synchronize topology data!");
                DataBusMsg dataBusMsg2 = (DataBusMsg) eventMessage.message;
                TopoMsgPayload syncPayload = GsonProvider.fromJson(dataBusMsg2.mPayload, TopoMsgPayload.class);
                if (syncPayload == null) {
                    AppUtils.logError("DBR_DbrProtocolManager", "parse TopoMsgPayload err, syncTopoData is null");
                    return;
                }
                ConcurrentHashMap<String, TopologySetData> syncMap = syncPayload.getPayload();
                if (syncMap == null || syncMap.size() <= 0) {
                    AppUtils.logError("DBR_DbrProtocolManager", "parse TopoMsgPayload err, syncTopoData is bull or empty !");
                    return;
                }
                // Sync uses the same payload shape as topology control but a different task, and
                // it does not pass the increment flag.
                WorkExecutor.submit(new DbrEventTask2(this, syncMap, dataBusMsg2, 0), "SyncTopoEvent");
            } else if (i != 3) {
                logging.ErrorLogger.logValue("system msg trigger, but eventMsgType out of range, eventMsgType=", i, "DBR_DbrProtocolManager");
            } else {
                AppUtils.logDebug("DBR_DbrProtocolManager", "systemMessageTrigger,Received Hello msg, trigger Hello Event ");
                byte[] str = ((DataBusMsg) eventMessage.message).mPayload;
                HelloMsgPayload helloMsgPayload = GsonProvider.fromJson(str, HelloMsgPayload.class);
                if (helloMsgPayload == null) {
                    AppUtils.logError("DBR_DbrProtocolManager", "systemMessageTrigger,helloData is null");
                    // A failed hello has no device id yet, so listeners get -608 with an empty id.
                    endWithError("", -608);
                    return;
                }
                AppUtils.logDebug("DBR_DbrProtocolManager", "systemMessageTrigger, helloMsgPayload=" + helloMsgPayload.toString());
                dbrDevice = helloMsgPayload.getPayload();
                if (dbrDevice == null) {
                    AppUtils.logError("DBR_DbrProtocolManager", "systemMessageTrigger,helloDevice is null");
                    endWithError("", -608);
                    return;
                }
                WorkExecutor.submit(new DbrEventTask(this, dbrDevice, 1), "HelloEvent");
            }
        } else if (CommonUtils.isInRange41To80(i) || (i >= 81 && i <= 120)) {
            AppUtils.logDebug("DBR_DbrProtocolManager", "normal message trigger, message=" + eventMessage + ", eventMsgType=" + i);
            DataBusMsg dataBusMsg3 = (DataBusMsg) eventMessage.message;
            WorkExecutor.submit(() -> tryRetransmit(dataBusMsg3, i), "RetransmitMsg");
        } else {
            AppUtils.logError("DBR_DbrProtocolManager", "eventMsgType out of range!");
            // Every type that no earlier branch accepted reports -611 with an empty id.
            endWithError("", -611);
        }
    }

    public final void stop() {
        // Only the sender's updateRouter is called; the tables, listeners and observers are left
        // as they are.
        this.sender.updateRouter();
    }

    /**
     * Receives isMerged and the resulting device from NeighborBase merges. On disconnect,
     * mergeNeighborBase drops mappings when isMerged is false.
     */
    public interface MergeCallback {
        void onMerged(boolean z, DbrDevice dbrDevice);
    }
}
