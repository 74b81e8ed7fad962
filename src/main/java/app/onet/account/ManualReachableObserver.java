/*
 * Reachability observer that turns a manually linked device's first reachable report into account
 * matching on the AccountManager held as target. registerDeviceReachableObserver marks the device
 * TRUE in manualLinkedMap, and the first reachable report flips the mark to FALSE. The observer
 * then starts a match if the account is logged in, or sends both not-logged-in messages to the
 * device otherwise.
 */
package app.onet.account;

import android.content.Context;

import app.datasync.DataSyncManager;
import app.datasync.ReachableObserver;
import app.debug.AppUtils;
import app.debug.DebugFormatter;

import apkinfo.Supplier;

import com.oplus.onet.dbr.GenericCallback;

public final class ManualReachableObserver implements ReachableObserver, GenericCallback, Supplier {
    /**
     * Held as Object; onReachabilityChanged casts it to AccountManager, so it must be one on that
     * path.
     */
    public final Object target;

    public ManualReachableObserver(Object obj) {
        this.target = obj;
    }

    @Override // apkinfo.Supplier
    public final Object get() {
        Context context = (Context) this.target;
        String str = "P2pTaskManager";
        return "add Task failed: bean or context is null. context=" + context;
    }

    @Override // app.datasync.ReachableObserver
    public final void onReachabilityChanged(boolean z, String str) {
        AccountManager accountManager = (AccountManager) this.target;
        AppUtils.logDebug("ONetAccountManager", "DeviceReachableObserverManual:isReachable=" + z + ", onetId=" + DebugFormatter.formatString(str) + ", mManualLinkedMap=" + String.valueOf(accountManager.manualLinkedMap.get(str)));
        // Only an explicit TRUE counts; a missing entry or FALSE triggers nothing.
        boolean equals = Boolean.TRUE.equals(accountManager.manualLinkedMap.get(str));
        AppUtils.logDebug("ONetAccountManager", "onetId=" + DebugFormatter.formatString(str) + ", isManualLinked=" + equals);
        if (z && equals) {
            // Clearing the mark before matching keeps a repeated reachable report from starting a
            // second match.
            accountManager.manualLinkedMap.put(str, Boolean.FALSE);
            if (accountManager.isAccountLogin()) {
                accountManager.startAccountMatch(str);
            } else {
                accountManager.notifyAccountNotLogin(str);
                DataSyncManager.InstanceHolder holder = DataSyncManager.InstanceHolder.holder;
                DataSyncManager.InstanceHolder.dataSyncManager.sendModule21Message(str, "account_state_notify_pc_onet_msg_type", String.valueOf(2));
            }
        } else {
            // An unreachable report also removes the entry, so a later reachable report does not
            // match until the device is marked again.
            accountManager.manualLinkedMap.remove(str);
        }
    }
}
