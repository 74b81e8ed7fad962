/*
 * Holds the far end of a link as a Parcelable: IP and MAC addresses for several transports, the
 * device name, the SSID, and numbers for the transport, link state and link type. Each field is
 * set on its own and may stay null or 0. The class does not check that the filled-in addresses
 * agree with the transport type.
 */
package com.oplus.onet.link;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The far end of a device's link: its addresses, name and link state, as LinkInfo.toPeer fills it.
 */
public class ONetPeer implements Parcelable {
    /**
     * Plain strings with no format check; any of them may be null, and readString and writeString
     * carry null through the parcel unchanged.
     */
    private String mP2pIpAddress;
    private String mApIpAddress;
    private String mP2pMacAddress;
    private String mBleMacAddress;
    private String mBtMacAddress;
    private String mDeviceName;
    /**
     * Stored as given, with no range check.
     */
    private int mTransportType;
    private int mLinkState;
    private int mLinkType;
    private String mSsid;

    public ONetPeer() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: six strings, three ints, then the SSID.
     * Changing one side alone shifts every later value.
     */
    protected ONetPeer(Parcel in) {
        mP2pIpAddress = in.readString();
        mApIpAddress = in.readString();
        mP2pMacAddress = in.readString();
        mBleMacAddress = in.readString();
        mBtMacAddress = in.readString();
        mDeviceName = in.readString();
        mTransportType = in.readInt();
        mLinkState = in.readInt();
        mLinkType = in.readInt();
        mSsid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mP2pIpAddress);
        dest.writeString(mApIpAddress);
        dest.writeString(mP2pMacAddress);
        dest.writeString(mBleMacAddress);
        dest.writeString(mBtMacAddress);
        dest.writeString(mDeviceName);
        dest.writeInt(mTransportType);
        dest.writeInt(mLinkState);
        dest.writeInt(mLinkType);
        dest.writeString(mSsid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ONetPeer> CREATOR = new Creator<ONetPeer>() {
        @Override
        public ONetPeer createFromParcel(Parcel in) {
            return new ONetPeer(in);
        }

        @Override
        public ONetPeer[] newArray(int size) {
            return new ONetPeer[size];
        }
    };

    public String getP2pIpAddress() {
        return mP2pIpAddress;
    }

    public void setP2pIpAddress(String p2pIpAddress) {
        mP2pIpAddress = p2pIpAddress;
    }

    public String getApIpAddress() {
        return mApIpAddress;
    }

    public void setApIpAddress(String apIpAddress) {
        mApIpAddress = apIpAddress;
    }

    public String getP2pMacAddress() {
        return mP2pMacAddress;
    }

    public void setP2pMacAddress(String p2pMacAddress) {
        mP2pMacAddress = p2pMacAddress;
    }

    public String getBleMacAddress() {
        return mBleMacAddress;
    }

    public void setBleMacAddress(String bleMacAddress) {
        mBleMacAddress = bleMacAddress;
    }

    public String getBtMacAddress() {
        return mBtMacAddress;
    }

    public void setBtMacAddress(String btMacAddress) {
        mBtMacAddress = btMacAddress;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public int getTransportType() {
        return mTransportType;
    }

    public void setTransportType(int transportType) {
        mTransportType = transportType;
    }

    public int getLinkState() {
        return mLinkState;
    }

    public void setLinkState(int linkState) {
        mLinkState = linkState;
    }

    public int getLinkType() {
        return mLinkType;
    }

    public void setLinkType(int linkType) {
        mLinkType = linkType;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    /**
     * Addresses are left out of the text.
     */
    @Override
    public String toString() {
        // The SSID is left out as well; only the name, transport type, link state and link type
        // appear.
        return "ONetPeer{mDeviceName='" + mDeviceName + "', mTransportType=" + mTransportType + ", mLinkState="
                + mLinkState + ", mLinkType=" + mLinkType + '}';
    }
}
