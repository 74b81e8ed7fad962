/*
 * Supplies the current app's package name, version name and label to the tracker. The constructor
 * fills any empty field of the given AppInfo from ApkInfoUtil, and getAppInfo falls back to a
 * PackageManager query while the held info is the shared EMPTY instance.
 */
package app.track;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import apkinfo.ApkInfoUtil;

import util.ByteArrayUtils;

import java.util.HashMap;

public final class AppInfoResolver {
    private static final String TAG = "OTrackContext";

    public static HashMap cache = new HashMap<>();

    public final Context context;
    public AppInfo appInfo;

    public AppInfoResolver(Context context, AppInfo info) {
        this.context = context;

        // TextUtils.isEmpty treats null and an empty string alike, so both get filled; the
        // caller's AppInfo object is changed in place and kept, not copied.
        if (TextUtils.isEmpty(info.packageName)) {
            info.packageName = ApkInfoUtil.getPackageName(context);
        }

        if (TextUtils.isEmpty(info.versionName)) {
            info.versionName = ApkInfoUtil.getVersionName(context);
        }

        if (TextUtils.isEmpty(info.appName)) {
            info.appName = ApkInfoUtil.getAppName(context);
        }
        this.appInfo = info;
    }

    public AppInfo queryAppInfo(Context context) {
        final PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 requests only the basic package info; an unknown package logs the
            // CONFIG_ERROR message and leaves info null.
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ByteArrayUtils.logWarn(TAG, ErrorMessage.CONFIG_ERROR);
        }

        if (info == null) {
            return AppInfo.EMPTY;
        }

        AppInfo.AppInfoBuilder builder = new AppInfo.AppInfoBuilder();
        builder.packageName = info.packageName;
        builder.versionName = info.versionName;
        builder.appName = info.applicationInfo.loadLabel(pm).toString();

        return new AppInfo(builder);
    }

    /**
     * AppInfo does not override equals, so this is an identity test: only the EMPTY object itself
     * triggers a query, while a separate AppInfo with empty strings is returned as is. A failed
     * query returns EMPTY again, so the next call retries.
     */
    public AppInfo getAppInfo() {
        if (AppInfo.EMPTY.equals(appInfo)) {
            appInfo = queryAppInfo(this.context);
        }
        return appInfo;
    }

}
