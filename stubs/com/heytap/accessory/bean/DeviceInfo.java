// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** A device seen by the accessory framework: ids, addresses and what it advertises. */
public class DeviceInfo {
    private byte[] deviceId;
    private String name;
    private byte[] nickName;
    private byte[] alias;
    private byte[] modelId;
    private String tag;
    private int major;
    private int scanType;
    private int pairState;
    private int pairedType;
    private int connectType;
    private int advertiseType;
    private boolean p2pPaired;
    private boolean lanPaired;
    private String bleMac;
    private String btMac;
    private String btInsecureMac;
    private String p2pMac;
    private String p2pIp;
    private String lanIp;
    private transient Bundle extraData;
    private Map<Integer, byte[]> additionData = new HashMap<>();

    public byte[] getDeviceId() { return deviceId; }
    public void setDeviceId(byte[] deviceId) { this.deviceId = deviceId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public byte[] getNickName() { return nickName; }
    public void setNickName(byte[] nickName) { this.nickName = nickName; }
    public byte[] getAlias() { return alias; }
    public void setAlias(byte[] alias) { this.alias = alias; }
    public byte[] getModelId() { return modelId; }
    public void setModelId(byte[] modelId) { this.modelId = modelId; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public int getMajor() { return major; }
    public void setMajor(int major) { this.major = major; }
    public int getScanType() { return scanType; }
    public void setScanType(int scanType) { this.scanType = scanType; }
    public int getPairState() { return pairState; }
    public void setPairState(int pairState) { this.pairState = pairState; }
    public int getPairedType() { return pairedType; }
    public void setPairedType(int pairedType) { this.pairedType = pairedType; }
    public int getConnectType() { return connectType; }
    public void setConnectType(int connectType) { this.connectType = connectType; }
    public int getAdvertiseType() { return advertiseType; }
    public void setAdvertiseType(int advertiseType) { this.advertiseType = advertiseType; }
    public boolean isP2pPaired() { return p2pPaired; }
    public void setP2pPaired(boolean p2pPaired) { this.p2pPaired = p2pPaired; }
    /** Whether the device is paired for a LAN (AP) connect. */
    public void setLANPaired(boolean lanPaired) { this.lanPaired = lanPaired; }
    public String getBleMac() { return bleMac; }
    public void setBleMac(String bleMac) { this.bleMac = bleMac; }
    public String getBtMac() { return btMac; }
    public void setBtMac(String btMac) { this.btMac = btMac; }
    public String getBtInsecureMac() { return btInsecureMac; }
    public void setBtInsecureMac(String btInsecureMac) { this.btInsecureMac = btInsecureMac; }
    public String getP2pMac() { return p2pMac; }
    public void setP2pMac(String p2pMac) { this.p2pMac = p2pMac; }
    public String getP2pIp() { return p2pIp; }
    public void setP2pIp(String p2pIp) { this.p2pIp = p2pIp; }
    public String getLANIp() { return lanIp; }
    public void setLANIp(String lanIp) { this.lanIp = lanIp; }
    public Bundle getExtraData() { return extraData; }
    public void setExtraData(Bundle extraData) { this.extraData = extraData; }
    public byte[] getAdditionData(int type) { return additionData.get(type); }
    public void setAdditionData(int type, byte[] data) { additionData.put(type, data); }
    public void setAdditionData(Map<Integer, byte[]> data) { additionData = data == null ? new HashMap<>() : new HashMap<>(data); }

    /** All addition data as it comes off air (type, length, bytes, repeated), as AdvertiseSetting.getAdditionData gives it. */
    public void setAdditionData(byte[] data) {
        Map<Integer, byte[]> parsed = new HashMap<>();
        for (int i = 0; data != null && i + 1 < data.length; i += 2 + (data[i + 1] & 0xff)) {
            int length = Math.min(data[i + 1] & 0xff, data.length - i - 2);
            parsed.put(data[i] & 0xff, Arrays.copyOfRange(data, i + 2, i + 2 + length));
        }
        additionData = parsed;
    }

    @Override
    public String toString() {
        return "DeviceInfo{name=" + name + ", major=" + major + ", scanType=" + scanType + ", advertiseType=" + advertiseType
                + ", deviceId=" + Arrays.toString(deviceId) + "}";
    }
}
