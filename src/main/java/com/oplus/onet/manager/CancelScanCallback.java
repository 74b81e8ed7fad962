/*
 * Central-manager lifecycle callback used to cancel an accessory scan. When the manager is ready
 * it first tells the accessory manager about the initialization, then asks the CentralManager
 * singleton to cancel scanning. A discovery failure is only logged. On release it reports to the
 * accessory manager with the application context.
 */
package com.oplus.onet.manager;

import app.codec.AppContext;
import app.debug.AppUtils;
import com.heytap.accessory.bean.DiscoveryException;
import com.heytap.accessory.discovery.CentralManager;
import com.heytap.accessory.discovery.IManagerCallback;

public final class CancelScanCallback implements IManagerCallback {
    public final ONetAccessoryManager manager;

    public CancelScanCallback(ONetAccessoryManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onInited() {
        // The accessory manager is notified before the cancel call, so it sees the initialization
        // even if the cancel throws.
        ONetAccessoryManager.handleCentralManagerInitialized(manager);
        try {
            AppUtils.logDebug("AccessoryManager", "cancelScan");
            CentralManager.getInstance().cancelScan();
        } catch (DiscoveryException e) {
            StringBuilder sb = logging.ErrorLogger.newBuilder("cancelScan exception, e=");
            sb.append(e.getLocalizedMessage());
            AppUtils.logError("AccessoryManager", sb.toString());
        }
    }

    @Override
    public final void onReleased() {
        AppUtils.logInfo("AccessoryManager", "CentralManager: AF callback with onReleased()");
        ONetAccessoryManager.handleCentralManagerReleased(manager, AppContext.getContext());
    }
}
