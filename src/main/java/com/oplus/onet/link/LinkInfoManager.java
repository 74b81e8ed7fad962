/*
 * Tracks every known link per peer in a concurrent map from the hex string of the device id to a
 * list of LinkInfo. The byte-array entry points reject a null or empty array, hex-encode with
 * HexUtils2 and delegate to the string versions. Lookups go through getLinkInfoList, which creates
 * an empty list for an unknown id, so even queries leave an entry behind. Adds merge by
 * connectionType, and the connected queries count linkState 2 as connected.
 */
package com.oplus.onet.link;

import android.text.TextUtils;

import app.codec.HexUtils2;
import app.debug.AppUtils;
import app.debug.DebugFormatter;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LinkInfoManager {
    /**
     * Copy-on-write lists let readers iterate while other threads add, without locking.
     */
    public final ConcurrentHashMap<String, CopyOnWriteArrayList<LinkInfo>> linkInfoMap = new ConcurrentHashMap<>();

    public LinkInfoManager() {
    }

    /**
     * Returns null, not an empty map, when no link lists the client. For example, a device with
     * links of types 1 and 2 where only the type-2 link has client 7 yields a map holding just
     * that type-2 link. The result holds new lists that share the same LinkInfo objects.
     */
    public final ConcurrentHashMap<String, CopyOnWriteArrayList<LinkInfo>> getLinkInfoMapForClientId(int clientId) {
        ConcurrentHashMap<String, CopyOnWriteArrayList<LinkInfo>> devicesWithClientId = null;
        Iterator entryIterator = linkInfoMap.entrySet().iterator();
        AppUtils.logDebug("LinkInfoManager", "getLinkInfoMapForClientId size " + linkInfoMap.entrySet().size());
        while (entryIterator.hasNext()) {
            Map.Entry<String, CopyOnWriteArrayList<LinkInfo>> entry = (Map.Entry) entryIterator.next();
            String deviceId = entry.getKey();
            CopyOnWriteArrayList<LinkInfo> linksForDevice = null;
            Iterator<LinkInfo> linksIterator = entry.getValue().iterator();
            while (linksIterator.hasNext()) {
                LinkInfo link = linksIterator.next();
                AppUtils.logDebug("LinkInfoManager", "getLinkInfoMapForClientId LinkInfo " + link.toString() + " ;deviceIdStr " + DebugFormatter.formatString(deviceId));
                if (link.hasClient(clientId)) {
                    linksForDevice = linksForDevice == null ? new CopyOnWriteArrayList<>() : linksForDevice;
                    linksForDevice.add(link);
                }
            }
            if (linksForDevice != null && !linksForDevice.isEmpty()) {
                devicesWithClientId = devicesWithClientId == null ? new ConcurrentHashMap<>() : devicesWithClientId;
                devicesWithClientId.put(deviceId, linksForDevice);
            }
        }
        return devicesWithClientId;
    }

    public final LinkInfo findLinkInfoByBytes(byte[] deviceId, int connectionType) {
        if (deviceId == null || deviceId.length == 0) {
            AppUtils.logInfo("LinkInfoManager", "find: dvd is empty");
            return null;
        }
        return findLinkInfo(HexUtils2.bytesToHex(deviceId), connectionType);
    }

    /**
     * Returns the first link of the given type, or null. Lists filled through addOrMergeLinkInfo
     * hold at most one link per type. An unknown id gains an empty list through getLinkInfoList
     * and then returns null.
     */
    public final LinkInfo findLinkInfo(String deviceId, int connectionType) {
        LinkInfo matchingLink = null;
        if (TextUtils.isEmpty(deviceId)) {
            AppUtils.logInfo("LinkInfoManager", "find: deviceId is empty");
            return null;
        }
        AppUtils.logDebug("LinkInfoManager", "QrCode strDeviceId " + DebugFormatter.formatString(deviceId));
        CopyOnWriteArrayList<LinkInfo> linksForDevice = getLinkInfoList(deviceId);
        if (linksForDevice.isEmpty()) {
            AppUtils.logDebug("LinkInfoManager", "Device doesn't have any link");
            return null;
        }
        Iterator<LinkInfo> linkIterator = linksForDevice.iterator();
        while (true) {
            if (linkIterator.hasNext()) {
                LinkInfo link = linkIterator.next();
                if (link.connectionType == connectionType) {
                    matchingLink = link;
                    AppUtils.logDebug("LinkInfoManager", "findLinkInfo connectionType=" + connectionType + ",item=" + matchingLink);
                    break;
                }
            } else {
                break;
            }
        }
        AppUtils.logInfo("LinkInfoManager", "findLinkInfo: linkInfo=" + matchingLink);
        return matchingLink;
    }

    public final CopyOnWriteArrayList<LinkInfo> getLinkInfoListByBytes(byte[] deviceId) {
        if (deviceId == null || deviceId.length == 0) {
            AppUtils.logInfo("LinkInfoManager", "getLinkInfoList: dvd is empty");
            return null;
        }
        return getLinkInfoList(HexUtils2.bytesToHex(deviceId));
    }

    /**
     * The plain get covers the usual case, and computeIfAbsent makes concurrent first callers
     * share one list. ConcurrentHashMap rejects a null key, so callers pass an id they have
     * already checked.
     */
    public final CopyOnWriteArrayList<LinkInfo> getLinkInfoList(String deviceId) {
        logging.ErrorLogger.appendAndLog(deviceId, new StringBuilder("find dvd is LinkinfoMap : "), "LinkInfoManager");
        CopyOnWriteArrayList<LinkInfo> linksForDevice = linkInfoMap.get(deviceId);
        if (linksForDevice == null) {
            linksForDevice = linkInfoMap.computeIfAbsent(deviceId, key -> new CopyOnWriteArrayList<>());
        }
        return linksForDevice;
    }

    /**
     * Returns the link now stored, which may be an older instance than newLink, or null for an
     * empty id.
     */
    public final LinkInfo addLinkInfoByBytes(byte[] deviceId, LinkInfo newLink) {
        if (deviceId == null || deviceId.length == 0) {
            AppUtils.logInfo("LinkInfoManager", "add: dvd is empty");
            return null;
        }
        return addLinkInfoByDvd(HexUtils2.bytesToHex(deviceId), newLink);
    }

    public final LinkInfo addLinkInfoByDvd(String deviceId, LinkInfo newLink) {
        if (TextUtils.isEmpty(deviceId)) {
            AppUtils.logInfo("LinkInfoManager", "add: dvd is empty");
            return null;
        }
        AppUtils.logDebug("LinkInfoManager", "dvd add " + DebugFormatter.formatString(deviceId));
        return addOrMergeLinkInfo(getLinkInfoList(deviceId), newLink);
    }

    public final void addLinkInfoList(byte[] deviceId, List<LinkInfo> newLinks) {
        if (deviceId == null || deviceId.length == 0) {
            AppUtils.logInfo("LinkInfoManager", "add: dvd is empty");
            return;
        }
        String deviceIdStr = HexUtils2.bytesToHex(deviceId);
        if (TextUtils.isEmpty(deviceIdStr)) {
            AppUtils.logInfo("LinkInfoManager", "add: dvd is empty");
            return;
        }
        CopyOnWriteArrayList<LinkInfo> linksForDevice = getLinkInfoList(deviceIdStr);
        AppUtils.logDebug("LinkInfoManager", "addLinkInfo=" + newLinks);
        // Each link merges on its own. Two entries of the same type in newLinks end up as one
        // stored link carrying the later entry's state.
        for (LinkInfo newLink : newLinks) {
            addOrMergeLinkInfo(linksForDevice, newLink);
        }
        AppUtils.logDebugList("LinkInfoManager", linksForDevice);
    }

    /**
     * addIfAbsent uses LinkInfo.equals, so the match is by connectionType. On a match only
     * linkState is copied: adding a type-2 link in state 2 over a stored type-2 link in state 1
     * sets state 2 but keeps the stored clients, channel type and addresses. Callers must
     * therefore use the returned object.
     */
    public final LinkInfo addOrMergeLinkInfo(CopyOnWriteArrayList<LinkInfo> linksForDevice, LinkInfo newLink) {
        if (linksForDevice.addIfAbsent(newLink)) {
            AppUtils.logDebug("LinkInfoManager", "ONET_TRACK, addLinkInfo=" + newLink);
            return newLink;
        }
        int position = linksForDevice.indexOf(newLink);
        LinkInfo existingLink = linksForDevice.get(position);
        existingLink.linkState = newLink.linkState;
        AppUtils.logDebug("LinkInfoManager", "updated LinkInfo=" + existingLink);
        return existingLink;
    }

    /**
     * True when any link of the device, of any type, has state 2.
     */
    public final boolean isDeviceOnline(byte[] deviceId) {
        if (deviceId == null || deviceId.length == 0) {
            AppUtils.logInfo("LinkInfoManager", "isDeviceOnline: dvd is empty, not online");
            return false;
        }
        CopyOnWriteArrayList<LinkInfo> linksForDevice = getLinkInfoList(HexUtils2.bytesToHex(deviceId));
        Iterator<LinkInfo> linkIterator = linksForDevice.iterator();
        while (linkIterator.hasNext()) {
            LinkInfo link = linkIterator.next();
            if (link.linkState == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a link of exactly that type in state 2 counts; a missing link gives false.
     */
    public final boolean isLinkConnected(byte[] deviceId, int connectionType) {
        boolean isConnected = false;
        if (deviceId == null || deviceId.length == 0) {
            AppUtils.logInfo("LinkInfoManager", "isLinkConnected: dvd is empty");
            return false;
        }
        LinkInfo linkInfo = findLinkInfoByBytes(deviceId, connectionType);
        if (linkInfo != null && linkInfo.linkState == 2) {
            isConnected = true;
        }
        AppUtils.logInfo("LinkInfoManager", "isLinkConnected=" + isConnected);
        return isConnected;
    }

    /**
     * With no channel types passed, any link matching the type in state 2 qualifies. Otherwise its
     * channelType must equal one of the given values, e.g. channels {0} skip a device whose only
     * matching link has channel 1.
     */
    public final CopyOnWriteArrayList<String> getOnlineDvdListByConnectionType(int connectionType, int... channelTypeArray) {
        AppUtils.logDebug("LinkInfoManager", "getOnlineDvdListByConnectionType connectionType: " + connectionType);
        CopyOnWriteArrayList<String> dvdList = new CopyOnWriteArrayList<>();
        // each device is listed at most once, for its first matching link
        entries:
        for (Map.Entry<String, CopyOnWriteArrayList<LinkInfo>> entry : linkInfoMap.entrySet()) {
            String dvd = entry.getKey();
            Iterator<LinkInfo> linkIterator = entry.getValue().iterator();
            while (linkIterator.hasNext()) {
                LinkInfo item = linkIterator.next();
                if (item.connectionType == connectionType && item.linkState == 2) {
                    if (channelTypeArray.length > 0) {
                        AppUtils.logDebug("LinkInfoManager", "getOnlineDvdListByConnectionType item.getChannelType=" + item.channelType + ", filter channelTypeArray=" + Arrays.toString(channelTypeArray));
                        int length = channelTypeArray.length;
                        int i = 0;
                        while (true) {
                            if (i >= length) {
                                break;
                            } else if (item.channelType == channelTypeArray[i]) {
                                AppUtils.logDebug("LinkInfoManager", "found: " + DebugFormatter.formatString(dvd) + item);
                                dvdList.add(dvd);
                                // The labeled continue leaves both the channel loop and the link
                                // loop at once.
                                continue entries;
                            } else {
                                i++;
                            }
                        }
                    } else {
                        AppUtils.logDebug("LinkInfoManager", "found: " + DebugFormatter.formatString(dvd) + item);
                        dvdList.add(dvd);
                        break;
                    }
                }
            }
        }
        return dvdList;
    }

    /**
     * Builds a mask by probing types 4, 1, 2, 16 and 32 in turn, each through findLinkInfo.
     * Connected links of types 4 and 2 give 6, and no connected link gives 0.
     */
    public final int getConnectedType(byte[] deviceId) {
        int connectedType = 0;
        if (isLinkConnected(deviceId, 4)) {
            connectedType = 0 | 4;
        }
        if (isLinkConnected(deviceId, 1)) {
            connectedType |= 1;
        }
        if (isLinkConnected(deviceId, 2)) {
            connectedType |= 2;
        }
        if (isLinkConnected(deviceId, 16)) {
            connectedType |= 16;
        }
        if (isLinkConnected(deviceId, 32)) {
            connectedType |= 32;
        }
        logging.ErrorLogger.logValue("getConnectedType ", connectedType, "LinkInfoManager");
        return connectedType;
    }
}
