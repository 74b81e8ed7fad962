// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * How this device makes itself visible: what it advertises (type, major, model id, addition data by
 * AdvAdditionDataType), for how long (-1 = until stopped) and how peers may connect. The builder rejects values out of
 * range with IllegalArgumentException.
 */
public class AdvertiseSetting {
    private int advertiseType;
    private int advertiseMode;
    private int connectType;
    private int scanType = 1;
    private int durationMillis = -1;
    private byte goIntent = -1;
    private int major = 1;
    private int keyType;
    private int port;
    private byte[] modelId;
    private byte[] nickName;
    private final Map<Integer, byte[]> additionData = new TreeMap<>();

    public int getAdvertiseType() { return advertiseType; }
    public int getAdvertiseMode() { return advertiseMode; }
    public int getConnectType() { return connectType; }
    public int getScanType() { return scanType; }
    public int getDurationMillis() { return durationMillis; }
    public byte getGoIntent() { return goIntent; }
    public int getMajor() { return major; }
    public int getKeyType() { return keyType; }
    public int getPort() { return port; }
    public byte[] getModelId() { return modelId; }
    public byte[] getNickName() { return nickName; }
    public Map<Integer, byte[]> getAdditionDataMap() { return additionData; }

    public byte[] getAdditionData(int type) {
        return additionData.get(type);
    }

    /** All addition data as it goes on air: type, length, bytes, for each type in order. */
    public byte[] getAdditionData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> entry : additionData.entrySet()) {
            out.write(entry.getKey());
            out.write(entry.getValue().length);
            out.write(entry.getValue(), 0, entry.getValue().length);
        }
        return out.toByteArray();
    }

    public static class Builder {
        private final AdvertiseSetting setting = new AdvertiseSetting();

        /** The nick name goes on air whole; at most 32 bytes. */
        public static void checkNickName(byte[] nickName) {
            if (nickName.length > 32) {
                throw new IllegalArgumentException("nickName invalid (must be at most 32 bytes)");
            }
        }

        /** A model id is 3 bytes. */
        public static void checkModelId(byte[] modelId) {
            if (modelId.length != 3) {
                throw new IllegalArgumentException("modelId invalid (must be 3 bytes)");
            }
        }

        public Builder setAdvertiseType(int type) { setting.advertiseType = type; return this; }
        public Builder setConnectType(int type) { setting.connectType = type; return this; }
        public Builder setKeyType(int type) { setting.keyType = type; return this; }
        public Builder setPort(int port) { setting.port = port; return this; }

        public Builder setAdvertiseMode(int mode) {
            if (mode < 0 || mode > 2) {
                throw new IllegalArgumentException("advertiseMode invalid (must be 0-2)");
            }
            setting.advertiseMode = mode;
            return this;
        }

        public Builder setScanType(int scanType) {
            if (scanType < 1 || scanType > 15) {
                throw new IllegalArgumentException("scanType invalid (must be 1-15)");
            }
            setting.scanType = scanType;
            return this;
        }

        public Builder setDurationMillis(int millis) {
            if (millis < -1 || millis > 10800000) {
                throw new IllegalArgumentException("timeoutMillis invalid (must be 0-10800000 milliseconds)");
            }
            setting.durationMillis = millis;
            return this;
        }

        public Builder setGoIntent(byte goIntent) {
            if (goIntent < -1 || goIntent > 15) {
                throw new IllegalArgumentException("goIntent invalid (must be -1-15)");
            }
            setting.goIntent = goIntent;
            return this;
        }

        public Builder setMajor(int major) {
            if (major < 1 || major > 10) {
                throw new IllegalArgumentException("major invalid (must be 1-10)");
            }
            setting.major = major;
            return this;
        }

        public Builder setModelId(byte[] modelId) {
            checkModelId(modelId);
            setting.modelId = modelId;
            return this;
        }

        public Builder setNickName(byte[] nickName) {
            checkNickName(nickName);
            setting.nickName = nickName;
            return this;
        }

        public Builder setAdditionData(int type, byte[] data) {
            if (data == null || data.length > 255) {
                throw new IllegalArgumentException("additionData invalid (must be 0-255 bytes)");
            }
            setting.additionData.put(type, data);
            return this;
        }

        public AdvertiseSetting build() {
            AdvertiseSetting copy = new AdvertiseSetting();
            copy.advertiseType = setting.advertiseType;
            copy.advertiseMode = setting.advertiseMode;
            copy.connectType = setting.connectType;
            copy.scanType = setting.scanType;
            copy.durationMillis = setting.durationMillis;
            copy.goIntent = setting.goIntent;
            copy.major = setting.major;
            copy.keyType = setting.keyType;
            copy.port = setting.port;
            copy.modelId = setting.modelId;
            copy.nickName = setting.nickName;
            copy.additionData.putAll(setting.additionData);
            return copy;
        }
    }
}
