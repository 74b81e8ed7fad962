/*
 * Serializable record that pairs an SSID and a tag with a raw device-id byte array. It matches
 * devices by comparing that array's contents and renders the id as hex or inside a debug string.
 */
package com.oplus.onet.profile;

import logging.ErrorLogger;

import com.heytap.accessory.bean.DeviceInfo;
import app.codec.HexUtils2;

import java.io.Serializable;
import java.util.Arrays;

import app.debug.DebugFormatter;

public class PairInfo implements Serializable {

    public static final String TAG = "PairInfo";
    private String mSsid;
    private String mTag;
    private byte[] mDeviceId;

    public PairInfo() {
    }

    public String getDeviceIdHex() {
        // A missing device id yields null instead of reaching the hex conversion.
        if (this.mDeviceId == null) {
            return null;
        }
        return HexUtils2.bytesToHex(this.mDeviceId);
    }

    public boolean has(DeviceInfo deviceInfo) {
        // Arrays.equals compares contents, so two null ids match while null against a non-null id
        // never does.
        return Arrays.equals(deviceInfo.getDeviceId(), this.mDeviceId);
    }

    @Override
    public String toString() {
        StringBuilder builder = ErrorLogger.newBuilder("PairInfo{mSsd='");
        ErrorLogger.appendField(builder, this.mSsid, '\'', ", mTag='");
        ErrorLogger.appendField(builder, this.mTag, '\'', ", mDvd=");
        return builder.append(DebugFormatter.formatString(Arrays.toString(mDeviceId))).append('}').toString();
    }

    public PairInfo(String ssid, String tag, byte[] dvd) {
        this.mSsid = ssid;
        this.mTag = tag;
        // The array is kept by reference, so later writes to the caller's array show up here and
        // through getDvd.
        this.mDeviceId = dvd;
    }

    public boolean has(byte[] deviceId) {
        return Arrays.equals(deviceId, mDeviceId);
    }

    public byte[] getDvd() {
        return this.mDeviceId;
    }

    public String getSsid() {
        return this.mSsid;
    }

    public String getTag() {
        return this.mTag;
    }
}
