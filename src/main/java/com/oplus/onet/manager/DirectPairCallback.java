/*
 * Central-manager lifecycle callback that starts a direct pairing once the manager is ready. It
 * holds the pairing info, the pairing result callback and the context given at construction. On
 * initialization it informs the accessory manager and then requests the pair. On release it
 * reports to the accessory manager with the stored context rather than the application context.
 */
package com.oplus.onet.manager;

import android.content.Context;

import app.debug.AppUtils;
import com.heytap.accessory.bean.DirectPairInfo;
import com.heytap.accessory.bean.DiscoveryException;
import com.heytap.accessory.discovery.CentralManager;
import com.heytap.accessory.discovery.IDirectCallback;
import com.heytap.accessory.discovery.IManagerCallback;

public final class DirectPairCallback implements IManagerCallback {
    public final Context context;
    public final ONetAccessoryManager manager;
    public final IDirectCallback pairCallback;
    public final DirectPairInfo pairInfo;

    public DirectPairCallback(ONetAccessoryManager manager, DirectPairInfo pairInfo, IDirectCallback cb, Context context) {
        this.manager = manager;
        this.pairInfo = pairInfo;
        this.pairCallback = cb;
        this.context = context;
    }

    @Override
    public final void onInited() {
        AppUtils.logDebug("AccessoryManager", "directPairDv: Central manager connected");
        ONetAccessoryManager.handleCentralManagerInitialized(manager);
        try {
            // A DiscoveryException here is only logged, so pairCallback receives nothing from this
            // failure path.
            CentralManager.getInstance().directPair(pairInfo, pairCallback);
        } catch (DiscoveryException e) {
            StringBuilder sb = logging.ErrorLogger.newBuilder("directPair exception, e=");
            sb.append(e.getLocalizedMessage());
            AppUtils.logError("AccessoryManager", sb.toString());
        }
    }

    @Override
    public final void onReleased() {
        AppUtils.logDebug("AccessoryManager", "directPairDv: Central manager disconnected");
        ONetAccessoryManager.handleCentralManagerReleased(manager, context);
    }
}
