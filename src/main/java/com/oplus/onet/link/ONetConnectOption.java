/*
 * Describes a connection request as a Parcelable holding a connection type, a channel type, a
 * skip-pair flag and extra data, and translates between the two numbering schemes described below.
 * convertToTransportType and convertToConnectionType do the mapping, and isSameConnectionType
 * checks this option against a transport the framework reports.
 */
package com.oplus.onet.link;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * How an app asks to connect. Connection types are ONet's bits: 1 BT, 2 Wi-Fi P2P, 4 BLE, 16 AP
 * (LAN), 32 insecure BT. The accessory framework numbers its transports differently (1 P2P, 2 BT,
 * 4 BLE, 8 LAN, with uuid type 2 marking the insecure BT channel).
 */
public class ONetConnectOption implements Parcelable {
    private int mConnectionType;
    private int mChannelType;
    private boolean mSkipDirectPair;
    /**
     * Starts as an empty bundle, but setExtraData, or unparcelling a null bundle, can leave it
     * null.
     */
    private Bundle mExtraData = new Bundle();

    public ONetConnectOption() {
    }

    public ONetConnectOption(int connectionType) {
        mConnectionType = connectionType;
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected ONetConnectOption(Parcel in) {
        mConnectionType = in.readInt();
        mChannelType = in.readInt();
        mSkipDirectPair = in.readBoolean();
        mExtraData = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mConnectionType);
        dest.writeInt(mChannelType);
        dest.writeBoolean(mSkipDirectPair);
        dest.writeBundle(mExtraData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ONetConnectOption> CREATOR = new Creator<ONetConnectOption>() {
        @Override
        public ONetConnectOption createFromParcel(Parcel in) {
            return new ONetConnectOption(in);
        }

        @Override
        public ONetConnectOption[] newArray(int size) {
            return new ONetConnectOption[size];
        }
    };

    /**
     * ONet connection type to the framework's transport type; 0 for an unknown type.
     */
    public static int convertToTransportType(int connectionType) {
        // Both 1 and 32 map to transport 2, so the insecure distinction is lost here; converting
        // back gives 32 again only with uuid type 2.
        switch (connectionType) {
            case 1:
            case 32:
                return 2;
            case 2:
                return 1;
            case 4:
                return 4;
            case 16:
                return 8;
            default:
                return 0;
        }
    }

    /**
     * The framework's transport (and uuid) type to the ONet connection type; 0 for an unknown one.
     */
    public static int convertToConnectionType(int transportType, int uuidType) {
        switch (transportType) {
            case 1:
                return 2;
            case 2:
                // Example: transport 2 with uuid type 2 gives 32, and with any other uuid type
                // gives 1.
                return uuidType == 2 ? 32 : 1;
            case 4:
                return 4;
            case 8:
                return 16;
            default:
                return 0;
        }
    }

    public boolean isSameConnectionType(int transportType, int uuidType) {
        // An unknown transport converts to 0, so it matches an option whose connection type was
        // never set and is still 0.
        return mConnectionType == convertToConnectionType(transportType, uuidType);
    }

    public int getConnectionType() {
        return mConnectionType;
    }

    public void setConnectionType(int connectionType) {
        mConnectionType = connectionType;
    }

    public int getChannelType() {
        return mChannelType;
    }

    public void setChannelType(int channelType) {
        mChannelType = channelType;
    }

    /**
     * There is no setter; only the Parcel constructor can set this flag, and otherwise it stays
     * false.
     */
    public boolean isSkipDirectPair() {
        return mSkipDirectPair;
    }

    public Bundle getExtraData() {
        return mExtraData;
    }

    public void setExtraData(Bundle extraData) {
        mExtraData = extraData;
    }

    @Override
    public String toString() {
        return "ONetConnectOption{mConnectionType=" + mConnectionType + ", mChannelType=" + mChannelType
                + ", mSkipDirectPair=" + mSkipDirectPair + ", mExtraData=" + mExtraData + '}';
    }
}
