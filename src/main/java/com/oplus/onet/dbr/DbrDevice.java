/*
 * Holds one peer as seen over a link: onetId, name, link type and cost, protocol and MPR mode,
 * plus a map from protocol number to the device id bound on that protocol. Identity rests on
 * onetId alone. The @SerializedName keys fix the Gson field names regardless of the Java names.
 */
package com.oplus.onet.dbr;

import com.google.gson.annotations.SerializedName;
import app.debug.DebugFormatter;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class DbrDevice {
    @SerializedName("mDeviceName")
    private String deviceName;
    @SerializedName("mOnetId")
    private String onetId;
    @SerializedName("mLinkType")
    private int linkType;
    @SerializedName("mLinkCost")
    private int linkCost;
    @SerializedName("mProtocol")
    private int protocol;
    @SerializedName("mMprMode")
    private int mprMode;
    /**
     * Keyed by protocol number; getDeviceIdBond returns null for a protocol with no bond. It is a
     * concurrent map, so puts and gets from different threads need no extra lock.
     */
    @SerializedName("mDeviceIdBondMap")
    private ConcurrentHashMap<Integer, String> deviceIdBondMap;

    /**
     * Input for the first constructor; any field left unset keeps its default, for example
     * linkCost 65535 and mprMode -1.
     */
    public static final class DbrDeviceParams {
        public String onetId;
        public String deviceName;
        public int mprMode = -1;
        public int linkType = 0;
        public int linkCost = 65535;
        public int protocol = 0;
    }

    public DbrDevice(DbrDeviceParams dbrDeviceParams) {
        this.deviceIdBondMap = new ConcurrentHashMap();
        this.onetId = dbrDeviceParams.onetId;
        this.deviceName = dbrDeviceParams.deviceName;
        this.linkType = dbrDeviceParams.linkType;
        this.linkCost = dbrDeviceParams.linkCost;
        this.protocol = dbrDeviceParams.protocol;
        this.mprMode = dbrDeviceParams.mprMode;
    }

    /**
     * equals and hashCode look only at onetId, so two records of one device that differ in link
     * cost or type are equal and collapse to one entry in a set.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return this.onetId.equals(((DbrDevice) obj).onetId);
    }

    /**
     * Leaves out the bond map and passes onetId through DebugFormatter.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DbrDevice{mMprMode=");
        sb.append(this.mprMode);
        sb.append(", mOnetId='");
        sb.append(DebugFormatter.formatString(this.onetId));
        sb.append(", mDeviceName='");
        sb.append(this.deviceName);
        sb.append(", mLinkType=");
        sb.append(this.linkType);
        sb.append(", mLinkCost=");
        sb.append(this.linkCost);
        sb.append(", mProtocol=");
        sb.append(this.protocol);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Copies the scalar fields but takes the source's bond map by reference. The copy and the
     * source therefore share one map, so a putDeviceIdBond on either is seen by both.
     */
    public DbrDevice(DbrDevice incomeDev) {
        this.deviceIdBondMap = new ConcurrentHashMap();
        this.deviceIdBondMap = incomeDev.deviceIdBondMap;
        this.mprMode = incomeDev.mprMode;
        this.onetId = incomeDev.onetId;
        this.deviceName = incomeDev.deviceName;
        this.linkType = incomeDev.linkType;
        this.linkCost = incomeDev.linkCost;
        this.protocol = incomeDev.protocol;
    }

    public final String getDeviceName() {
        return this.deviceName;
    }

    public final int getLinkCost() {
        return this.linkCost;
    }

    public final int getLinkType() {
        return this.linkType;
    }

    public final int getMprMode() {
        return this.mprMode;
    }

    public final String getOnetId() {
        return this.onetId;
    }

    public final int getProtocol() {
        return this.protocol;
    }

    public final String getDeviceIdBond(int protocol) {
        return this.deviceIdBondMap.get(protocol);
    }

    public final void setLinkCost(int linkCost) {
        this.linkCost = linkCost;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.onetId);
    }

    public final void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public final void putDeviceIdBond(int protocol, String deviceId) {
        this.deviceIdBondMap.put(protocol, deviceId);
    }
}
