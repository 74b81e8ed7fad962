/*
 * Merge callback that only logs the merge flag and the merged device, and changes no state.
 */
package com.oplus.onet.dbr;

import app.debug.AppUtils;

public final class MergeNeighborCallback implements DbrProtocolManager.MergeCallback {
    @Override
    public void onMerged(boolean z, DbrDevice dbrDevice) {
        AppUtils.logDebug("DBR_DbrProtocolManager", "mergeNeighborBase, isMerged=" + z + ", mergedDbr=" + dbrDevice.toString());
    }
}
