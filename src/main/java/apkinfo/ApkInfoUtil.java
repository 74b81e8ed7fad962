/*
 * Reads facts about the running app from PackageManager: an app code from manifest meta-data, the
 * label, the package name and the version name. Only the app code is cached, in a static map keyed
 * by the Application object, so the other lookups query PackageManager on every call. Failures are
 * logged and turned into fallback values, mostly "0", instead of being thrown.
 */
package apkinfo;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import app.track.ErrorMessage;
import app.track.ExceptionMessage;

import util.ByteArrayUtils;

import java.util.HashMap;

public final class ApkInfoUtil {

    public static final HashMap cache = new HashMap<>();

    /**
     * 获取appcode
     */
    public static String getAppCode(Context context) {
        Application lastConfigApplication = (Application) context.getApplicationContext();
        // Keying by the application context means every Context of one app shares a single cache
        // entry.
        String appCode = (String) cache.get(lastConfigApplication);
        // A null or empty cached value counts as a miss.
        if (!TextUtils.isEmpty(appCode)) {
            return appCode;
        } else {
            // getPackageName handles its own errors and yields "0" on failure, so the lookup below
            // then runs with "0".
            String packageName = getPackageName(context);
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // If the manifest declares no meta-data, the bundle is null and this call throws
                // into the catch below.
                Object appCodeValue = applicationInfo.metaData.get("AppCode");
                appCode = appCodeValue == null ? null : String.valueOf(appCodeValue);
                if (TextUtils.isEmpty(appCode)) {
                    ByteArrayUtils.log("ApkInfoUtil", ErrorMessage.APP_CODE_UNSET);
                }else {
                    // Only non-empty codes are stored, so the cache never holds an empty value and
                    // an unset code is looked up again on each call.
                    cache.put(lastConfigApplication,appCode);
                }
            } catch (Exception e) {
                Log.e("OplusTrack-ApkInfoUtil", e.toString());
                e.printStackTrace();
            }
         // If the lookup throws before the assignment, appCode still holds the null or empty
         // cached value, and that value is returned.
         return appCode;
        }
    }

    /**
     * 获取appName
     */
    public static String getAppName(Context context) {
        // Stays "0" when any step of the label lookup throws.
        String appName = "0";
        try {
            //获取包管理器
            PackageManager pm = context.getPackageManager();
            //获取包信息
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            //获取应用信息
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            //获取应用名称
            appName = applicationInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            ByteArrayUtils.log("ApkInfoUtil", new ExceptionMessage(e,3));
        }

        return appName;
    }

    /**
     *  获取APP包名
     */
    public static String getPackageName(Context context) {
        String packageName;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // 获取当前应用的包信息
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = packInfo.packageName;
        } catch (Exception e) {
            packageName = "0";
            Log.e("OplusTrack-" + "ApkInfoUtil", e.toString());
        }
        return packageName;
    }

    public static String getVersionName(Context context) {
        // Returned when the package lookup throws, and also when the package info or its
        // versionName is null.
        String versionName = "0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo == null) {
                return versionName;
            }
            versionName = packageInfo.versionName;
            if (versionName == null) {
                return "0";
            }
            if (ByteArrayUtils.VERSION_DEBUG) {
                Log.i("OplusTrack-ApkInfoUtil", "versionName=" + versionName);
            }
        } catch (Exception e) {
            Log.e("OplusTrack-" + "ApkInfoUtil", e.toString());
        }
        return versionName;
    }
}
