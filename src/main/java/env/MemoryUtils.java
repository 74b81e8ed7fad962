package env;

import android.app.ActivityManager;
import android.content.Context;

import app.codec.AppContext;

/** The device's memory class for the keep-alive rule: "low memory" is less than 4 GB of RAM. */
public final class MemoryUtils {
    private static final long FOUR_GB = 4L * 1024 * 1024 * 1024;

    /** True when the total RAM the system reports is below 4 GB; false when it cannot be read. */
    public static boolean isLowMemory() {
        Context context = AppContext.getContext();
        ActivityManager activityManager = context == null ? null : context.getSystemService(ActivityManager.class);
        if (activityManager == null) {
            return false;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem < FOUR_GB;
    }
}
