package common;

import android.app.ActivityManager;
import android.content.Context;

import app.codec.AppContext;

public final class OsUtils {
    /** A full OS is any build that is not a low-RAM (lite) device. */
    public static boolean isFullOs() {
        ActivityManager activityManager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager != null && !activityManager.isLowRamDevice();
    }
}
