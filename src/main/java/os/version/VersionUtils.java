/*
 * Reports whether the OS version number is at least 22, and treats any failure to read that number
 * as unsupported.
 */
package os.version;

import app.debug.AppUtils;

import com.oplus.os.OplusBuild;

public final class VersionUtils {
    public static synchronized boolean isOsVersionSupported() {
        boolean supported = false;
        try {
            if (OplusBuild.getOplusOSVERSION() >= 22) {
                supported = true;
            }
        } catch (Throwable e) {
            AppUtils.logDebug("VersionUtils", "Get OsVersion Exception : " + e.toString());
        }
        return supported;
    }
}
