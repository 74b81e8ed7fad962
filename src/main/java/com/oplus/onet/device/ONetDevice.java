/*
 * Holds one device's identity, transport and link data and carries it between processes as a
 * Parcelable, so the field order in writeToParcel and in the Parcel constructor must stay
 * identical. copyFrom merges a newer snapshot into an existing object and keeps the fields the
 * snapshot leaves null. equals and hashCode key on the tag alone, while isSameDeviceWith also
 * accepts a matching device id. setDirectConnectOption copies the option's strings into the
 * customized-data bundle, so the option field and the bundle are updated together.
 */
package com.oplus.onet.device;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.oplus.onet.link.ONetPeer;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * A device as the SDK clients see it. ONetInternalDevice extends it with the service-side state.
 * States: 1 discovered, 2 online (connected), 3 offline.
 */
public class ONetDevice implements Parcelable {
    /**
     * Tags of devices made by the service (createDefaultDevice) start with this prefix.
     */
    public static final String ARTIFICIAL_TAG_PREFIX = "artificial_";

    /**
     * The public constructor sets a fresh random UUID and unparcelling replaces it with the sent
     * value; equals and hashCode ignore it.
     */
    protected String mUuid;
    protected String mTag;
    protected int mDeviceType;
    protected String mDeviceName;
    protected int mConnectType;
    protected int mScanType;
    protected int mCreationType;
    /**
     * getDvd and setDeviceId hand out and keep the caller's array itself, so a change made through
     * either reference shows in both.
     */
    protected byte[] mDeviceId;
    protected int mDeviceAbility;
    protected int mAuthType;
    protected int mSameAccountFlag;
    protected int mResumeConnectType;
    // Callers read it without a null check: a device always carries a (possibly empty) bundle.
    protected Bundle mCustomizedData = new Bundle();
    /**
     * isDiscovered, isOnline and isOffline read it as 1, 2 and 3; any other value, including the
     * default 0, makes all three false.
     */
    protected int mCurrentState;
    protected ONetPeer mPeer;
    protected String mModelId;
    protected DirectConnectOption mDirectConnectOption;

    public ONetDevice() {
        mUuid = UUID.randomUUID().toString();
    }

    /**
     * Reads in exactly the order writeToParcel writes; moving or adding a field on one side only
     * shifts every later read. readBundle gives null when a null bundle was written, so after
     * unparcelling mCustomizedData can be null.
     */
    protected ONetDevice(Parcel in) {
        mUuid = in.readString();
        mTag = in.readString();
        mDeviceType = in.readInt();
        mDeviceName = in.readString();
        mConnectType = in.readInt();
        mScanType = in.readInt();
        mCreationType = in.readInt();
        mDeviceId = in.createByteArray();
        mDeviceAbility = in.readInt();
        mAuthType = in.readInt();
        mSameAccountFlag = in.readInt();
        mResumeConnectType = in.readInt();
        // The loader passed here is the one the bundle uses to rebuild parcelable values stored
        // inside it.
        mCustomizedData = in.readBundle(getClass().getClassLoader());
        mCurrentState = in.readInt();
        // writeTypedObject and readTypedObject put a presence marker before the object, so a null
        // peer or option comes back as null.
        mPeer = in.readTypedObject(ONetPeer.CREATOR);
        mModelId = in.readString();
        mDirectConnectOption = in.readTypedObject(DirectConnectOption.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUuid);
        dest.writeString(mTag);
        dest.writeInt(mDeviceType);
        dest.writeString(mDeviceName);
        dest.writeInt(mConnectType);
        dest.writeInt(mScanType);
        dest.writeInt(mCreationType);
        dest.writeByteArray(mDeviceId);
        dest.writeInt(mDeviceAbility);
        dest.writeInt(mAuthType);
        dest.writeInt(mSameAccountFlag);
        dest.writeInt(mResumeConnectType);
        dest.writeBundle(mCustomizedData);
        dest.writeInt(mCurrentState);
        dest.writeTypedObject(mPeer, flags);
        dest.writeString(mModelId);
        dest.writeTypedObject(mDirectConnectOption, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ONetDevice> CREATOR = new Creator<ONetDevice>() {
        @Override
        public ONetDevice createFromParcel(Parcel in) {
            return new ONetDevice(in);
        }

        @Override
        public ONetDevice[] newArray(int size) {
            return new ONetDevice[size];
        }
    };

    /**
     * The tag without the artificial prefix, for logs.
     */
    public static String getPureTag(String tag) {
        // Example: "artificial_ab12" gives "ab12"; a null tag or one without the prefix comes back
        // unchanged.
        if (tag != null && tag.startsWith(ARTIFICIAL_TAG_PREFIX)) {
            return tag.substring(ARTIFICIAL_TAG_PREFIX.length());
        }
        return tag;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    public String getPeerDeviceName() {
        return mDeviceName;
    }

    public void setPeerDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public int getConnectType() {
        return mConnectType;
    }

    public void setConnectType(int connectType) {
        mConnectType = connectType;
    }

    public int getScanType() {
        return mScanType;
    }

    public void setScanType(int scanType) {
        mScanType = scanType;
    }

    public int getCreationType() {
        return mCreationType;
    }

    public void setCreationType(int creationType) {
        mCreationType = creationType;
    }

    public byte[] getDvd() {
        return mDeviceId;
    }

    public void setDeviceId(byte[] deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * The device id as upper-case hex, or null when there is none.
     */
    public String getDvdStr() {
        if (mDeviceId == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : mDeviceId) {
            // %02X prints a byte as its unsigned two-digit value, so {0x0A, (byte) 0xFF} becomes
            // "0AFF"; Locale.ROOT keeps the digits ASCII whatever the device locale.
            builder.append(String.format(Locale.ROOT, "%02X", b));
        }
        return builder.toString();
    }

    public int getAbility() {
        return mDeviceAbility;
    }

    public void setAbility(int ability) {
        mDeviceAbility = ability;
    }

    public int getAuthType() {
        return mAuthType;
    }

    public void setAuthType(int authType) {
        mAuthType = authType;
    }

    public int getSameAccountFlag() {
        return mSameAccountFlag;
    }

    public void setSameAccountFlag(int sameAccountFlag) {
        mSameAccountFlag = sameAccountFlag;
    }

    public int getResumeConnectType() {
        return mResumeConnectType;
    }

    public void setResumeConnectType(int resumeConnectType) {
        mResumeConnectType = resumeConnectType;
    }

    public Bundle getCustomizedData() {
        return mCustomizedData;
    }

    public void setCustomizedData(Bundle customizedData) {
        // A null is accepted; getCustomizedData then returns null until setDirectConnectOption
        // creates a new bundle.
        mCustomizedData = customizedData;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(int currentState) {
        mCurrentState = currentState;
    }

    public int getConnectState() {
        return mCurrentState;
    }

    public boolean isOnline() {
        return mCurrentState == 2;
    }

    public boolean isDiscovered() {
        return mCurrentState == 1;
    }

    public boolean isOffline() {
        return mCurrentState == 3;
    }

    public ONetPeer getPeer() {
        return mPeer;
    }

    public void setPeer(ONetPeer peer) {
        mPeer = peer;
    }

    public String getModelId() {
        return mModelId;
    }

    public void setModelId(String modelId) {
        mModelId = modelId;
    }

    /**
     * Takes over the fields of other; a field other leaves null (or an empty tag) keeps its value
     * here. A null other changes nothing.
     */
    public void copyFrom(ONetDevice other) {
        if (other == null) {
            return;
        }
        // A snapshot built with the public constructor carries its own random UUID, so copying
        // from it replaces this device's UUID.
        if (other.mUuid != null) {
            mUuid = other.mUuid;
        }
        // An empty tag also counts as unset, so a snapshot without a tag never blanks the tag this
        // device already has.
        if (other.mTag != null && !other.mTag.isEmpty()) {
            mTag = other.mTag;
        }
        // Primitive fields have no unset marker and are overwritten every time, mCurrentState
        // included; a snapshot made with the no-argument constructor resets them to 0.
        mDeviceType = other.mDeviceType;
        if (other.mDeviceName != null) {
            mDeviceName = other.mDeviceName;
        }
        mConnectType = other.mConnectType;
        mScanType = other.mScanType;
        mCreationType = other.mCreationType;
        if (other.mDeviceId != null) {
            // The array, bundle, peer and option are taken by reference, so later changes to them
            // through other also show here.
            mDeviceId = other.mDeviceId;
        }
        mDeviceAbility = other.mDeviceAbility;
        mAuthType = other.mAuthType;
        mSameAccountFlag = other.mSameAccountFlag;
        mResumeConnectType = other.mResumeConnectType;
        if (other.mCustomizedData != null) {
            mCustomizedData = other.mCustomizedData;
        }
        mCurrentState = other.mCurrentState;
        if (other.mPeer != null) {
            mPeer = other.mPeer;
        }
        if (other.mModelId != null) {
            mModelId = other.mModelId;
        }
        if (other.mDirectConnectOption != null) {
            mDirectConnectOption = other.mDirectConnectOption;
        }
    }

    public DirectConnectOption getDirectConnectOption() {
        return mDirectConnectOption;
    }

    /**
     * The option's values also go into the customized data under the onet_direct_connect_key_* keys, which is where
     * the connect paths read them.
     */
    public void setDirectConnectOption(DirectConnectOption directConnectOption) {
        // A null option clears the field but leaves the keys an earlier option wrote into the
        // bundle.
        mDirectConnectOption = directConnectOption;
        if (directConnectOption == null) {
            return;
        }
        // The bundle can be null after setCustomizedData(null) or after unparcelling, and putIfSet
        // writes into it.
        if (mCustomizedData == null) {
            mCustomizedData = new Bundle();
        }
        // A key is written only for a non-null value, so when the new option leaves a value null
        // the key keeps what an earlier option stored.
        putIfSet("onet_direct_connect_key_device_id", directConnectOption.getDvd());
        putIfSet("onet_direct_connect_key_mac_addr", directConnectOption.getMacAddress());
        putIfSet("onet_direct_connect_key_adv_freq", directConnectOption.getAdvFreq());
        putIfSet("onet_direct_connect_key_ksc_alias", directConnectOption.getKscAlias());
        putIfSet("onet_direct_connect_key_device_ksc", directConnectOption.getDeviceKsc());
        putIfSet("onet_direct_connect_key_ssid", directConnectOption.getSsid());
        putIfSet("onet_direct_connect_key_device_password", directConnectOption.getPassWord());
        putIfSet("onet_direct_connect_key_remote_ip", directConnectOption.getRemoteIp());
    }

    private void putIfSet(String key, String value) {
        if (value != null) {
            mCustomizedData.putString(key, value);
        }
    }

    /**
     * The same device: equal tags, or else equal non-null device ids.
     */
    public boolean isSameDeviceWith(ONetDevice other) {
        if (other == null) {
            return false;
        }
        // Tags are compared first; when they differ or this tag is null, equal device ids still
        // match. Example: tags "a" and "b" with ids {1, 2} and {1, 2} give true. A null own id
        // never matches, not even another null id.
        if (mTag != null && mTag.equals(other.mTag)) {
            return true;
        }
        return mDeviceId != null && Arrays.equals(mDeviceId, other.mDeviceId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ONetDevice)) {
            return false;
        }
        // Only the tag counts. Two devices with null tags and null ids are equal here, although
        // isSameDeviceWith returns false for them; differing tags with equal ids give the reverse.
        return Objects.equals(mTag, ((ONetDevice) obj).mTag);
    }

    @Override
    public int hashCode() {
        // Built from the tag alone to agree with equals; changing mTag while the device sits in a
        // HashSet or is a HashMap key leaves it filed under the old hash.
        return Objects.hashCode(mTag);
    }

    @Override
    public String toString() {
        // The tag is passed through getPureTag, and the UUID, device id, auth type and customized
        // data are left out.
        return "ONetDevice{mTag='" + getPureTag(mTag) + "', mDeviceType=" + mDeviceType + ", mDeviceName='"
                + mDeviceName + "', mConnectType=" + mConnectType + ", mScanType=" + mScanType
                + ", mCreationType=" + mCreationType + ", mDeviceAbility=" + mDeviceAbility
                + ", mCurrentState=" + mCurrentState + ", mModelId=" + mModelId + ", mPeer=" + mPeer + '}';
    }
}
