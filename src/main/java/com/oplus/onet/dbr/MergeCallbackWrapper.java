/*
 * Decorates a MergeCallback by logging the merge outcome and the device, then forwarding both
 * unchanged to the wrapped callback. mergeNeighborBase uses it on the event-driven connect path.
 */
package com.oplus.onet.dbr;

import com.oplus.onet.dbr.DbrProtocolManager.MergeCallback;
import app.debug.AppUtils;

public final class MergeCallbackWrapper implements MergeCallback {
    public final MergeCallback delegate;

    public MergeCallbackWrapper(MergeCallback mergeCallback) {
        this.delegate = mergeCallback;
    }

    @Override
    public final void onMerged(boolean z, DbrDevice dbrDevice) {
        AppUtils.logDebug("DBR_DbrProtocolManager", "mergeNeighborTable onMerged, isMerged=" + z + ", mergedDbr=" + dbrDevice.toString());
        this.delegate.onMerged(z, dbrDevice);
    }
}
