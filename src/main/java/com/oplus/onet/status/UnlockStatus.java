/*
 * Reacts to device-policy changes and user-present events, but only to one case for each. A policy
 * change counts only when the device has no secure lock, and user-present counts only when it has
 * one. After that the global setting enable_phone_unlock_watch must equal 1, and past that point
 * the code only logs that no broadcast is sent.
 */
package com.oplus.onet.status;

import android.app.KeyguardManager;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.codec.AppContext;

import app.debug.AppUtils;

public class UnlockStatus extends StatusBase {
    private static final String TAG = "UnlockStatus";

    /**
     * The two actions registered here are the only ones receiveAction acts on; any other non-empty
     * string is logged as unsupported.
     */
    public UnlockStatus(Context context) {
        AppUtils.logDebug(TAG, "initialize()");
        addAction("android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED");
        addAction("android.intent.action.USER_PRESENT");
    }

    @Override
    public final void receiveAction(String str) {
        AppUtils.logDebug(TAG, "receiveAction, action = " + str);
        if (TextUtils.isEmpty(str)) {
            AppUtils.logError(TAG, "action is null");
            return;
        }
        // isDeviceSecure is true when a PIN, pattern or password protects the device. It is read
        // once per call and used by both branches.
        Boolean isDeviceSecure = ((KeyguardManager) AppContext.getContext().getSystemService("keyguard")).isDeviceSecure();
        AppUtils.logDebug(TAG, "isDvSecured: " + isDeviceSecure);
        if (str.equals("android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED")) {
            AppUtils.logDebug(TAG, "Action is dv policy manager state changed");
            if (isDeviceSecure) {
                AppUtils.logDebug(TAG, "add screen password, ignore");
                return;
            }
        } else if (str.equals("android.intent.action.USER_PRESENT")) {
            AppUtils.logDebug(TAG, "Action is user present");
            if (!isDeviceSecure) {
                AppUtils.logInfo(TAG, "without lock screen password, ignore");
                return;
            }
        } else {
            AppUtils.logError(TAG, "Action is not supported");
            return;
        }
        // A missing setting reads as -1, so it counts as off, the same as 0 or any value other
        // than 1.
        if (Settings.Global.getInt(AppContext.getContext().getContentResolver(), "enable_phone_unlock_watch", -1) != 1) {
            AppUtils.logInfo(TAG, "unlock switch is turned off");
            return;
        }
        AppUtils.logDebug(TAG, "unlock switch is turned on");
        AppContext.getContext();
        AppUtils.logDebug("StatusBroadcastSender", "export version not need assign member value");
        AppUtils.logDebug("StatusBroadcastSender", "export version not need sendBroadcast");
    }
}
