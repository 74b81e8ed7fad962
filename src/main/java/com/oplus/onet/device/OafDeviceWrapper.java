/*
 * Adapts the accessory DeviceInfo bean to the BaseDeviceWrapper interface, marked by its
 * annotation as the wrapper for that class. Every getter and setter casts mDeviceInfo to
 * DeviceInfo and delegates to one field of it, so reads and writes go straight to the wrapped
 * bean. ONetInternalDevice.setDeviceInfo copies name, type, connect type, scan type, tag and dvd
 * from this wrapper.
 */
package com.oplus.onet.device;

import com.heytap.accessory.bean.DeviceInfo;

import app.nearby.DevClassAnnotation;
import app.nearby.BaseDeviceWrapper;

/**
 * <p>The OafDeviceWrapper class for Class-DeviceWrapper entity.</p>
 *
 */
@DevClassAnnotation(devClass = "com.heytap.accessory.bean.DeviceInfo")
public class OafDeviceWrapper extends BaseDeviceWrapper {
    /**
     * The tag of the class.
     */
    public static final String TAG = "OafDeviceWrapper";

    /**
     * The constructor.
     *
     * @param deviceInfo the deviceInfo
     */
    public OafDeviceWrapper(DeviceInfo deviceInfo) {
        // The parameter type keeps a DeviceInfo behind the wrapper, which the casts in every
        // accessor depend on.
        super(deviceInfo);
    }

    @Override
    public String getApIp() {
        // The AP IP is kept in the bean's LAN IP field, so getApIp and setApIp share that one
        // value.
        return ((DeviceInfo) mDeviceInfo).getLANIp();
    }

    @Override
    public int getConnectType() {
        // The connect type is read from the same connect-type field that setConnectType writes.
        return ((DeviceInfo) mDeviceInfo).getConnectType();
    }

    @Override
    public int getDeviceType() {
        // The device type is the bean's major value, and setDeviceType writes the same field.
        return ((DeviceInfo) mDeviceInfo).getMajor();
    }

    @Override
    public byte[] getDvd() {
        // The bean's device id serves as the dvd, which ONetInternalDevice compares in
        // scanDeviceEquals and takes its fallback cut id from.
        return ((DeviceInfo) mDeviceInfo).getDeviceId();
    }

    /**
     * getModelId.
     *
     * @return the modelId
     */
    public byte[] getModelId() {
        // ONetInternalDevice casts its wrapper to this class to read these bytes and hex-encode
        // them as its model id.
        return ((DeviceInfo) mDeviceInfo).getModelId();
    }

    @Override
    public String getName() {
        return ((DeviceInfo) mDeviceInfo).getName();
    }

    @Override
    public String getP2pIp() {
        return ((DeviceInfo) mDeviceInfo).getP2pIp();
    }

    @Override
    public int getPairedType() {
        return ((DeviceInfo) mDeviceInfo).getPairedType();
    }

    @Override
    public int getScanType() {
        return ((DeviceInfo) mDeviceInfo).getScanType();
    }

    @Override
    public String getTag() {
        // ONetInternalDevice copies this tag into its own only when it is not null.
        return ((DeviceInfo) mDeviceInfo).getTag();
    }

    @Override
    public void setApIp(String apIp) {
        ((DeviceInfo) mDeviceInfo).setLANIp(apIp);
    }

    @Override
    public void setConnectType(final int connectionType) {
        ((DeviceInfo) mDeviceInfo).setConnectType(connectionType);
    }

    @Override
    public void setDeviceId(final byte[] deviceId) {
        ((DeviceInfo) mDeviceInfo).setDeviceId(deviceId);
    }

    @Override
    public void setDeviceType(final int deviceType) {
        ((DeviceInfo) mDeviceInfo).setMajor(deviceType);
    }

    /**
     * setModelId.
     *
     * @param modelId the modelId
     */
    public void setModelId(final byte[] modelId) {
        ((DeviceInfo) mDeviceInfo).setModelId(modelId);
    }

    @Override
    public void setName(final String name) {
        ((DeviceInfo) mDeviceInfo).setName(name);
    }

    @Override
    public void setP2pIp(String p2pIp) {
        ((DeviceInfo) mDeviceInfo).setP2pIp(p2pIp);
    }

    @Override
    public void setScanType(final int scanType) {
        ((DeviceInfo) mDeviceInfo).setScanType(scanType);
    }

    @Override
    public void setTag(final String tag) {
        ((DeviceInfo) mDeviceInfo).setTag(tag);
    }
}
