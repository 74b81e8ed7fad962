// Stand-in for the vendor framework's inner wrapper (com.oplus.inner.net.wifi.WifiManagerWrapper): only the member
// this app calls. It answers from the WifiManager it is given.
package com.oplus.inner.net.wifi;

import android.net.wifi.WifiManager;

public final class WifiManagerWrapper {
    public static int getWifiApState(WifiManager wifiManager) {
        return wifiManager.getWifiApState();
    }
}
