/*
 * Adapts a GenericDeviceInfo to the BaseDeviceWrapper contract so it can be used wherever that
 * base type is expected. Every accessor casts the stored mDeviceInfo back to GenericDeviceInfo and
 * forwards the call, sometimes to a differently named method. AP and P2P addresses are not kept
 * for this device kind: their getters return null and their setters discard the value.
 */
package com.oplus.onet.device;

import app.nearby.BaseDeviceWrapper;
import app.nearby.DevClassAnnotation;

/**
 * Ties this wrapper to the info class by its fully qualified name given as a string, so the string
 * must keep matching GenericDeviceInfo's package and name.
 */
@DevClassAnnotation(devClass = "com.oplus.onet.device.GenericDeviceInfo")
public class GenericDeviceWrapper extends BaseDeviceWrapper {

    public static final String TAG = "GenericDeviceWrapper";

    /**
     * Accepting only a GenericDeviceInfo is what lets the casts below hold for the object handed
     * to the base constructor.
     */
    public GenericDeviceWrapper(GenericDeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public byte[] getDvd() {
        return ((GenericDeviceInfo)mDeviceInfo).getDvd();
    }

    @Override
    public void setDeviceId(byte[] deviceId) {
        ((GenericDeviceInfo)mDeviceInfo).setDeviceId(deviceId);
    }

    @Override
    public int getConnectType() {
        return ((GenericDeviceInfo)mDeviceInfo).getConnectionType();
    }

    @Override
    public void setConnectType(int type) {
        ((GenericDeviceInfo)mDeviceInfo).setConnectionType(type);
    }

    /**
     * Reports the info's pair state as the paired type.
     */
    @Override
    public int getPairedType() {
        return ((GenericDeviceInfo) mDeviceInfo).getPairState();
    }

    @Override
    public int getDeviceType() {
        return ((GenericDeviceInfo)mDeviceInfo).getDeviceType();
    }

    @Override
    public void setDeviceType(int type) {
        ((GenericDeviceInfo)mDeviceInfo).setDeviceType(type);
    }

    @Override
    public String getName() {
        return ((GenericDeviceInfo)mDeviceInfo).getName();
    }

    @Override
    public void setName(String name) {
        ((GenericDeviceInfo)mDeviceInfo).setName(name);
    }

    @Override
    public int getScanType() {
        return ((GenericDeviceInfo)mDeviceInfo).getScanType();
    }

    @Override
    public void setScanType(int value) {
        ((GenericDeviceInfo)mDeviceInfo).setScanType(value);
    }

    @Override
    public String getApIp() {
        return null;
    }

    @Override
    public void setApIp(String ip) {

    }

    @Override
    public String getP2pIp() {
        return null;
    }

    @Override
    public void setP2pIp(String ip) {

    }

    @Override
    public String getTag() {
        return ((GenericDeviceInfo)mDeviceInfo).getTag();
    }
    @Override
    public void setTag(String value) {
        ((GenericDeviceInfo)mDeviceInfo).setTag(value);
    }
}
