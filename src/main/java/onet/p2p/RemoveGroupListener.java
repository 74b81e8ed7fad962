/*
 * Handles the result of a remove-group request. A failure is logged and, when the manager holds a
 * remove-group listener, forwarded with the code plus 5000. Success is only logged here, because
 * P2pGroupManager reports it once a disconnect arrives while status is REMOVE_GROUP.
 */
package onet.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.debug.AppUtils;

public final class RemoveGroupListener implements WifiP2pManager.ActionListener {
    public final ONetP2pManager where;

    @Override
    public final void onFailure(int i) {
        ONetP2pManager.logFailure(this.where, i, "removeGroup onFailure");
        if (this.where.removeGroupListener != null) {
            this.where.removeGroupListener.onFailure(i + 5000);
        }
    }

    public RemoveGroupListener(ONetP2pManager oNetP2pManager) {
        this.where = oNetP2pManager;
    }

    @Override
    public final void onSuccess() {
        AppUtils.logDebug("ONetP2pManager", "removeGroup onSuccess");
    }
}
