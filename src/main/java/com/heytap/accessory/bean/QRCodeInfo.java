/*
 * Holds a device descriptor that Gson reads from and writes to JSON, each field bound by
 * @SerializedName to a key ending in "V2". Renaming a Java field therefore leaves the JSON format
 * unchanged, but editing an annotation value changes it. The getters and setters only read and
 * write their own field, with no checks and no shared state.
 */
package com.heytap.accessory.bean;

import com.google.gson.annotations.SerializedName;

public class QRCodeInfo {

    @Deprecated
    @SerializedName("AdvChannelV2")
    private String mAdvChannel;
    /**
     * Gson builds the object through the implicit no-arg constructor, so JSON without "AdvFreqV2"
     * leaves this at 0. Missing String keys likewise leave their fields null.
     */
    @SerializedName("AdvFreqV2")
    private int mAdvFreq;
    @SerializedName("BtMacV2")
    private String mBtMac;
    @SerializedName("DeviceIdV2")
    private String mDeviceId;
    @SerializedName("DeviceKscV2")
    private String mDeviceKsc;
    @SerializedName("DeviceKscAliasV2")
    private String mDeviceKscAlias;
    @SerializedName("DeviceTypeV2")
    private int mDeviceType;
    @SerializedName("MacV2")
    private String mMac;
    @SerializedName("ModelIdV2")
    private String mModelId;
    @SerializedName("NameV2")
    private String mName;
    @SerializedName("PassphraseV2")
    private String mPassphrase;
    @SerializedName("ServerIpV2")
    private String mServerIp;
    /**
     * Typed as String, so a JSON number such as 8080 is read as the text "8080" and written back
     * as a JSON string.
     */
    @Deprecated
    @SerializedName("ServerPortV2")
    private String mServerPort;
    @SerializedName("SsidV2")
    private String mSsid;
    @SerializedName("TypeV2")
    private String mType;

    /**
     * Returns the stored value unchanged, which is null if the source JSON lacked "AdvChannelV2"
     * and no setter ran.
     */
    public String getAdvChannel() {
        return this.mAdvChannel;
    }

    public int getAdvFreq() {
        return this.mAdvFreq;
    }

    public String getBtMac() {
        return this.mBtMac;
    }

    public String getDeviceId() {
        return this.mDeviceId;
    }

    public String getDeviceKsc() {
        return this.mDeviceKsc;
    }

    public String getDeviceKscAlias() {
        return this.mDeviceKscAlias;
    }

    public int getDeviceType() {
        return this.mDeviceType;
    }

    public String getMac() {
        return this.mMac;
    }

    public String getModelId() {
        return this.mModelId;
    }

    public String getName() {
        return this.mName;
    }

    public String getPassphrase() {
        return this.mPassphrase;
    }

    public String getServerIp() {
        return this.mServerIp;
    }

    public String getServerPort() {
        return this.mServerPort;
    }

    public String getSsid() {
        return this.mSsid;
    }

    public String getType() {
        return this.mType;
    }

    /**
     * Gson assigns fields directly by reflection, so logic added to any setter would not run
     * during deserialization.
     */
    public void setAdvChannel(String advChannel) {
        this.mAdvChannel = advChannel;
    }

    public void setAdvFreq(int advFreq) {
        this.mAdvFreq = advFreq;
    }

    public void setBtMac(String btMac) {
        this.mBtMac = btMac;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setDeviceKsc(String deviceKsc) {
        this.mDeviceKsc = deviceKsc;
    }

    public void setDeviceKscAlias(String deviceKscAlias) {
        this.mDeviceKscAlias = deviceKscAlias;
    }

    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setMac(String mac) {
        this.mMac = mac;
    }

    public void setModelId(String modelId) {
        this.mModelId = modelId;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPassphrase(String passphrase) {
        this.mPassphrase = passphrase;
    }

    public void setServerIp(String serverIp) {
        this.mServerIp = serverIp;
    }

    public void setServerPort(String serverPort) {
        this.mServerPort = serverPort;
    }

    public void setSsid(String ssid) {
        this.mSsid = ssid;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
