package com.oplus.onet.link;

/**
 * Holds address and name strings for a peer. Every field starts null, and toString prints "null"
 * for any field not set.
 */
public final class NetworkInfo2 {
    public String ssid;
    public String p2pIpAddress;
    public String apIpAddress;
    public String p2pMcAddress;
    public String bleMcAddress;
    public String btMcAddress;
    public String remotePeerName;

    public NetworkInfo2() {
    }

    /**
     * The peer's address on a connection type: the P2P IP for 2, the BT MAC for 1 and 32, the BLE
     * MAC for 4 and the AP IP for 16; null for any other type.
     */
    public String getAddress(int connectionType) {
        switch (connectionType) {
            case 2:
                return p2pIpAddress;
            case 1:
            case 32:
                return btMcAddress;
            case 4:
                return bleMcAddress;
            case 16:
                return apIpAddress;
            default:
                return null;
        }
    }

    public String toString() {
        return "NetworkInfo{mSsd='" + this.ssid + "', mApIpAddress='" + this.apIpAddress + "', mP2pIpAddress='" + this.p2pIpAddress + "', mP2pMcAddress='" + this.p2pMcAddress + "', mBleMcAddress='" + this.bleMcAddress + "', mBtMcAddress='" + this.btMcAddress + "', mRemotePeerName='" + this.remotePeerName + "'}";
    }
}
