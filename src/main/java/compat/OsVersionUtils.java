package compat;

import android.os.Build;

import com.oplus.os.OplusBuild;

/**
 * Which way a framework call can be made: the system API itself (Android 11 and later), or the
 * vendor inner wrapper (OplusOS version 22 and later).
 */
public final class OsVersionUtils {
    public static boolean isSystemApiSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isOplusInnerSupported() {
        try {
            return OplusBuild.getOplusOSVERSION() >= 22;
        } catch (Throwable e) {
            return false;
        }
    }
}
