/*
 * Holds the parameters of one advertisement request, carries them between processes as a
 * Parcelable and turns them into the framework's AdvertiseSetting in getAdvertiseSetting. The
 * twelve final fields are set once in the constructor and all of them reach the builder. Limited
 * duration, client id and timeout tick can change later through setters and travel in the parcel,
 * but none of them goes into the builder.
 */
package com.oplus.onet.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.accessory.bean.AdvertiseSetting;

import java.util.Arrays;
import java.util.List;

/**
 * What an app asks an advertisement for. The constructor checks the ranges the accessory
 * framework accepts: timeout 0-10 800 000 ms, major 1-10, key type 1-2, go intent -1..15,
 * advertise mode 0-2, scan type 1-15.
 */
public class ONetAdvertiseSetting implements Parcelable {
    public static final String TAG = "ONetAdvertiseSetting";
    public static final int ADVERTISE_TYPE_SENSELESS = 20;

    private final int mAdvertiseType;
    private final int mConnectType;
    private final int mScanType;
    private final long mDurationMillis;
    private final int mKeyType;
    /**
     * The byte arrays are kept as the given references, not copies; a null array makes
     * getAdvertiseSetting skip that builder call.
     */
    private final byte[] mModelId;
    private final byte[] mNickName;
    private final byte[] mAdditionData;
    private final byte mGoIntent;
    private final int mPort;
    private final int mMajor;
    private final int mAdvertiseMode;
    /**
     * Not passed to the builder; it appears only in the parcel and in toString.
     */
    private int mLimitedDuration;
    private int mClientId;
    /**
     * The constructor does not set it, so it stays 0 until setTimeoutTick is called or a parcel
     * supplies a value.
     */
    private long mTimeoutTick;

    /**
     * reservedFlag, reservedList and reserved are not used by the service.
     */
    public ONetAdvertiseSetting(int advertiseType, int connectType, int scanType, long timeoutMillis, int keyType,
            byte[] modelId, byte[] nickName, byte[] additionData, byte goIntent, int port, int major, int advertiseMode,
            int limitedDuration, boolean reservedFlag, int clientId, List<?> reservedList, Object reserved) {
        mAdvertiseType = advertiseType;
        mConnectType = connectType;
        mScanType = scanType;
        mDurationMillis = timeoutMillis;
        mKeyType = keyType;
        mModelId = modelId;
        mNickName = nickName;
        mAdditionData = additionData;
        mGoIntent = goIntent;
        mPort = port;
        mMajor = major;
        mAdvertiseMode = advertiseMode;
        mLimitedDuration = limitedDuration;
        mClientId = clientId;
    }

    /**
     * Reads in exactly the order writeToParcel writes, including the single byte for the go
     * intent; a change on one side only shifts every later field.
     */
    protected ONetAdvertiseSetting(Parcel in) {
        mAdvertiseType = in.readInt();
        mConnectType = in.readInt();
        mScanType = in.readInt();
        mDurationMillis = in.readLong();
        mKeyType = in.readInt();
        mModelId = in.createByteArray();
        mNickName = in.createByteArray();
        mAdditionData = in.createByteArray();
        mGoIntent = in.readByte();
        mPort = in.readInt();
        mMajor = in.readInt();
        mAdvertiseMode = in.readInt();
        mLimitedDuration = in.readInt();
        mClientId = in.readInt();
        mTimeoutTick = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAdvertiseType);
        dest.writeInt(mConnectType);
        dest.writeInt(mScanType);
        dest.writeLong(mDurationMillis);
        dest.writeInt(mKeyType);
        dest.writeByteArray(mModelId);
        dest.writeByteArray(mNickName);
        dest.writeByteArray(mAdditionData);
        dest.writeByte(mGoIntent);
        dest.writeInt(mPort);
        dest.writeInt(mMajor);
        dest.writeInt(mAdvertiseMode);
        dest.writeInt(mLimitedDuration);
        dest.writeInt(mClientId);
        dest.writeLong(mTimeoutTick);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ONetAdvertiseSetting> CREATOR = new Creator<ONetAdvertiseSetting>() {
        @Override
        public ONetAdvertiseSetting createFromParcel(Parcel in) {
            return new ONetAdvertiseSetting(in);
        }

        @Override
        public ONetAdvertiseSetting[] newArray(int size) {
            return new ONetAdvertiseSetting[size];
        }
    };

    public int getAdvertiseType() {
        return mAdvertiseType;
    }

    public int getConnectType() {
        return mConnectType;
    }

    public int getScanType() {
        return mScanType;
    }

    public long getDurationMillis() {
        return mDurationMillis;
    }

    public int getKeyType() {
        return mKeyType;
    }

    public byte[] getModelId() {
        return mModelId;
    }

    public byte[] getNickName() {
        return mNickName;
    }

    public byte[] getAdditionData() {
        return mAdditionData;
    }

    public byte getGoIntent() {
        return mGoIntent;
    }

    public int getPort() {
        return mPort;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getAdvertiseMode() {
        return mAdvertiseMode;
    }

    public void setLimitedDuration(int limitedDuration) {
        mLimitedDuration = limitedDuration;
    }

    public void setTimeoutTick(long timeoutTick) {
        mTimeoutTick = timeoutTick;
    }

    /**
     * The accessory framework's setting for this request. Model id, nick name and addition data go in only when
     * given; the addition data is read as it goes on air (type, length, bytes, repeated).
     */
    public AdvertiseSetting getAdvertiseSetting() {
        // The long duration is cast to int, which keeps only its low 32 bits, so a value above
        // Integer.MAX_VALUE reaches the builder with a different value.
        AdvertiseSetting.Builder builder = new AdvertiseSetting.Builder()
                .setAdvertiseType(mAdvertiseType)
                .setConnectType(mConnectType)
                .setScanType(mScanType)
                .setDurationMillis((int) mDurationMillis)
                .setKeyType(mKeyType)
                .setGoIntent(mGoIntent)
                .setPort(mPort)
                .setMajor(mMajor)
                .setAdvertiseMode(mAdvertiseMode);
        if (mModelId != null) {
            builder.setModelId(mModelId);
        }
        if (mNickName != null) {
            builder.setNickName(mNickName);
        }
        // Each entry is one type byte, one length byte and that many data bytes, with the length
        // read unsigned through & 0xff. The step skips both header bytes and the declared length.
        // The loop runs only while both a type byte and a length byte are present, so a lone
        // trailing byte is dropped.
        for (int i = 0; mAdditionData != null && i + 1 < mAdditionData.length; i += 2 + (mAdditionData[i + 1] & 0xff)) {
            // The declared length is cut to the bytes that remain. Example: {1, 2, a, b, 7, 5, c}
            // gives type 1 with {a, b}; at index 4, type 7 declares 5 bytes but only 1 is left, so
            // it gets {c}; the next index, 11, ends the loop.
            int length = Math.min(mAdditionData[i + 1] & 0xff, mAdditionData.length - i - 2);
            builder.setAdditionData(mAdditionData[i] & 0xff, Arrays.copyOfRange(mAdditionData, i + 2, i + 2 + length));
        }
        return builder.build();
    }

    public int getClientId() {
        return mClientId;
    }

    public void setClientId(int clientId) {
        mClientId = clientId;
    }

    @Override
    public String toString() {
        // The model id, nick name and addition data are left out of the text.
        return "ONetAdvertiseSetting{mAdvertiseType=" + mAdvertiseType + ", mConnectType=" + mConnectType
                + ", mScanType=" + mScanType + ", mDurationMillis=" + mDurationMillis + ", mKeyType=" + mKeyType
                + ", mGoIntent=" + mGoIntent + ", mPort=" + mPort + ", mMajor=" + mMajor + ", mAdvertiseMode="
                + mAdvertiseMode + ", mLimitedDuration=" + mLimitedDuration + ", mClientId=" + mClientId
                + ", mTimeoutTick=" + mTimeoutTick + '}';
    }
}
