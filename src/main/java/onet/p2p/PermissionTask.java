/*
 * Runnable that does one of two jobs, chosen by kind. Kind 0 treats the tag as the P2P manager and
 * sends arg as a status to each pending connect callback. Any other kind treats the tag as a
 * permission receiver and settles the helper's queued permission callbacks: arg of zero or more
 * counts as granted, and a negative arg counts as rejected.
 */
package onet.p2p;

import android.content.SharedPreferences;

import com.oplus.onet.callback.IPermissionCallback;

import app.codec.AppContext;
import app.debug.AppUtils;

import permission.PermissionGrantHelper;

import java.util.Iterator;
import java.util.Objects;

public final class PermissionTask implements Runnable {
    public final int arg;
    public final int kind;
    public final Object tag;

    @Override
    public final void run() {
        PermissionGrantHelper.PermissionReceiver permissionReceiver;
        switch (this.kind) {
            case 0:
                // P2pGroupManager posts this with a disconnect reason of 2 or 3. The callbacks
                // stay queued.
                Iterator it = ((ONetP2pManager) this.tag).pendingTasks.iterator();
                while (it.hasNext()) {
                    ((ONetP2pManager.ConnectCallback) it.next()).onStatus(this.arg);
                }
                return;
            default:
                // On a grant, the code saves permissionStatement=true in the sp_permission
                // preferences and rechecks each queued callback. It then clears the queue and
                // unregisters the receiver, all while holding the helper's lock.
                if (this.arg >= 0) {
                    permissionReceiver = (PermissionGrantHelper.PermissionReceiver) this.tag;
                    synchronized (permissionReceiver.helper) {
                        AppUtils.logDebug("GrantPermissionUtils", "permissionGranted");
                        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("sp_permission", 0).edit();
                        edit.putBoolean("permissionStatement", true);
                        // apply() writes the preference asynchronously, so the permission recheck
                        // below does not wait for the disk write.
                        edit.apply();
                        Iterator it2 = permissionReceiver.helper.pendingCallbacks.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                permissionReceiver.helper.pendingCallbacks.clear();
                                permissionReceiver.helper.unregisterPermissionReceiver();
                                break;
                            }
                            permissionReceiver.helper.checkAccessorySelfPermission((IPermissionCallback) it2.next());
                        }
                    }
                } else {
                    // On a rejection, each queued callback gets false with code -12, and then the
                    // queue is cleared and the receiver unregistered. Unlike the grant path, this
                    // runs without the helper's lock.
                    permissionReceiver = (PermissionGrantHelper.PermissionReceiver) this.tag;
                    Objects.requireNonNull(permissionReceiver.helper);
                    AppUtils.logError("GrantPermissionUtils", "PermissionRejected");
                    Iterator it3 = permissionReceiver.helper.pendingCallbacks.iterator();
                    while (true) {
                        if (!it3.hasNext()) {
                            permissionReceiver.helper.pendingCallbacks.clear();
                            permissionReceiver.helper.unregisterPermissionReceiver();
                            break;
                        }
                        permissionReceiver.helper.handleCallback((IPermissionCallback) it3.next(), false, -12);
                    }
                }
        }
    }

    /**
     * The parameter order is (tag, arg, kind), so new PermissionTask(manager, 2, 0) runs kind 0
     * and reports status 2.
     */
    public PermissionTask(Object obj, int i, int arg) {
        this.kind = arg;
        this.tag = obj;
        this.arg = i;
    }
}
