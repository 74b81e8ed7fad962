/*
 * Stateless BiConsumer that turns on accessory discoverability with a timeout in seconds and a
 * passive flag; the shared INSTANCE can be reused. The Integer and Boolean arguments are unboxed,
 * so a null argument throws NullPointerException, which is not caught. A DiscoveryException from
 * the CentralManager singleton is logged and not rethrown.
 */
package com.oplus.onet.manager;

import app.debug.AppUtils;
import com.heytap.accessory.bean.DiscoveryException;
import com.heytap.accessory.discovery.CentralManager;

import java.util.function.BiConsumer;

public final class DiscoverabilityConsumer implements BiConsumer<Integer, Boolean> {
    public static final DiscoverabilityConsumer INSTANCE = new DiscoverabilityConsumer();

    public DiscoverabilityConsumer() {
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Integer timeOutSec, Boolean passive) {
        try {
            CentralManager.getInstance().enableDiscoverability(timeOutSec.intValue(), passive.booleanValue());
        } catch (DiscoveryException e) {
            StringBuilder sb = logging.ErrorLogger.newBuilder("enableDiscoverability DiscoveryException, e=");
            sb.append(e.getLocalizedMessage());
            AppUtils.logError("AccessoryManager", sb.toString());
        }
    }
}
