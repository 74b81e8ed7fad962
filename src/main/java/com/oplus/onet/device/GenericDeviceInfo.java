/*
 * Parcelable device record made from an ONetDevice and carried across binder. The ONetDevice
 * constructor fills in the dvd, tag, connection, device and scan types and the name, and replaces
 * a missing tag or name with an artificial one. Pair state stays 0, and nickname, extra data and
 * alias stay null, unless the record comes from a parcel. writeToParcel and the Parcel constructor
 * share one field order, and the setters let a holder change most fields afterwards.
 */
package com.oplus.onet.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Device info of a device that no scan found: one an app creates (createDefaultDevice), built from
 * the app's ONetDevice. GenericDeviceWrapper reads it for ONetInternalDevice.
 */
public class GenericDeviceInfo implements Parcelable {
    private byte[] mDvd;
    private String mTag;
    private int mConnectionType;
    private int mPairState;
    private int mDeviceType;
    private String mName;
    private int mScanType;
    private byte[] mNickName;
    private byte[] mExtraData;
    private byte[] mAlias;

    /**
     * A device without a tag gets an artificial one made from its uuid, and a device without a name
     * gets the artificial name of that tag.
     */
    public GenericDeviceInfo(ONetDevice device) {
        // The array returned by device.getDvd() is stored without copying.
        mDvd = device.getDvd();
        mTag = device.getTag() != null ? device.getTag() : ONetDevice.ARTIFICIAL_TAG_PREFIX + device.getUuid();
        mConnectionType = device.getConnectType();
        mDeviceType = device.getDeviceType();
        mScanType = device.getScanType();
        // The name fallback uses mTag as set two lines above, so a device with neither a tag nor a
        // name gets a name derived from its artificial tag.
        mName = device.getPeerDeviceName() != null ? device.getPeerDeviceName() : getArtificialName(mTag);
    }

    protected GenericDeviceInfo(Parcel in) {
        // createByteArray returns null where writeByteArray wrote a null array, so the optional
        // arrays come through a round trip as null.
        mDvd = in.createByteArray();
        mTag = in.readString();
        mConnectionType = in.readInt();
        mPairState = in.readInt();
        mDeviceType = in.readInt();
        mName = in.readString();
        mScanType = in.readInt();
        mNickName = in.createByteArray();
        mExtraData = in.createByteArray();
        mAlias = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(mDvd);
        dest.writeString(mTag);
        dest.writeInt(mConnectionType);
        dest.writeInt(mPairState);
        dest.writeInt(mDeviceType);
        dest.writeString(mName);
        dest.writeInt(mScanType);
        dest.writeByteArray(mNickName);
        dest.writeByteArray(mExtraData);
        dest.writeByteArray(mAlias);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GenericDeviceInfo> CREATOR = new Creator<GenericDeviceInfo>() {
        @Override
        public GenericDeviceInfo createFromParcel(Parcel in) {
            return new GenericDeviceInfo(in);
        }

        @Override
        public GenericDeviceInfo[] newArray(int size) {
            return new GenericDeviceInfo[size];
        }
    };

    /**
     * The name an artificial device gets when the app gave none: "ONet-" and the last four characters
     * of its pure tag.
     */
    public static String getArtificialName(String tag) {
        String pureTag = ONetDevice.getPureTag(tag);
        // A null pure tag yields the bare prefix "ONet-".
        if (pureTag == null) {
            return "ONet-";
        }
        // Math.max keeps short tags whole: a pure tag "abcdef" gives "ONet-cdef", while "ab" gives
        // "ONet-ab".
        return "ONet-" + pureTag.substring(Math.max(0, pureTag.length() - 4));
    }

    public byte[] getDvd() {
        return mDvd;
    }

    public void setDeviceId(byte[] deviceId) {
        mDvd = deviceId;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public int getConnectionType() {
        return mConnectionType;
    }

    public void setConnectionType(int connectionType) {
        mConnectionType = connectionType;
    }

    public int getPairState() {
        return mPairState;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getScanType() {
        return mScanType;
    }

    public void setScanType(int scanType) {
        mScanType = scanType;
    }

    public byte[] getNickName() {
        return mNickName;
    }

    public byte[] getExtraData() {
        return mExtraData;
    }

    public byte[] getAlias() {
        return mAlias;
    }

    @Override
    public String toString() {
        // Prints the tag through getPureTag and leaves out the dvd, nickname, extra data and
        // alias.
        return "GenericDeviceInfo{mTag='" + ONetDevice.getPureTag(mTag) + "', mName='" + mName
                + "', mConnectionType=" + mConnectionType + ", mDeviceType=" + mDeviceType + ", mScanType=" + mScanType + '}';
    }
}
