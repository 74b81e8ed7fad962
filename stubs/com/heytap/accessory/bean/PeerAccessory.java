// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

/** A connected accessory: the far device of a logical channel opened through AccessoryManager.connect. */
public class PeerAccessory {
    private final long id;
    private final String address;
    private final int transportType;
    private final int uuidType;
    private final DeviceInfo device;
    private int status;

    public PeerAccessory(long id, String address, int transportType, int uuidType, DeviceInfo device) {
        this.id = id;
        this.address = address;
        this.transportType = transportType;
        this.uuidType = uuidType;
        this.device = device;
        this.status = 1;
    }

    public long getId() { return id; }
    public String getAddress() { return address; }
    public int getTransportType() { return transportType; }
    public int getUUIDType() { return uuidType; }
    public byte[] getDeviceId() { return device.getDeviceId(); }
    public String getName() { return device.getName(); }
    public int getDeviceType() { return device.getMajor(); }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getApduSize() { return 65536; }
    public int getEncryptionPaddingLength() { return 0; }
    public String getVendorId() { return device.getModelId() == null ? null : new java.math.BigInteger(1, device.getModelId()).toString(16); }
    public int getVersion() { return 1; }

    @Override
    public String toString() {
        return "PeerAccessory{id=" + id + ", transportType=" + transportType + ", name=" + device.getName() + "}";
    }
}
