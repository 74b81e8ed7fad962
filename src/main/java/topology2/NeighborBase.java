/*
 * Tracks directly connected neighbors in three concurrent tables and updates them from connect and
 * disconnect events of a DbrDevice. neighborTable maps a protocol-bound device id to its link
 * properties. idMappingTable maps an onet id to its device id per protocol. reverseMap maps a
 * device id back to its onet id. On disconnect, mergeIdMappingTable finds the onet id through
 * reverseMap, so it must run before mergeReverseMap drops that entry. The two id merges share this
 * object's monitor, while mergeNeighborTable runs unsynchronized.
 */
package topology2;

import app.debug.AppUtils;
import app.debug.DebugFormatter;
import app.util3.CommonUtils;

import com.oplus.onet.dbr.DbrDevice;
import com.oplus.onet.dbr.DbrLogConsumer;
import com.oplus.onet.dbr.DbrProtocolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class NeighborBase {
    /**
     * Key is the device id from getDeviceIdBond for the device's protocol, and the value is
     * updated in place as link bits change.
     */
    public final ConcurrentHashMap<String, NeighborProperty> neighborTable = new ConcurrentHashMap();
    /**
     * Outer key is the onet id, and the inner map goes from protocol number to device id. An onet
     * id stays present only while its inner map is non-empty.
     */
    public final ConcurrentHashMap<String, ConcurrentHashMap<Integer, String>> idMappingTable = new ConcurrentHashMap();
    /**
     * Device id to onet id. This is the only way a disconnect can find which onet id owned a
     * device id.
     */
    public final ConcurrentHashMap<String, String> reverseMap = new ConcurrentHashMap();

    /**
     * Dumps only the neighbor table and the reverse map, each on its own log line prefixed by the
     * caller's text. idMappingTable is not dumped.
     */
    public void dumpTables(String prefix) {
        StringBuilder neighborBuilder = new StringBuilder();
        StringBuilder reverseBuilder = new StringBuilder();
        this.neighborTable.forEach(new DumpConsumer(neighborBuilder, 0));
        AppUtils.logInfo("DBR_NeighborBase", prefix + " [pdmn] NeighborTable=" + neighborBuilder.toString());
        this.reverseMap.forEach(new DbrLogConsumer(reverseBuilder, 2));
        AppUtils.logInfo("DBR_NeighborBase", prefix + " [pdmn] mReverseMap=" + reverseBuilder.toString());
    }

    /**
     * Lists the onet ids that still have at least one protocol mapping. The logged and returned
     * lists are separate snapshots of the live key set and may differ if a merge runs in between.
     */
    public List<String> getReachableDevices() {
        ConcurrentHashMap concurrentHashMap = this.idMappingTable;
        Set set = concurrentHashMap.keySet();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getReachableDevices , dvds=");
        stringBuilder.append(DebugFormatter.formatList(new ArrayList(set)));
        AppUtils.logDebug("DBR_NeighborBase", stringBuilder.toString());
        return new ArrayList(set);
    }

    /**
     * Connect adds or replaces the device id for this protocol under the device's onet id.
     * Disconnect removes it under the onet id recorded in reverseMap.
     */
    public synchronized void mergeIdMappingTable(DbrDevice device, boolean isConnect) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("mergeIdMappingTable, isConnect ");
        stringBuilder.append(isConnect);
        stringBuilder.append(" dbrDevice  ");
        stringBuilder.append(device.toString());
        AppUtils.logDebug("DBR_NeighborBase", stringBuilder.toString());
        String onetId = device.getOnetId();
        int protocol = device.getProtocol();
        String deviceId = device.getDeviceIdBond(protocol);
        if (isConnect) {
            ConcurrentHashMap<Integer, String> concurrentHashMap = this.idMappingTable.get(onetId);
            if (concurrentHashMap == null) {
                concurrentHashMap = new ConcurrentHashMap();
            }
            concurrentHashMap.put(protocol, deviceId);
            // Putting back is needed when the inner map was just created. For an existing one it
            // replaces the entry with the same map. Example: onet id n1 connecting on protocol 2
            // with device id d gives n1 -> {2 -> d}.
            this.idMappingTable.put(onetId, concurrentHashMap);
        } else {
            // reverseMap must still hold deviceId here; if it is missing, nothing is removed, so
            // run this before mergeReverseMap
            // removes the entry.
            String mappedOnetId = this.reverseMap.get(deviceId);
            ConcurrentHashMap<Integer, String> concurrentHashMap = mappedOnetId == null ? null : this.idMappingTable.get(mappedOnetId);
            if (concurrentHashMap == null) {
                return;
            }
            // The two-argument remove deletes only if the protocol still maps to this exact device
            // id, so a newer id on the same protocol survives.
            concurrentHashMap.remove((Object)protocol, (Object)deviceId);
            if (concurrentHashMap.isEmpty()) {
                // Dropping the empty inner map removes the onet id from getReachableDevices.
                this.idMappingTable.remove(mappedOnetId);
            }
        }
    }

    /**
     * Merges a link event into the neighbor's link-type bit set and reports it through the
     * callback. The flag is true only when an existing neighbor remains after the merge with
     * updated type and cost. It is false for a new neighbor, for an ignored disconnect and for a
     * removal.
     */
    public void mergeNeighborTable(DbrDevice device, boolean isConnect, DbrProtocolManager.MergeCallback callback) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("mergeNeighborTable, isConnet ");
        stringBuilder.append(isConnect);
        stringBuilder.append("  dbrDevice ");
        stringBuilder.append(device.toString());
        AppUtils.logDebug("DBR_NeighborBase", stringBuilder.toString());
        // All link type and cost changes below are made on this new DbrDevice, and it is the
        // object the callback receives.
        DbrDevice dbrDevice = new DbrDevice(device);
        int protocol = dbrDevice.getProtocol();
        int linkType = dbrDevice.getLinkType();
        String deviceName = dbrDevice.getDeviceName();
        String deviceId = dbrDevice.getDeviceIdBond(protocol);
        NeighborProperty neighborProperty = this.neighborTable.get(deviceId);
        if (isConnect) {
            if (neighborProperty == null) {
                AppUtils.logDebug("DBR_NeighborBase", "mergeNeighborTable, oldProperty is null , directly add neighborProperty");
                this.neighborTable.put(deviceId, new NeighborProperty(linkType, deviceName, protocol));
                callback.onMerged(false, dbrDevice);
            } else {
                stringBuilder = new StringBuilder();
                stringBuilder.append("mergeNeighborTable, oldProperty is existed, oldProperty=");
                stringBuilder.append(neighborProperty.toString());
                AppUtils.logDebug("DBR_NeighborBase", stringBuilder.toString());
                // A connected link adds its link type bits to the existing neighbor
                int mergedLinkType = neighborProperty.linkType | linkType;
                // Example: stored type 1 and incoming 4 give 5. The stored property changes in
                // place, and the device gets the merged type with the cost CommonUtils derives
                // from it.
                neighborProperty.linkType = mergedLinkType;
                dbrDevice.setLinkType(mergedLinkType);
                dbrDevice.setLinkCost(CommonUtils.getLinkCost(mergedLinkType));
                stringBuilder = new StringBuilder();
                stringBuilder.append("mergeNeighborTable, after merging neighborInfo, oldProperty=");
                stringBuilder.append(neighborProperty.toString());
                stringBuilder.append(" and  new dbrDevice=");
                stringBuilder.append(dbrDevice.toString());
                AppUtils.logDebug("DBR_NeighborBase", stringBuilder.toString());
                callback.onMerged(true, dbrDevice);
            }
        } else if (neighborProperty == null) {
            AppUtils.logDebug("DBR_NeighborBase", "mergeNeighborInfo but oldProperty is null , ignore");
            // A disconnect for an unknown device leaves every table unchanged.
            callback.onMerged(false, dbrDevice);
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append("mergeNeighborTable, oldProperty is existed, oldProperty=");
            stringBuilder.append(neighborProperty.toString());
            AppUtils.logDebug("DBR_NeighborBase", stringBuilder.toString());
            // A disconnected link clears its link type bits; no bits left removes the neighbor
            int mergedLinkType = ~linkType & neighborProperty.linkType;
            // Example: stored 5 with 4 disconnecting leaves 1, so the neighbor stays. Stored 4
            // with 4 disconnecting leaves 0, so the entry is removed.
            if (mergedLinkType == 0) {
                stringBuilder = new StringBuilder();
                stringBuilder.append("mergeNeighborTable, mergedLinkType=");
                stringBuilder.append(mergedLinkType);
                stringBuilder.append(", directly remove neighborProperty");
                AppUtils.logError("DBR_NeighborBase", stringBuilder.toString());
                this.neighborTable.remove(deviceId);
                callback.onMerged(false, dbrDevice);
            } else {
                neighborProperty.linkType = mergedLinkType;
                dbrDevice.setLinkType(mergedLinkType);
                dbrDevice.setLinkCost(CommonUtils.getLinkCost(mergedLinkType));
                stringBuilder = new StringBuilder();
                stringBuilder.append("mergeNeighborTable, after merging neighborInfo, oldProperty= ");
                stringBuilder.append(neighborProperty.toString());
                stringBuilder.append(" new dbrDevice : ");
                stringBuilder.append(dbrDevice.toString());
                AppUtils.logDebug("DBR_NeighborBase", stringBuilder.toString());
                callback.onMerged(true, dbrDevice);
            }
        }
    }

    public synchronized void mergeReverseMap(DbrDevice device, boolean isConnect) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("mergeReverseMap isConnect ");
        stringBuilder.append(isConnect);
        AppUtils.logDebug("DBR_NeighborBase", stringBuilder.toString());
        String onetId = device.getOnetId();
        String deviceId = device.getDeviceIdBond(device.getProtocol());
        if (isConnect) {
            // A reconnect under a different onet id overwrites the earlier mapping for this device
            // id.
            this.reverseMap.put(deviceId, onetId);
        } else {
            this.reverseMap.remove(deviceId);
        }
    }
}
