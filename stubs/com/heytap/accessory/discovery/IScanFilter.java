// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.discovery;

/** Marker of the scan filters (ClassScanFilter, StateScanFilter) passed to CentralManager.startScan. */
public interface IScanFilter {
}
