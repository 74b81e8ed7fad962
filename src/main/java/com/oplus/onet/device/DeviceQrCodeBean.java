/*
 * Carries a device's connection details (id, advertising frequency, error code, key strings, MAC,
 * SSID, name, passphrase, server IP and a forced flag) as a bean that Gson maps to and from JSON.
 * Each field's annotation makes Gson write the field under its V2 key. When reading, Gson accepts
 * either that key or the unsuffixed one, so JSON in either naming fills the same field. Values are
 * then read through the getters, or set before serializing. Keys absent from the JSON leave their
 * fields null, or false for the flag.
 */
package com.oplus.onet.device;

import com.google.gson.annotations.SerializedName;

public class DeviceQrCodeBean {
    /**
     * The value name is the only one written on output, while alternate adds DeviceId as an input
     * name, so both {"DeviceIdV2":"x"} and {"DeviceId":"x"} end up in mDeviceId.
     */
    @SerializedName(alternate = {"DeviceId"}, value = "DeviceIdV2")
    private String mDeviceId;
    @SerializedName(alternate = {"AdvFreq"}, value = "AdvFreqV2")
    private String mAdvFreq;
    @SerializedName(alternate = {"ErrorCode"}, value = "ErrorCodeV2")
    private String mErrorCode;
    @SerializedName(alternate = {"DeviceKsc"}, value = "DeviceKscV2")
    private String mDeviceKsc;
    @SerializedName(alternate = {"DeviceKscAlias"}, value = "DeviceKscAliasV2")
    private String mDeviceKscAlias;
    @SerializedName(alternate = {"Mac"}, value = "MacV2")
    private String mDeviceMac;
    @SerializedName(alternate = {"Ssid"}, value = "SsidV2")
    private String mSsid;
    @SerializedName(alternate = {"Name"}, value = "NameV2")
    private String mName;
    @SerializedName(alternate = {"Passphrase"}, value = "PassphraseV2")
    private String mPassphrase;
    @SerializedName(alternate = {"ServerIp"}, value = "ServerIpV2")
    private String mServerIp;
    /**
     * A primitive with no setter, so it stays false unless Gson reads IsForcedV2 or IsForced from
     * the JSON.
     */
    @SerializedName(alternate = {"IsForced"}, value = "IsForcedV2")
    private boolean mIsForced;

    public DeviceQrCodeBean() {
    }

    /**
     * Returns the id under a shortened name; it is the same value stored by setDeviceId or by
     * Gson.
     */
    public String getDvd() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getAdvFreq() {
        return mAdvFreq;
    }

    public void setAdvFreq(String advFreq) {
        mAdvFreq = advFreq;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    public String getDeviceKsc() {
        return mDeviceKsc;
    }

    public void setDeviceKsc(String deviceKsc) {
        mDeviceKsc = deviceKsc;
    }

    public String getDeviceKscAlias() {
        return mDeviceKscAlias;
    }

    public void setDeviceKscAlias(String deviceKscAlias) {
        mDeviceKscAlias = deviceKscAlias;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        mDeviceMac = deviceMac;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssd) {
        mSsid = ssd;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPassphrase() {
        return mPassphrase;
    }

    public void setPassphrase(String passphrase) {
        mPassphrase = passphrase;
    }

    public String getServerIp() {
        return mServerIp;
    }

    public void setServerIp(String serverIp) {
        mServerIp = serverIp;
    }

    public boolean isForced() {
        return mIsForced;
    }

    @Override
    public String toString() {
        // Prints every field, including the passphrase, under abbreviated labels after a
        // DeviceConnectInfo prefix; the boolean is quoted like the strings, e.g.
        // mIsForced='false'.
        return "DeviceConnectInfo{" +
                "mDv='" + mDeviceId + '\'' +
                ", mDvKsc='" + mDeviceKsc + '\'' +
                ", mDvKscAlias='" + mDeviceKscAlias + '\'' +
                ", mDeviceMac='" + mDeviceMac + '\'' +
                ", mAdvFreq='" + mAdvFreq + '\'' +
                ", mSsd='" + mSsid + '\'' +
                ", mName='" + mName + '\'' +
                ", mPassphrase='" + mPassphrase + '\'' +
                ", mServerIp='" + mServerIp + '\'' +
                ", mErrorCode='" + mErrorCode + '\'' +
                ", mIsForced='" + mIsForced + '\'' +
                '}';
    }
}
