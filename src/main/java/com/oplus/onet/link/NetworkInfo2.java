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

    public String toString() {
        return "NetworkInfo{mSsd='" + this.ssid + "', mApIpAddress='" + this.apIpAddress + "', mP2pIpAddress='" + this.p2pIpAddress + "', mP2pMcAddress='" + this.p2pMcAddress + "', mBleMcAddress='" + this.bleMcAddress + "', mBtMcAddress='" + this.btMcAddress + "', mRemotePeerName='" + this.remotePeerName + "'}";
    }
}
