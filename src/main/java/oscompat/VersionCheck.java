package oscompat;

import android.os.Build;

import com.oplus.os.OplusBuild;

/**
 * How WifiManager's hidden members are reached on this platform level: directly (Android 11 and
 * later), through reflection (before Android 10), or through the vendor inner wrapper.
 */
public final class VersionCheck {
    public static final int level = Build.VERSION.SDK_INT;

    public static boolean canCallDirectly() {
        return level >= Build.VERSION_CODES.R;
    }

    public static boolean usesReflection() {
        return level < Build.VERSION_CODES.Q;
    }

    public static boolean hasInnerWrapper() {
        try {
            return OplusBuild.getOplusOSVERSION() >= 22;
        } catch (Throwable e) {
            return false;
        }
    }
}
