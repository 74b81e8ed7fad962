package com.oplus.onet.device;

import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.accessory.bean.DeviceInfo;
import com.oplus.onet.link.NetworkInfo2;

import app.codec.HexUtils2;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import app.nearby.BaseDeviceWrapper;

import app.debug.DebugFormatter;
import app.debug.AppUtils;

/**
 * <p>The ONetInternalDevice class for Class-Device entity.</p>
 *
 */
public class ONetInternalDevice<T> extends ONetDevice {
    /**
     * The tag of the class.
     */
    public static final String TAG = "InternalDevice";
    /**
     * The extra data byte key of the class.
     */
    public static final String EX_DV_BYTE = "InternalDevice";

    /**
     * Indicates the account.
     */
    private String mAccount;

    /**
     * Indicates the account hash value.
     */
    private byte[] mAccountHash;

    /**
     * Indicates the account version.
     */
    private byte mAccountVersion;

    /**
     * Indicates the device advertise type.
     */
    private int mAdvertiseType;

    /**
     * Indicates the generic device wrapper.
     */
    private BaseDeviceWrapper mBaseDeviceWrapper;

    /**
     * Indicates the extra data.
     */
    private Bundle mExtraData;

    /**
     * Indicates the nsd scan result's update time tick.
     */
    private long mNsdUpdateTimeTick;

    /**
     * Indicates the status info.
     */
    private StatusInfo mStatusInfo;

    /**
     * Indicates the last update time.
     */
    private long mUpdateTimeTick;

    /**
     * The default constructor.
     */
    public ONetInternalDevice() {
        // Both ticks start at construction time, so until setUpdateTimeTick is called either
        // getter returns this moment.
        mUpdateTimeTick = System.currentTimeMillis();
        mNsdUpdateTimeTick = System.currentTimeMillis();
        AppUtils.logDebug(TAG, "ONetInternalDevice construct default: @(" + Integer.toHexString(hashCode()) + ")");
    }

    /**
     * The constructor.
     *
     * @param t the deviceInfo
     */
    public ONetInternalDevice(T t) {
        mUpdateTimeTick = System.currentTimeMillis();
        mNsdUpdateTimeTick = System.currentTimeMillis();
        AppUtils.logVerbose(TAG, "ONetInternalDevice construct: @(" + Integer.toHexString(hashCode())
                + "), with deviceInfo=" + t);
        // The ticks are set first; setDeviceInfo then fills name, type, tag and id from the
        // wrapped info.
        setDeviceInfo(t);
    }

    /**
     * Gen tokenId.
     *
     * @return the token id.
     */
    private static long genTokenId() {
        // Appends two random digits (00 to 98, never 99) to the millisecond time. For example,
        // millis 1234567890123 with random 7 gives 123456789012307.
        return Long.parseLong(System.currentTimeMillis()
                + String.format(Locale.getDefault(), "%02d", new Random().nextInt(99)));
    }

    /**
     * Get safe device info.
     *
     * @param deviceInfoClazz deviceInfoClazz
     * @param <T>             the deviceInfo type
     * @return the deviceInfo safely
     */
    @SuppressWarnings("unchecked")
    private <T> T getSafeDeviceInfo(Class<T> deviceInfoClazz) {
        if (mBaseDeviceWrapper == null) {
            AppUtils.logError(TAG, "getSafeDeviceInfo mBaseDeviceWrapper is null");
            return null;
        }
        Object deviceInfo = mBaseDeviceWrapper.getDeviceInfo();
        if (deviceInfo == null) {
            AppUtils.logWarn(TAG, "getSafeDeviceInfo device info is null");
            return null;
        }

        // The class must match exactly; a subclass of the requested class does not match and
        // returns null.
        if (deviceInfoClazz.equals(deviceInfo.getClass())) {
            return (T) mBaseDeviceWrapper.getDeviceInfo();
        } else {
            // The only conversion: a GenericDeviceInfo asked for as DeviceInfo is copied into a
            // new DeviceInfo. Writes to that copy do not reach the wrapped object.
            if (deviceInfo instanceof GenericDeviceInfo && deviceInfoClazz.equals(DeviceInfo.class)) {
                DeviceInfo newDeviceInfo = new DeviceInfo();
                newDeviceInfo.setDeviceId(((GenericDeviceInfo) deviceInfo).getDvd());
                newDeviceInfo.setTag(((GenericDeviceInfo) deviceInfo).getTag());
                try {
                    int connectionType = ((GenericDeviceInfo) deviceInfo).getConnectionType();
                    // A connection type of 0 is not copied, so the DeviceInfo keeps its own
                    // default.
                    if (connectionType != 0) {
                        newDeviceInfo.setConnectType(connectionType);
                    }
                    newDeviceInfo.setPairState(((GenericDeviceInfo) deviceInfo).getPairState());
                } catch (IllegalArgumentException e) {
                    AppUtils.logError(TAG, e.getLocalizedMessage());
                }
                newDeviceInfo.setScanType(((GenericDeviceInfo) deviceInfo).getScanType());
                newDeviceInfo.setName(((GenericDeviceInfo) deviceInfo).getName());
                newDeviceInfo.setNickName(((GenericDeviceInfo) deviceInfo).getNickName());
                newDeviceInfo.setAdditionData(((GenericDeviceInfo) deviceInfo).getExtraData());
                newDeviceInfo.setAlias(((GenericDeviceInfo) deviceInfo).getAlias());
                return (T) newDeviceInfo;
            }
        }

        // Any other stored type gives null.
        return null;
    }

    /**
     * Converts the device to its parent ONetDevice.
     *
     * @return the ONetDevice
     */
    public ONetDevice convertToParent() {
        // Copies only the fields held by ONetDevice. Account data, extra data, status info, ticks
        // and the wrapper are not carried over.
        ONetDevice device = new ONetDevice();
        device.setUuid(mUuid);
        device.setTag(mTag);
        device.setDeviceType(mDeviceType);
        // The device name goes into the parent's peer device name.
        device.setPeerDeviceName(mDeviceName);
        device.setConnectType(mConnectType);
        device.setScanType(mScanType);
        device.setCreationType(mCreationType);
        device.setDeviceId(mDeviceId);
        device.setAbility(mDeviceAbility);
        device.setAuthType(mAuthType);
        device.setSameAccountFlag(mSameAccountFlag);
        device.setResumeConnectType(mResumeConnectType);
        device.setCustomizedData(mCustomizedData);
        device.setCurrentState(mCurrentState);
        device.setPeer(mPeer);
        device.setModelId(mModelId);
        return device;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ONetInternalDevice)) {
            return false;
        }
        ONetDevice that = (ONetInternalDevice) obj;
        // Equality depends only on the tag; all other fields are ignored.
        return getTag().equals(that.getTag());
    }

    /**
     * Gets cut id.
     *
     * @return the cut id
     */
    public byte getCutId() {
        // Stays -1 when there is neither an extra-data entry nor a non-empty dvd.
        byte cutId = -1;

        // The extra-data byte takes precedence over the first dvd byte. Bundle.getByte returns 0
        // if the key holds a non-byte value.
        if (getExtraData() != null && getExtraData().containsKey(EX_DV_BYTE)) {
            cutId = getExtraData().getByte(EX_DV_BYTE, (byte) 0);
        } else if (getDvd() != null && getDvd().length > 0) {
            cutId = (getDvd()[0]);
        }

        return cutId;
    }

    private boolean hasCutId() {
        return (getExtraData() != null && getExtraData().containsKey(EX_DV_BYTE))
                || (getDvd() != null && getDvd().length > 0);
    }

    /**
     * Gets the update time tick for the scan type.
     *
     * @param scanType the scan type
     * @return the update time tick
     */
    public long getUpdateTimeTick(int scanType) {
        // Only bit 4 selects the NSD tick; every other scan type, including 0, reads the general
        // tick.
        if ((scanType & 4) != 0) {
            return mNsdUpdateTimeTick;
        } else {
            return mUpdateTimeTick;
        }
    }

    /**
     * Gets deviceInfo.
     *
     * @return the deviceInfo.
     */
    @SuppressWarnings("unchecked")
    public T getDeviceInfo() {
        // Always asks for DeviceInfo whatever T is, so the result is a DeviceInfo or null.
        return (T) getSafeDeviceInfo(DeviceInfo.class);
    }

    /**
     * Compare device equals in scan scene, compare the parms which will update in scan scene.
     *
     * @param otherDevice otherDevice
     * @return the boolean.
     */
    public boolean scanDeviceEquals(ONetInternalDevice otherDevice) {
        AppUtils.logDebug(TAG, "scanDeviceEquals, a:" + this + ", b:" + otherDevice);
        if (otherDevice == null) {
            AppUtils.logDebug(TAG, "scanDeviceEquals, otherDevice is null");
            return false;
        }

        if (this == otherDevice) {
            AppUtils.logDebug(TAG, "scanDeviceEquals, object equals");
            return true;
        }

        // Checks run from strongest to weakest: identity, tag, dvd, then cut id with device type
        // and account.
        String aTag = getTag();
        String bTag = otherDevice.getTag();
        // A null tag on this side skips the tag check instead of matching.
        if (aTag != null && aTag.equals(bTag)) {
            AppUtils.logDebug(TAG, "scanDeviceEquals, tag equals");
            return true;
        }

        byte[] aDvd = getDvd();
        byte[] bDvd = otherDevice.getDvd();
        // Two null dvds do not count as a match here.
        if (aDvd != null && bDvd != null && Arrays.equals(aDvd, bDvd)) {
            AppUtils.logDebug(TAG, "scanDeviceEquals, deviceId equals");
            return true;
        }

        byte aCutId = getCutId();
        byte bCutId = otherDevice.getCutId();
        byte[] aAccount = getAccountHash();
        byte[] bAccount = otherDevice.getAccountHash();
        int aDeviceType = getDeviceType();
        int bDeviceType = otherDevice.getDeviceType();
        byte aAccountVersion = getAccountVersion();
        byte bAccountVersion = otherDevice.getAccountVersion();

        // A cut id of 0, or a missing cut id on either side, disables this fallback.
        if (aCutId != 0 && hasCutId() && otherDevice.hasCutId() && aCutId == bCutId
                && aDeviceType == bDeviceType) {
            // Both sides must either carry equal hashes with the same version or carry no hash. A
            // hash on only one side never matches.
            if (aAccount != null && bAccount != null && Arrays.equals(aAccount, bAccount)
                    && aAccountVersion == bAccountVersion) {
                AppUtils.logDebug(TAG, "scanDeviceEquals, cutId & deviceType & accountHash & accountVersion equals");
                return true;
            } else if (aAccount == null && bAccount == null) {
                AppUtils.logDebug(TAG, "scanDeviceEquals, cutId & deviceType equals");
                return true;
            }
        }

        return false;
    }

    /**
     * Sets device info.
     *
     * @param t device info
     */
    public void setDeviceInfo(T t) {
        // If newDevice returns null, the earlier name, type, tag and id stay, but hasDeviceInfo
        // becomes false.
        mBaseDeviceWrapper = BaseDeviceWrapper.newDevice(t);
        if (mBaseDeviceWrapper != null) {
            mDeviceName = mBaseDeviceWrapper.getName();
            mDeviceType = mBaseDeviceWrapper.getDeviceType();
            mConnectType = mBaseDeviceWrapper.getConnectType();
            mScanType = mBaseDeviceWrapper.getScanType();
            if (t instanceof DeviceInfo) {
                // The cast relies on newDevice wrapping a DeviceInfo in an OafDeviceWrapper.
                mModelId = HexUtils2.bytesToHex(((OafDeviceWrapper) mBaseDeviceWrapper).getModelId());
            }

            //update tag and device id after creating device info
            if (mBaseDeviceWrapper.getTag() != null) {
                mTag = mBaseDeviceWrapper.getTag();
            }

            if (mBaseDeviceWrapper.getDvd() != null) {
                mDeviceId = mBaseDeviceWrapper.getDvd();
            }
        }
    }

    /**
     * Setter function of network info.
     *
     * @param networkInfo2 network info
     */
    public void setNetworkInfo(NetworkInfo2 networkInfo2) {
        // Writes go straight onto the DeviceInfo that getDeviceInfo returns.
        DeviceInfo mDvInfo = (DeviceInfo) getDeviceInfo();
        if (mDvInfo == null) {
            AppUtils.logInfo(TAG, "This interDv has no dvInfo");
            return;
        }
        AppUtils.logDebug(TAG, "Set network info: " + networkInfo2);
        String p2pMacOld = mDvInfo.getP2pMac();
        String bleMacOld = mDvInfo.getBleMac();
        String btMacOld = mDvInfo.getBtMac();
        String p2pIpOld = mDvInfo.getP2pIp();
        String lanIpOld = mDvInfo.getLANIp();
        String btInsecureMacOld = mDvInfo.getBtInsecureMac();

        AppUtils.logDebug(TAG, "oldP2pMac=" + DebugFormatter.formatString(p2pMacOld)
                + ", oldBleMac=" + DebugFormatter.formatString(bleMacOld)
                + ", oldBtMac=" + DebugFormatter.formatString(btMacOld)
                + ", oldBtInsecureMac=" + DebugFormatter.formatString(btInsecureMacOld)
                + ", oldP2pIp=" + DebugFormatter.formatString(p2pIpOld)
                + ", oldLANIp=" + DebugFormatter.formatString(lanIpOld));
        // networkInfo2 must not be null. These five fields are overwritten even with null or empty
        // values.
        mDvInfo.setP2pMac(networkInfo2.p2pMcAddress);
        mDvInfo.setBleMac(networkInfo2.bleMcAddress);
        mDvInfo.setBtMac(networkInfo2.btMcAddress);
        mDvInfo.setP2pIp(networkInfo2.p2pIpAddress);
        // The LAN IP is taken from the AP IP address.
        mDvInfo.setLANIp(networkInfo2.apIpAddress);
        // The insecure BT MAC changes only when a BT MAC is given; otherwise the old value stays.
        if (!TextUtils.isEmpty(networkInfo2.btMcAddress)) {
            mDvInfo.setBtInsecureMac(networkInfo2.btMcAddress);
        }
    }

    /**
     * Setter function of the update time ticks for the scan type.
     *
     * @param updateTimeTick the update time tick
     * @param scanType       the scan type
     */
    public void setUpdateTimeTick(long updateTimeTick, int scanType) {
        // Bits 4 and 1 are independent. For example, scanType 5 sets both ticks, and scanType 2
        // sets neither.
        if ((scanType & 4) != 0) {
            AppUtils.logDebug(TAG, "setUpdateTimeTick nsdUpdateTimetick tick=" + updateTimeTick
                    + ", scanType=" + scanType);
            mNsdUpdateTimeTick = updateTimeTick;
        }

        if ((scanType & 1) != 0) {
            AppUtils.logDebug(TAG, "setUpdateTimeTick updateTimetick tick=" + updateTimeTick
                    + ", scanType=" + scanType);
            mUpdateTimeTick = updateTimeTick;
        }
    }

    @Override
    public String toString() {
        // The form with pairedType is used only when device info is available.
        if (getDeviceInfo() instanceof DeviceInfo) {
            DeviceInfo deviceInfo = (DeviceInfo) getDeviceInfo();
            return "ONetInternalDevice{" + "mTag='" + mTag + '\'' + ", mDeviceAbility=" + mDeviceAbility
                    + ", mUpdateTimeTick=" + mUpdateTimeTick + ", mDeviceType=" + mDeviceType + ", mDeviceName='"
                    + mDeviceName + '\'' + ", mConnectType=" + mConnectType + ", mScanType=" + mScanType
                    + ", mCreationType=" + mCreationType + ", mDvd=" + DebugFormatter.formatBytes(mDeviceId)
                    + ", mCustomizedData.size=" + (mCustomizedData == null ? 0 : mCustomizedData.size())
                    + ", mCurrentState=" + mCurrentState + ", mModelId=" + mModelId + ", pairedType="
                    + (deviceInfo != null ? deviceInfo.getPairedType() : null) + ", mPeer=" + mPeer
                    + ", mAccountVersion=" + mAccountVersion + ", mAccountHash="
                    + DebugFormatter.formatBytes(mAccountHash)
                    + ", mAdvertiseType=" + mAdvertiseType + ", mSameAccountFlag=" + mSameAccountFlag
                    + ", mResumeConnectType=" + mResumeConnectType + ",mExtraData=" + mExtraData+ '}';
        }
        return "ONetInternalDevice{" + "mTag='" + mTag + '\'' + ", mDeviceAbility=" + mDeviceAbility
                + ", mUpdateTimeTick=" + mUpdateTimeTick + ", mDeviceType=" + mDeviceType + ", mDeviceName='"
                + mDeviceName + '\'' + ", mConnectType=" + mConnectType + ", mScanType=" + mScanType
                + ", mCreationType=" + mCreationType + ", mDvd=" + DebugFormatter.formatBytes(mDeviceId)
                + ", mCustomizedData.size=" + (mCustomizedData == null ? 0 : mCustomizedData.size())
                + ", mCurrentState=" + mCurrentState + ", mModelId=" + mModelId + ", mPeer=" + mPeer
                + ", mAccountVersion=" + mAccountVersion + ", mAccountHash="
                + DebugFormatter.formatBytes(mAccountHash)
                + ", mAdvertiseType=" + mAdvertiseType + ", mSameAccountFlag=" + mSameAccountFlag
                + ", mResumeConnectType=" + mResumeConnectType + ", mExtraData=" + mExtraData + '}';
    }

    /**
     * Add ability.
     *
     * @param ability the ability
     */
    public void addAbility(int ability) {
        // Only adds bits and never clears any.
        mDeviceAbility = mDeviceAbility | ability;
    }

    /**
     * Getter function of {@link #mAccount}.
     *
     * @return the mAccount
     */
    public String getAccount() {
        return mAccount;
    }

    /**
     * Getter function of {@link #mAccountHash}.
     *
     * @return the mAccountHash
     */
    public byte[] getAccountHash() {
        return mAccountHash;
    }

    /**
     * Getter function of {@link #mAccountVersion}.
     *
     * @return the mAccountVersion
     */
    public byte getAccountVersion() {
        return mAccountVersion;
    }

    /**
     * Getter function of {@link #mAdvertiseType}.
     *
     * @return the mAdvertiseType
     */
    public int getAdvertiseType() {
        return mAdvertiseType;
    }

    /**
     * Setter function of {@link #mAdvertiseType}.
     */
    public void setAdvertiseType(int advertiseType) {
        mAdvertiseType = advertiseType;
    }

    /**
     * Getter function of {@link #mExtraData}.
     *
     * @return the mExtraData
     */
    public Bundle getExtraData() {
        return mExtraData;
    }

    /**
     * Setter function of {@link #mExtraData}.
     */
    public void setExtraData(Bundle extraData) {
        mExtraData = extraData;
    }

    /**
     * Getter function of {@link #mStatusInfo}.
     *
     * @return the mStatusInfo
     */
    public StatusInfo getStatusInfo() {
        return mStatusInfo;
    }

    /**
     * Setter function of {@link #mStatusInfo}.
     */
    public void setStatusInfo(StatusInfo statusInfo) {
        mStatusInfo = statusInfo;
    }

    /**
     * Returns whether device has device info.
     *
     * @return whether device has device info
     */
    public boolean hasDeviceInfo() {
        // True only while setDeviceInfo produced a wrapper.
        return mBaseDeviceWrapper != null;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode());
    }

    /**
     * Setter function of {@link #mAccount}.
     */
    public void setAccount(String account) {
        mAccount = account;
    }

    /**
     * Setter function of {@link #mAccountHash}.
     */
    public void setAccountHash(byte[] accountHash) {
        mAccountHash = accountHash;
    }

    /**
     * Setter function of {@link #mAccountVersion}.
     */
    public void setAccountVersion(byte accountVersion) {
        mAccountVersion = accountVersion;
    }
}
