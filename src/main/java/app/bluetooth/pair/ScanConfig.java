/*
 * Carries the Context and a mutable pairType, defaulting to 16384, that the pair callback
 * overwrites and later reads.
 */
package app.bluetooth.pair;

import android.content.Context;

import com.heytap.accessory.discovery.IScanFilter;

import java.util.ArrayList;

public final class ScanConfig {
    public final Context context;
    public int pairType = 16384;
    public ArrayList<IScanFilter> scanFilters;

    public ScanConfig(Context context) {
        this.context = context;
    }
}
