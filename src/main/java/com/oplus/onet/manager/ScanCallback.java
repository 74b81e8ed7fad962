/*
 * Central-manager lifecycle callback that starts an accessory scan once the manager is ready. It
 * holds the scan setting, filter list, result callback and context given at construction.
 * Initialization informs the accessory manager and then passes the three scan arguments to the
 * CentralManager singleton unchanged. On release it reports to the accessory manager with the
 * stored context.
 */
package com.oplus.onet.manager;

import android.content.Context;

import app.debug.AppUtils;
import com.heytap.accessory.bean.DiscoveryException;
import com.heytap.accessory.bean.ScanSetting;
import com.heytap.accessory.discovery.CentralManager;
import com.heytap.accessory.discovery.IManagerCallback;
import com.heytap.accessory.discovery.IScanCallback;

import java.util.List;

public final class ScanCallback implements IManagerCallback {
    public final Context context;
    public final ONetAccessoryManager manager;

    /**
     * Passed as given to startScan; this class neither reads nor copies the list, so later changes
     * by the caller before initialization are what the scan receives.
     */
    public final List filters;
    public final ScanSetting setting;
    public final IScanCallback scanCallback;

    public ScanCallback(ONetAccessoryManager manager, ScanSetting setting, List filters, IScanCallback cb, Context context) {
        this.manager = manager;
        this.setting = setting;
        this.filters = filters;
        this.scanCallback = cb;
        this.context = context;
    }

    @Override
    public final void onInited() {
        // The initialization is recorded before the scan starts, so it is still recorded when
        // startScan throws a DiscoveryException, which is only logged.
        ONetAccessoryManager.handleCentralManagerInitialized(manager);
        try {
            AppUtils.logDebug("AccessoryManager", "startScan");
            CentralManager.getInstance().startScan(setting, filters, scanCallback);
        } catch (DiscoveryException e) {
            StringBuilder sb = logging.ErrorLogger.newBuilder("startScan exception, e=");
            sb.append(e.getLocalizedMessage());
            AppUtils.logError("AccessoryManager", sb.toString());
        }
    }

    @Override
    public final void onReleased() {
        AppUtils.logInfo("AccessoryManager", "CentralManager: AF callback with onReleased()");
        ONetAccessoryManager.handleCentralManagerReleased(manager, context);
    }
}
