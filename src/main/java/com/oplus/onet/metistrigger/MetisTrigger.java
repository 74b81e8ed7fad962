/*
 * Singleton that owns the device cache and starts the reminder service. initMetisDvManager creates
 * the cache if needed and fills it on a background thread, and clearDeviceCache tears it down.
 * startMetis calls CommonUtils.setAppAliveState once at least a second has passed since boot;
 * before that, it defers the call through StartHandler on the main looper.
 */
package com.oplus.onet.metistrigger;

import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import app.codec.BackgroundExecutor;
import app.codec.OplusVersion;
import app.debug.AppUtils;
import app.nearby.DeviceManager;
import app.util3.CommonUtils;

import java.util.Objects;

public final class MetisTrigger {
    /**
     * Minimum elapsedRealtime before a start is allowed, and also the retry delay.
     */
    public static final Long startDelayMillis = 1000L;
    public MetisDeviceManager manager;
    public AbilityObserver abilityObserver = new AbilityObserver();
    public StartHandler handler = new StartHandler(Looper.getMainLooper());

    public final void clearDeviceCache() {
        StringBuilder j = logging.ErrorLogger.newBuilder("clearDeviceCache cache=");
        j.append(this.manager);
        AppUtils.logDebug("MtTrigger", j.toString());
        MetisDeviceManager mtDvCache = this.manager;
        if (mtDvCache != null) {
            DeviceManager deviceManager = DeviceManager.InstanceHolder.instance;
            int myPid = Process.myPid();
            deviceManager.removeCallbackByPid(myPid);
            // Nulling the map, not only clearing it, tells a running initDeviceCache task and the
            // registered callback to stop.
            if (mtDvCache.devices != null) {
                mtDvCache.devices.clear();
                mtDvCache.devices = null;
            }
            this.manager = null;
        }
    }

    public final void initMetisDvManager() {
        AppUtils.logDebug("MtTrigger", "initMetisDvManager");
        if (this.manager == null) {
            this.manager = new MetisDeviceManager();
        }
        MetisDeviceManager initDvCache = this.manager;
        // The task gets this local reference, so it keeps working on the same manager even if
        // clearDeviceCache nulls the field in the meantime.
        Objects.requireNonNull(initDvCache);
        BackgroundExecutor.execute(() -> MetisDeviceManager.initDeviceCache(initDvCache));
    }

    public final boolean startMetis() {
        if (!OplusVersion.isOplusOsBelow27()) {
            AppUtils.logDebug("MtTrigger", "Oplus OS VERSION >=13.1 , metis trigger is not use");
            return false;
        } else if (Long.valueOf(SystemClock.elapsedRealtime()).longValue() >= startDelayMillis.longValue() + 0) {
            AppUtils.logDebug("MtTrigger", "startMetis()");
            CommonUtils.setAppAliveState();
            return true;
        } else {
            // Too early after boot: retry once the delay has passed
            AppUtils.logDebug("MtTrigger", "startMetis() in 1 seconds later");
            // Removing pending messages keeps a single retry queued. For example, a call at 400 ms
            // of uptime runs the start at about 1400 ms.
            this.handler.removeMessages(101);
            this.handler.sendEmptyMessageDelayed(101, startDelayMillis.longValue());
            return false;
        }
    }

    public static final class MetisTriggerHolder {
        public static final MetisTrigger instance = new MetisTrigger();
    }
}
