/*
 * Provides a single shared helper for permission results. A broadcast receiver filters for the
 * permission-result action, reads an int result and hands it to a PermissionTask on the background
 * executor, so no result work runs in onReceive. A separate path asks the accessory manager to
 * check location availability and forwards the outcome to a caller's callback through
 * handleCallback. The receiverRegistered flag keeps unregistering in step with registration.
 */
package permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.heytap.accessory.discovery.IPermissionGrantCallback;
import com.oplus.onet.callback.IPermissionCallback;
import com.oplus.onet.manager.ONetAccessoryManager;

import app.codec.AppContext;
import app.codec.BackgroundExecutor;
import app.debug.AppUtils;
import onet.p2p.PermissionTask;

import java.util.ArrayList;

public final class PermissionGrantHelper {

    /**
     * These are location plus the three runtime Bluetooth permissions for advertising, connecting
     * and scanning.
     */
    public static final String[] REQUIRED_PERMISSIONS = new String[] {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_SCAN"
    };

    public final ArrayList pendingCallbacks = new ArrayList<>();
    /**
     * This is cleared only after unregisterReceiver succeeds, so a failed attempt leaves it true
     * and a later call tries again.
     */
    public boolean receiverRegistered = false;
    /**
     * The receiver is built with this helper so that each PermissionTask it posts can reach the
     * helper through it.
     */
    public final BroadcastReceiver permissionReceiver = new PermissionReceiver(this);

    /**
     * Hands each result to PermissionTask together with the helper it belongs to.
     */
    public static final class PermissionReceiver extends BroadcastReceiver {
        public final PermissionGrantHelper helper;

        public PermissionReceiver(PermissionGrantHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !intent.getAction().equals("oplus.intent.action.permission_result")) {
                return;
            }
            // A missing extra defaults to 0, the same code the confirm listener passes to
            // broadcastPermissionResult.
            int result = intent.getIntExtra("PERMISSION_CALLBACK_RESULT", 0);
            AppUtils.logDebug("GrantPermissionUtils", "PermissionReceiver, onReceive: " + result);
            // The task reaches the helper through this receiver; the work runs on the background
            // executor rather than in onReceive.
            BackgroundExecutor.execute(new PermissionTask(this, result, 1));
        }
    }

    /**
     * This holder class is initialized once, on first access, under the JVM's class-initialization
     * lock, so the single instance is created lazily and only once.
     */
    public static final class InstanceHolder {
        public static final PermissionGrantHelper instance = new PermissionGrantHelper();
    }

    /**
     * Relays the manager's answer to callback: success calls onGrantedSuccess, and any failure
     * calls onGrantedFail(-13), whatever error code the manager reported.
     */
    public void checkAccessorySelfPermission(IPermissionCallback callback) {
        try {
            ONetAccessoryManager.getInstance().checkLocationIsAvailable2(new IPermissionGrantCallback() {
                @Override
                public void onGrantedFail(int errorCode) {
                    AppUtils.logDebug("GrantPermissionUtils", "checkAccessorySelfPermission, fail!");
                    handleCallback(callback, false, -13);
                }

                @Override
                public void onGrantedSuccess() {
                    AppUtils.logDebug("GrantPermissionUtils", "checkAccessorySelfPermission, success!");
                    handleCallback(callback, true, 0);
                }
            });
        } catch (Exception e) {
            // If the request itself throws, the error is only logged and callback is never
            // invoked.
            AppUtils.logErrorThrowable("GrantPermissionUtils", "checkAccessorySelfPermission,Exception :", e);
        }
    }

    /**
     * errorCode is ignored on success. Exceptions thrown by the caller's callback are logged and
     * swallowed here, so they never propagate to the code that reported the result.
     */
    public void handleCallback(IPermissionCallback callback, boolean success, int errorCode) {
        try {
            if (success) {
                callback.onGrantedSuccess();
            } else {
                callback.onGrantedFail(errorCode);
            }
        } catch (Exception e) {
            AppUtils.logErrorThrowable("GrantPermissionUtils", "handleCallback,Exception :", e);
        }
    }

    public void unregisterPermissionReceiver() {
        AppUtils.logDebug("GrantPermissionUtils", "unregisterPermissionBroadcastReceiver, hasRegistered: " + receiverRegistered);
        // When the receiver is not registered this does nothing, so repeated calls only log.
        if (receiverRegistered) {
            try {
                AppContext.getContext().unregisterReceiver(permissionReceiver);
                receiverRegistered = false;
            } catch (Exception e) {
                AppUtils.logErrorThrowable("GrantPermissionUtils", "unregisterPermissionBroadcastReceiver, Exception!", e);
            }
        }
    }

}
