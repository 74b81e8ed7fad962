/*
 * Describes a QR code request as an immutable Parcelable. Every field is final and set once,
 * either by the public constructor or by the Parcel constructor. The read order must match the
 * order writeToParcel writes.
 */
package com.oplus.onet.wrapper;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an app asks a connect QR code for: the protocol ("protocol_type_oaf"), the connect type
 * ("wifip2p", or a number of connect type flags), and the device type and model id it shows.
 */
public class QrCodeRequestOption implements Parcelable {
    private final String mProtocolType;
    private final String mConnectType;
    private final int mDeviceType;
    private final String mModelId;
    /**
     * Held by reference and returned as-is by getExtraData, so a caller that changes the Bundle
     * changes this option's data.
     */
    private final Bundle mExtraData;

    public QrCodeRequestOption(String protocolType, String connectType, int deviceType, String modelId, Bundle extraData) {
        mProtocolType = protocolType;
        mConnectType = connectType;
        mDeviceType = deviceType;
        mModelId = modelId;
        mExtraData = extraData;
    }

    /**
     * Reads in the order writeToParcel writes. A string written as null reads back as null.
     */
    protected QrCodeRequestOption(Parcel in) {
        mProtocolType = in.readString();
        mConnectType = in.readString();
        mDeviceType = in.readInt();
        mModelId = in.readString();
        // Uses this class's loader to unmarshal any custom values inside the Bundle.
        mExtraData = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProtocolType);
        dest.writeString(mConnectType);
        dest.writeInt(mDeviceType);
        dest.writeString(mModelId);
        dest.writeBundle(mExtraData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QrCodeRequestOption> CREATOR = new Creator<QrCodeRequestOption>() {
        @Override
        public QrCodeRequestOption createFromParcel(Parcel in) {
            return new QrCodeRequestOption(in);
        }

        @Override
        public QrCodeRequestOption[] newArray(int size) {
            return new QrCodeRequestOption[size];
        }
    };

    public String getProtocolType() {
        return mProtocolType;
    }

    public String getConnectType() {
        return mConnectType;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public String getModelId() {
        return mModelId;
    }

    public Bundle getExtraData() {
        return mExtraData;
    }

    @Override
    public String toString() {
        return "QrCodeRequestOption{mProtocolType='" + mProtocolType + "', mConnectType='" + mConnectType
                + "', mDeviceType=" + mDeviceType + ", mModelId='" + mModelId + "', mExtraData=" + mExtraData + '}';
    }
}
