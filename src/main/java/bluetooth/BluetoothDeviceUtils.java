/*
 * Reports whether a Bluetooth device is connected, using the platform call when the system API is
 * supported and the vendor wrapper otherwise; if neither is supported, the result is false.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;

import com.oplus.inner.bluetooth.BluetoothDeviceWrapper;

import compat.OsVersionUtils;

/**
 * ColorOs Bluetooth device compat功能补充
 */
public final class BluetoothDeviceUtils {

    public static boolean isDeviceConnected(BluetoothDevice bluetoothDevice) {
        boolean ret = false;
        try {
            // The system API is checked first, so the wrapper is used only when that API is
            // unavailable.
            if (OsVersionUtils.isSystemApiSupported()) {
                ret = bluetoothDevice.isConnected();
            } else if (OsVersionUtils.isOplusInnerSupported()) {
                ret = BluetoothDeviceWrapper.isConnected(bluetoothDevice);
            }
        } catch (Exception ignored) {
            // Any failure is reported as not connected.
        }
        return ret;
    }

}
