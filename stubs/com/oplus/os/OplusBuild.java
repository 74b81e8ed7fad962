// Stand-in for the vendor framework (com.oplus.os.OplusBuild in the device's system image): only the members this
// app calls. The OS version is input: the system property "oplus.os.version" (an integer; absent reads as 0).
package com.oplus.os;

import android.os.SystemProperties;

public final class OplusBuild {
    public static int getOplusOSVERSION() {
        return SystemProperties.getInt("oplus.os.version", 0);
    }
}
