/*
 * Holds one link between this device and a peer: its state, mode, connection type, channel type,
 * network addresses and the client ids using it. Equality and hashCode use only connectionType,
 * which lets LinkInfoManager keep at most one entry per type in a device's list through
 * addIfAbsent. The update methods fill the NetworkInfo2 in place from a DeviceInfo or a
 * PeerAccessory. toPeer then copies the result into an ONetPeer.
 */
package com.oplus.onet.link;

import android.text.TextUtils;

import app.debug.AppUtils;

import com.heytap.accessory.bean.DeviceInfo;
import com.heytap.accessory.bean.PeerAccessory;

import java.util.ArrayList;
import java.util.Objects;

final public class LinkInfo {
    /**
     * LinkInfoManager counts state 2 as connected.
     */
    public int linkState;
    public int linkMode;
    /**
     * LinkInfoManager.getConnectedType compares this against 1, 2, 4, 16 and 32 and ORs the
     * matches into a mask. It is also the only field equals compares.
     */
    public int connectionType;
    public int channelType;
    public final NetworkInfo2 networkInfo = new NetworkInfo2();
    /**
     * addClient keeps this list free of duplicates; one link can serve several clients at once.
     */
    public final ArrayList<Integer> associatedClientIds = new ArrayList<>();

    public LinkInfo() {
    }

    /**
     * The connection type fills both the transport type and the link type. Addresses and the peer
     * name come from networkInfo as they stand, including fields never set.
     */
    public final ONetPeer toPeer() {
        ONetPeer peer = new ONetPeer();
        peer.setP2pIpAddress(networkInfo.p2pIpAddress);
        peer.setApIpAddress(networkInfo.apIpAddress);
        peer.setP2pMacAddress(networkInfo.p2pMcAddress);
        peer.setBleMacAddress(networkInfo.bleMcAddress);
        peer.setBtMacAddress(networkInfo.btMcAddress);
        peer.setDeviceName(networkInfo.remotePeerName);
        peer.setTransportType(connectionType);
        peer.setLinkState(linkState);
        peer.setLinkType(connectionType);
        peer.setSsid(networkInfo.ssid);
        return peer;
    }

    /**
     * indexOf boxes the id and compares by equals, so adding 5 twice leaves one entry.
     */
    public final void addClient(int clientId) {
        logging.ErrorLogger.logValue("addClient clientId ", clientId, "LinkInfo");
        if (associatedClientIds.indexOf(clientId) < 0) {
            associatedClientIds.add(clientId);
        }
    }

    public final boolean hasClient(int clientId) {
        if (associatedClientIds.indexOf(clientId) >= 0) {
            return true;
        }
        logging.ErrorLogger.logValue("No data with clientId=", clientId, "LinkInfo");
        return false;
    }

    public final boolean isClientEmpty() {
        AppUtils.logDebug("LinkInfo", "isClientEmpty, Clients=" + associatedClientIds.toString());
        return associatedClientIds.isEmpty();
    }

    /**
     * remove(position) removes by index. Calling remove with the int id directly would also pick
     * the index overload, not the value.
     */
    public final void removeClient(int clientId) {
        logging.ErrorLogger.logValue("removeClient clientId ", clientId, "LinkInfo");
        int position = associatedClientIds.indexOf(clientId);
        if (position < 0) {
            logging.ErrorLogger.logValue("No data with clientId=", clientId, "LinkInfo");
        } else {
            associatedClientIds.remove(position);
        }
    }

    /**
     * Only non-empty values overwrite, so a DeviceInfo missing a field keeps the old address. The
     * insecure BT MAC is applied after the regular one and wins when both are set.
     */
    public final void updateFromDeviceInfo(DeviceInfo dvInfo) {
        if (dvInfo == null) {
            AppUtils.logDebug("LinkInfo", "setAdd: dvInfo==null");
            return;
        }
        String p2pMacAdd = dvInfo.getP2pMac();
        String bleMacAdd = dvInfo.getBleMac();
        String btMacAdd = dvInfo.getBtMac();
        String p2pIpAdd = dvInfo.getP2pIp();
        String lanIpAdd = dvInfo.getLANIp();
        String accessoryBtMacAdd = dvInfo.getBtInsecureMac();
        if (!TextUtils.isEmpty(p2pMacAdd)) {
            networkInfo.p2pMcAddress = p2pMacAdd;
        }
        if (!TextUtils.isEmpty(bleMacAdd)) {
            networkInfo.bleMcAddress = bleMacAdd;
        }
        if (!TextUtils.isEmpty(btMacAdd)) {
            networkInfo.btMcAddress = btMacAdd;
        }
        if (!TextUtils.isEmpty(p2pIpAdd)) {
            networkInfo.p2pIpAddress = p2pIpAdd;
        }
        if (!TextUtils.isEmpty(lanIpAdd)) {
            networkInfo.apIpAddress = lanIpAdd;
        }
        if (!TextUtils.isEmpty(accessoryBtMacAdd)) {
            networkInfo.btMcAddress = accessoryBtMacAdd;
        }
    }

    /**
     * The transport and UUID type map to one connection type, which picks the address field that
     * receives the accessory's address. Types 1 and 32 both write btMcAddress. Any other type
     * updates no address but still sets connectionType and the peer name.
     */
    public final void updateFromAccessory(PeerAccessory peerAccessory) {
        int type = ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType());
        String address = peerAccessory.getAddress();
        if (type == 1) {
            networkInfo.btMcAddress = address;
        } else if (type == 4) {
            networkInfo.bleMcAddress = address;
        } else if (type == 2) {
            networkInfo.p2pIpAddress = address;
        } else if (type == 16) {
            networkInfo.apIpAddress = address;
        } else if (type == 32) {
            networkInfo.btMcAddress = address;
        }
        connectionType = type;
        String peerName = peerAccessory.getName();
        networkInfo.remotePeerName = peerName;
    }

    @Override
    public final String toString() {
        return "LinkInfo{" +
                "mLinkState=" + linkState +
                ", mLinkMode=" + linkMode +
                ", mStartTime=" + 0L +
                ", mConnectionType=" + connectionType +
                ", mChannelType=" + channelType +
                ", mNetworkInfo=" + networkInfo +
                '\'' +
                ", mAssociatedClientIds=" + associatedClientIds +
                '}';
    }

    @Override
    public final int hashCode() {
        return Objects.hash(connectionType);
    }

    /**
     * Two links with different states or addresses are equal when their connectionType matches,
     * which makes LinkInfoManager merge them rather than append.
     */
    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LinkInfo)) {
            return false;
        }
        LinkInfo linkInfo = (LinkInfo) obj;
        return connectionType == linkInfo.connectionType;
    }
}
