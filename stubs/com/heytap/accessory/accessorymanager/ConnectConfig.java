// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.accessorymanager;

import java.util.Arrays;

/**
 * Where to open a logical channel: the peer's address for the transport (1 = P2P IP, 2 = BT MAC, 4 = BLE MAC, 8 = LAN
 * IP), its device id and key alias, and the uid type (2 = insecure BT).
 */
public class ConnectConfig {
    private final String address;
    private final int transportType;
    private final byte[] deviceId;
    private final byte[] kscAlias;
    private final int connectFlags;
    private final int uidType;
    private int deviceType;

    public ConnectConfig(String address, int transportType, byte[] deviceId, byte[] kscAlias, int connectFlags, int uidType) {
        this.address = address;
        this.transportType = transportType;
        this.deviceId = deviceId;
        this.kscAlias = kscAlias;
        this.connectFlags = connectFlags;
        this.uidType = uidType;
    }

    public ConnectConfig(String address, int transportType, byte[] deviceId, byte[] kscAlias) {
        this(address, transportType, deviceId, kscAlias, 0, 0);
    }

    public String getAddress() { return address; }
    public int getTransportType() { return transportType; }
    public byte[] getDeviceId() { return deviceId; }
    public byte[] getKscAlias() { return kscAlias; }
    public int getConnectFlags() { return connectFlags; }
    public int getUidType() { return uidType; }
    public int getDeviceType() { return deviceType; }
    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }

    @Override
    public String toString() {
        return "ConnectConfig{transportType=" + transportType + ", uidType=" + uidType + ", deviceType=" + deviceType
                + ", deviceId=" + Arrays.toString(deviceId) + "}";
    }
}
