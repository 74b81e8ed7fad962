// Stand-in for the vendor OS compat library's Wi-Fi P2P calls (wificompat.WifiP2pCompat): only the member this app
// calls. The platform here has no PC autonomous group-owner mode; the stand-in keeps the mode and frequency last
// asked for, so a run or test can read them. Below Android 11 (API 30) the call is not available.
package wificompat;

import android.os.Build;

import apicompat.UnsupportedApiVersionException;

public final class WifiP2pCompat {
    public static volatile boolean pcAutonomousGo;
    public static volatile int pcAutonomousGoFrequency;

    public static void setPcAutonomousGo(boolean enable, int frequency) throws UnsupportedApiVersionException {
        if (Build.VERSION.SDK_INT < 30) {
            throw new UnsupportedApiVersionException("setPcAutonomousGo needs API 30, running " + Build.VERSION.SDK_INT);
        }
        pcAutonomousGo = enable;
        pcAutonomousGoFrequency = enable ? frequency : 0;
    }
}
