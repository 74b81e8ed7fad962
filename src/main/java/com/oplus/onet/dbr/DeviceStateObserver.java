/*
 * Callback for one device's connection change: true on connect, false on disconnect, plus its onet
 * id.
 */
package com.oplus.onet.dbr;

public interface DeviceStateObserver {
    public void onDeviceStateChanged(boolean z, String str);
}
