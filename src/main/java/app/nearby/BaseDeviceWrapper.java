/*
 * Puts a device info object behind abstract getters and setters, which subclasses implement over
 * mDeviceInfo. newDevice picks the concrete subclass at run time: it matches the info object's
 * class name against each listed wrapper's DevClassAnnotation, then builds that wrapper through a
 * public constructor taking exactly that class.
 */
package app.nearby;

import com.oplus.onet.device.GenericDeviceWrapper;
import com.oplus.onet.device.OafDeviceWrapper;

import java.lang.reflect.Constructor;

import app.debug.AppUtils;

/**
 * Common view of a device info object (an OAF DeviceInfo or an app-made GenericDeviceInfo) for
 * ONetInternalDevice. Each subclass names the info class it wraps with @DevClassAnnotation.
 */
public abstract class BaseDeviceWrapper {
    private static final String TAG = "BaseDeviceWrapper";
    /**
     * These are searched in this order, and the first wrapper whose annotation names the info
     * class wins; a wrapper missing from this array can never be chosen.
     */
    private static final Class<?>[] WRAPPERS = {OafDeviceWrapper.class, GenericDeviceWrapper.class};

    protected final Object mDeviceInfo;

    protected BaseDeviceWrapper(Object deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    /**
     * Wraps deviceInfo in the wrapper whose @DevClassAnnotation names its class. Returns null for
     * null or for a class no wrapper takes.
     */
    public static BaseDeviceWrapper newDevice(Object deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        String infoClass = deviceInfo.getClass().getName();
        for (Class<?> wrapper : WRAPPERS) {
            DevClassAnnotation annotation = wrapper.getAnnotation(DevClassAnnotation.class);
            // The match is on the exact runtime class name, so a subclass of the named info class
            // is not taken.
            if (annotation == null || !annotation.devClass().equals(infoClass)) {
                continue;
            }
            try {
                // getConstructor needs a public constructor whose parameter type is exactly the
                // info's class. Without one the catch returns null at once instead of trying the
                // next wrapper.
                Constructor<?> constructor = wrapper.getConstructor(deviceInfo.getClass());
                return (BaseDeviceWrapper) constructor.newInstance(deviceInfo);
            } catch (ReflectiveOperationException e) {
                AppUtils.logError(TAG, "newDevice() " + wrapper.getSimpleName() + " failed, e=" + e);
                return null;
            }
        }
        AppUtils.logWarn(TAG, "newDevice() no wrapper for " + infoClass);
        return null;
    }

    public Object getDeviceInfo() {
        return mDeviceInfo;
    }

    public abstract String getApIp();

    public abstract void setApIp(String apIp);

    public abstract int getConnectType();

    public abstract void setConnectType(int connectType);

    public abstract int getDeviceType();

    public abstract void setDeviceType(int deviceType);

    public abstract byte[] getDvd();

    public abstract void setDeviceId(byte[] deviceId);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getP2pIp();

    public abstract void setP2pIp(String p2pIp);

    public abstract int getPairedType();

    public abstract int getScanType();

    public abstract void setScanType(int scanType);

    public abstract String getTag();

    public abstract void setTag(String tag);
}
