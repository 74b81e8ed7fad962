// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

import com.heytap.accessory.discovery.IScanFilter;

/** Pair-state filter: a scan reports only devices in this pair state. */
public class StateScanFilter implements IScanFilter {
    private int pairState = -1;

    public static StateScanFilter create() {
        return new StateScanFilter();
    }

    public StateScanFilter setPairState(int pairState) {
        this.pairState = pairState;
        return this;
    }

    public int getPairState() { return pairState; }
}
