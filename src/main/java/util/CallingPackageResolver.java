package util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * The package name of a binder caller: the first package of its uid, else the name of the running
 * process with its pid; "" when neither is known.
 */
public final class CallingPackageResolver {
    public static String getCallingPackage(Context context, int uid, int pid) {
        PackageManager packageManager = context.getPackageManager();
        String[] packages = packageManager == null ? null : packageManager.getPackagesForUid(uid);
        if (packages != null && packages.length > 0 && packages[0] != null) {
            return packages[0];
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return "";
    }
}
