// Stand-in for the vendor framework's inner wrapper (com.oplus.inner.bluetooth.BluetoothDeviceWrapper): only the
// member this app calls. It answers from the device itself.
package com.oplus.inner.bluetooth;

import android.bluetooth.BluetoothDevice;

public final class BluetoothDeviceWrapper {
    public static boolean isConnected(BluetoothDevice device) {
        return device != null && device.isConnected();
    }
}
