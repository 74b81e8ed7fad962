/*
 * Carries an app's scan request across a Binder call as a Parcelable. The public constructor sets
 * everything except the client id and the class filter, which setClientId and addClassFilter fill
 * in afterwards. writeToParcel and the Parcel constructor must handle the fields in the same
 * order. The class filter is flattened as a major count, then for each major its value, its minor
 * count and its minors. getClassScanFilter rebuilds the stored map into the accessory framework's
 * filter.
 */
package com.oplus.onet.wrapper;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.heytap.accessory.bean.ClassScanFilter;
import com.oplus.onet.ability.AbilityFilter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * What an app asks a scan for. Scan types are bits: 1 BLE, 4 NSD; each has its own duration.
 * Discover mode 1 also sends an ability query advertisement. The device classes asked for (major to minors, minor
 * 0 = every minor of that major) become the accessory framework's ClassScanFilter; none asked for = no class filter.
 */
public class ONetScanOption implements Parcelable {
    /**
     * Only the ordinal crosses the parcel, so reordering these constants changes what a received
     * number means.
     */
    public enum ScanPolicy {
        SCAN_MODE_LOW_POWER,
        SCAN_MODE_BALANCED,
        SCAN_MODE_LOW_LATENCY
    }

    /**
     * The public constructor leaves this at 0 until setClientId is called; it still travels in the
     * parcel.
     */
    private int mClientId;
    private int mScanType;
    private long mScanDuration;
    private long mNsdScanDuration;
    private int mConnectionType;
    private int mDiscoverMode;
    private AbilityFilter mAbilityFilter;
    /**
     * The public constructor overwrites this default with its argument, even null. writeToParcel
     * calls ordinal(), so it needs a non-null policy.
     */
    private ScanPolicy mScanPolicy = ScanPolicy.SCAN_MODE_LOW_LATENCY;
    private Bundle mExtraData;
    /**
     * Maps each major to its minors. The HashSet stores a repeated pair only once, and only
     * addClassFilter adds entries.
     */
    private final HashMap<Integer, HashSet<Integer>> mClassFilter = new HashMap<>();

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

    /**
     * Reads in exactly the order writeToParcel writes, so a new field must take the same position
     * in both methods.
     */
    protected ONetScanOption(Parcel in) {
        mClientId = in.readInt();
        mScanType = in.readInt();
        mScanDuration = in.readLong();
        mNsdScanDuration = in.readLong();
        mConnectionType = in.readInt();
        mDiscoverMode = in.readInt();
        mAbilityFilter = in.readTypedObject(AbilityFilter.CREATOR);
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException here.
        mScanPolicy = ScanPolicy.values()[in.readInt()];
        mExtraData = in.readBundle(getClass().getClassLoader());
        // For example, {3 -> {0}, 5 -> {1, 2}} arrives as 2, 3, 1, 0, 5, 2, 1, 2, with majors in
        // HashMap iteration order. addClassFilter rebuilds the map from it.
        for (int majors = in.readInt(); majors > 0; majors--) {
            int major = in.readInt();
            for (int minors = in.readInt(); minors > 0; minors--) {
                addClassFilter(major, in.readInt());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mClientId);
        dest.writeInt(mScanType);
        dest.writeLong(mScanDuration);
        dest.writeLong(mNsdScanDuration);
        dest.writeInt(mConnectionType);
        dest.writeInt(mDiscoverMode);
        // writeTypedObject writes a null marker, so a null ability filter comes back as null from
        // readTypedObject.
        dest.writeTypedObject(mAbilityFilter, flags);
        dest.writeInt(mScanPolicy.ordinal());
        dest.writeBundle(mExtraData);
        dest.writeInt(mClassFilter.size());
        for (Map.Entry<Integer, HashSet<Integer>> entry : mClassFilter.entrySet()) {
            dest.writeInt(entry.getKey());
            dest.writeInt(entry.getValue().size());
            for (int minor : entry.getValue()) {
                dest.writeInt(minor);
            }
        }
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

    /**
     * Returns this so that calls can be chained.
     */
    public ONetScanOption addClassFilter(int major, int minor) {
        mClassFilter.computeIfAbsent(major, k -> new HashSet<>()).add(minor);
        return this;
    }

    /**
     * Builds a new filter on each call. With no class filter added, the loop puts nothing in and
     * the filter comes back empty.
     */
    public ClassScanFilter getClassScanFilter() {
        ClassScanFilter filter = ClassScanFilter.create();
        for (Map.Entry<Integer, HashSet<Integer>> entry : mClassFilter.entrySet()) {
            for (int minor : entry.getValue()) {
                filter.put(entry.getKey(), minor);
            }
        }
        return filter;
    }

    @Override
    public String toString() {
        return "ONetScanOption{mClientId=" + mClientId + ", mScanType=" + mScanType + ", mScanDuration=" + mScanDuration
                + ", mNsdScanDuration=" + mNsdScanDuration + ", mConnectionType=" + mConnectionType
                + ", mDiscoverMode=" + mDiscoverMode + ", mAbilityFilter=" + mAbilityFilter + ", mScanPolicy="
                + mScanPolicy + ", mExtraData=" + mExtraData + ", mClassFilter=" + mClassFilter + '}';
    }
}
