/*
 * Writes info and debug messages to Android's log under tags prefixed with "NDSF.". Each call is
 * gated on a Role.compare check of a fixed level against logLevel, which is read once from
 * config.LogConfig.level.
 */
package com.oplus.ndsf.common;

import android.util.Log;

import enums.Role;

public final class NdsfLog {
    public static final int logLevel = config.LogConfig.level;

    public static void debug(String tag, String msg) {
        if (Role.compare(2, logLevel) >= 0) {
            Log.d("NDSF." + tag, msg);
        }
    }

    /**
     * The name of an account state: 1 unknown, 2 logout, 3 login, 4 kicked off.
     */
    public static String stateName(int state) {
        switch (state) {
            case 1:
                return "UNKNOWN";
            case 2:
                return "LOGOUT";
            case 3:
                return "LOGIN";
            case 4:
                return "KICKOFF";
            default:
                // Out-of-range states such as 0 or 5 give the string "null" rather than a null
                // reference.
                return "null";
        }
    }

    public static void info(String tag, String msg) {
        if (Role.compare(3, logLevel) >= 0) {
            Log.i("NDSF." + tag, msg);
        }
    }

}
