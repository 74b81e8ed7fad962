package com.oplus.onet.wrapper;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.oplus.onet.ability.AbilityFilter;

/**
 * What an app asks a scan for. Scan types are bits: 1 BLE, 4 NSD; each has its own duration.
 * Discover mode 1 also sends an ability query advertisement.
 */
public class ONetScanOption implements Parcelable {
    public enum ScanPolicy {
        SCAN_MODE_LOW_POWER,
        SCAN_MODE_BALANCED,
        SCAN_MODE_LOW_LATENCY
    }

    private int mClientId;
    private int mScanType;
    private long mScanDuration;
    private long mNsdScanDuration;
    private int mConnectionType;
    private int mDiscoverMode;
    private AbilityFilter mAbilityFilter;
    private ScanPolicy mScanPolicy = ScanPolicy.SCAN_MODE_LOW_LATENCY;
    private Bundle mExtraData;

    public ONetScanOption(int scanType, long scanDuration, long nsdScanDuration, int connectionType, int discoverMode,
            AbilityFilter abilityFilter, ScanPolicy scanPolicy, Bundle extraData) {
        mScanType = scanType;
        mScanDuration = scanDuration;
        mNsdScanDuration = nsdScanDuration;
        mConnectionType = connectionType;
        mDiscoverMode = discoverMode;
        mAbilityFilter = abilityFilter;
        mScanPolicy = scanPolicy;
        mExtraData = extraData;
    }

    protected ONetScanOption(Parcel in) {
        mClientId = in.readInt();
        mScanType = in.readInt();
        mScanDuration = in.readLong();
        mNsdScanDuration = in.readLong();
        mConnectionType = in.readInt();
        mDiscoverMode = in.readInt();
        mAbilityFilter = in.readTypedObject(AbilityFilter.CREATOR);
        mScanPolicy = ScanPolicy.values()[in.readInt()];
        mExtraData = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mClientId);
        dest.writeInt(mScanType);
        dest.writeLong(mScanDuration);
        dest.writeLong(mNsdScanDuration);
        dest.writeInt(mConnectionType);
        dest.writeInt(mDiscoverMode);
        dest.writeTypedObject(mAbilityFilter, flags);
        dest.writeInt(mScanPolicy.ordinal());
        dest.writeBundle(mExtraData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ONetScanOption> CREATOR = new Creator<ONetScanOption>() {
        @Override
        public ONetScanOption createFromParcel(Parcel in) {
            return new ONetScanOption(in);
        }

        @Override
        public ONetScanOption[] newArray(int size) {
            return new ONetScanOption[size];
        }
    };

    public int getClientId() {
        return mClientId;
    }

    public void setClientId(int clientId) {
        mClientId = clientId;
    }

    public int getScanType() {
        return mScanType;
    }

    public long getScanDuration() {
        return mScanDuration;
    }

    public long getNsdScanDuration() {
        return mNsdScanDuration;
    }

    public int getConnectionType() {
        return mConnectionType;
    }

    public int getDiscoverMode() {
        return mDiscoverMode;
    }

    public AbilityFilter getAbilityFilter() {
        return mAbilityFilter;
    }

    public ScanPolicy getScanPolicy() {
        return mScanPolicy;
    }

    public Bundle getExtraData() {
        return mExtraData;
    }

    @Override
    public String toString() {
        return "ONetScanOption{mClientId=" + mClientId + ", mScanType=" + mScanType + ", mScanDuration=" + mScanDuration
                + ", mNsdScanDuration=" + mNsdScanDuration + ", mConnectionType=" + mConnectionType
                + ", mDiscoverMode=" + mDiscoverMode + ", mAbilityFilter=" + mAbilityFilter + ", mScanPolicy="
                + mScanPolicy + ", mExtraData=" + mExtraData + '}';
    }
}
