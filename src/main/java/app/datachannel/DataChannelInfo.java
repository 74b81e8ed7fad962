/*
 * Identifies a peer channel by dvd, protocol type and connection type, and also carries display
 * data (device name and type). equals and hashCode use only the three identifying fields, so infos
 * that differ only in device details count as the same channel. The protocol type also selects the
 * implementation in DataChannelManager.callChannel.
 */
package app.datachannel;

import android.os.Bundle;

import java.util.Objects;

public final class DataChannelInfo {

    public String dvd;

    /**
     * Boxed and used as the key into DataChannelManager.channels; a value with no registered
     * channel makes callChannel return false.
     */
    public int protocolType;

    public int connectionType;

    public String deviceName;

    public int deviceType;

    /**
     * The device name starts empty and the device type starts at -1 until a caller assigns them;
     * dvd stays null.
     */
    public DataChannelInfo() {
        this.deviceName = "";
        this.deviceType = -1;
        new Bundle();
    }

    public boolean equals(Object o) {
        boolean ret;
        if (this == o) {
            ret = true;
        } else {
            if (o != null && DataChannelInfo.class == o.getClass()) {
                DataChannelInfo info = (DataChannelInfo) o;
                if (this.protocolType != info.protocolType) {
                    ret = false;
                } else if (this.connectionType != info.connectionType) {
                    ret = false;
                } else {
                    // Objects.equals makes two infos with a null dvd compare equal instead of
                    // throwing.
                    ret = Objects.equals(this.dvd, info.dvd);
                }
            } else {
                ret = false;
            }
        }

        return ret;
    }

    public String toString() {
        String sb2 = "DataChannelInfo{mDvd='" + this.dvd + '\'' + ", mProtocolType=" + this.protocolType + ", mConnectionType=" + this.connectionType + ", mDeviceName='" + this.deviceName + '\'' + ", mDeviceType=" + this.deviceType + '}';
        return sb2;
    }

    /**
     * Copies all five public fields one by one; a null argument throws NullPointerException at the
     * first read.
     */
    public DataChannelInfo(DataChannelInfo dataChannelInfo) {
        this.deviceName = "";
        this.deviceType = -1;
        new Bundle();
        this.dvd = dataChannelInfo.dvd;
        this.protocolType = dataChannelInfo.protocolType;
        this.connectionType = dataChannelInfo.connectionType;
        this.deviceName = dataChannelInfo.deviceName;
        this.deviceType = dataChannelInfo.deviceType;
    }

    /**
     * Hashes the same three fields that equals compares, so equal infos always land in the same
     * hash bucket.
     */
    public int hashCode() {
        return Objects.hash(this.dvd,Integer.valueOf(this.protocolType),Integer.valueOf(this.connectionType));
    }

}
