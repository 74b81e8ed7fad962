/*
 * Central-manager lifecycle callback that starts the inner scan. Once the manager reports it is
 * initialized, the accessory manager is informed first and then the inner scan is requested from
 * the CentralManager singleton. A DiscoveryException is logged and not propagated. On release the
 * accessory manager is told, with the application context.
 */
package com.oplus.onet.manager;

import app.codec.AppContext;
import app.debug.AppUtils;
import com.heytap.accessory.bean.DiscoveryException;
import com.heytap.accessory.discovery.CentralManager;
import com.heytap.accessory.discovery.IManagerCallback;

public final class InnerScanCallback implements IManagerCallback {
    public final ONetAccessoryManager manager;

    public InnerScanCallback(ONetAccessoryManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onInited() {
        // The initialization is recorded before the scan call, so it still happens if
        // startInnerScan throws.
        ONetAccessoryManager.handleCentralManagerInitialized(manager);
        try {
            AppUtils.logDebug("AccessoryManager", "startCentralInnerScan onInited++");
            CentralManager.getInstance().startInnerScan();
        } catch (DiscoveryException e) {
            StringBuilder sb = logging.ErrorLogger.newBuilder("startCentralInnerScan exception, e=");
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
