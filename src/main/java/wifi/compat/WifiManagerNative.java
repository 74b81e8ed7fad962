/*
 * Reads the Wi-Fi hotspot (AP) state through whichever route VersionCheck allows: a direct
 * WifiManager call or the WifiManagerWrapper inner API. The two nested holder classes bind
 * WifiManager members by reflection through RefLoader when their static initializers run. The
 * class's own static block touches their fields to trigger that loading and logs any Throwable
 * rather than failing class initialization.
 */
package wifi.compat;

import android.annotation.SuppressLint;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.oplus.inner.net.wifi.WifiManagerWrapper;

import oscompat.VersionCheck;
import reflect.RefLoader;

@SuppressLint({"NewApi"})
public final class WifiManagerNative {
    private static final String TAG = "WifiManagerNative";

    public static final class WifiFlags {
        public static final int wifiFlag;

        static {
            wifiFlag = 0;
            // Bindings load only when reflection is in use and a direct call is not allowed.
            if (VersionCheck.usesReflection() && !VersionCheck.canCallDirectly()) {
                RefLoader.load(WifiFlags.class, "android.net.wifi.WifiManager");
            }
        }
    }

    public static final class ApStateFlags {
        public static final int apStateFlag;

        static {
            apStateFlag = 0;
            int level = VersionCheck.level;
            // Bindings load only when reflection is not in use, the opposite condition to
            // WifiFlags.
            if (!VersionCheck.usesReflection()) {
                RefLoader.load(ApStateFlags.class, "android.net.wifi.WifiManager");
            }
        }
    }

    // Reading the holder fields triggers loading of the matching reflection bindings.
    static {
        try {
            if (VersionCheck.canCallDirectly()) {
                int level = VersionCheck.level;
            } else if (VersionCheck.usesReflection()) {
                int flag = WifiFlags.wifiFlag;
                throw null;
            } else {
                int level = VersionCheck.level;
                int flag = ApStateFlags.apStateFlag;
                throw null;
            }
        } catch (Throwable var0) {
            // Catching Throwable keeps a reflective loading error from surfacing as
            // ExceptionInInitializerError, which would leave getWifiApState uncallable for the
            // life of the process.
            Throwable e = var0;
            Log.e(TAG, e.toString());
        }

    }

    public static int getWifiApState(WifiManager wifiManager) {
        // A direct platform call is preferred whenever VersionCheck permits it.
        if (VersionCheck.canCallDirectly()) {
            return wifiManager.getWifiApState();
        }
        if (!VersionCheck.hasInnerWrapper()) {
            int level = VersionCheck.level;
            throw null;
        }
        // Reached only when direct calls are not allowed but the inner wrapper is available.
        return WifiManagerWrapper.getWifiApState(wifiManager);
    }
}
