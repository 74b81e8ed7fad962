/*
 * Observer registered by sendOnetMessage that holds one JSON payload for target until reachability
 * is reported. On a true report, it sends payload to the stored target, with 11003 passed as both
 * number and string, then unregisters using the list it was registered with. False reports are
 * ignored.
 */
package com.oplus.onet.manager;

import com.google.gson.JsonObject;
import app.datasync.DataSyncManager;
import app.datasync.ReachableObserver;
import app.debug.AppUtils;

import java.util.List;

public final class ReachableMessageCallback implements ReachableObserver {
    public final String target;
    public final JsonObject payload;
    public final List observers;


    public ReachableMessageCallback(String target, JsonObject payload, List observers) {
        this.target = target;
        this.payload = payload;
        this.observers = observers;
    }

    @Override
    public void onReachabilityChanged(boolean reachable, String onetId) {
        AppUtils.logDebug("AccessoryManager",
                "isReachable " + reachable + "; onetId " + onetId);
        if (reachable) {
            DataSyncManager datasyncManager = DataSyncManager.InstanceHolder.dataSyncManager;
            datasyncManager.sendMessage(target,
                    11003,
                    String.valueOf(11003),
                    payload.toString());

            // Unregistering after the first send keeps later reachability changes from sending
            // again.
            datasyncManager.unregisterReachableObserver(this, observers);
        }
    }
}
