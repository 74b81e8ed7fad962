/*
 * When run, this checks whether the watched device has stopped feeding the watchdog for too long.
 * If so, it calls the listener's onDeath and stops the watchdog.
 */
package com.oplus.onet.util;

import app.ability2.RusConstants;
import app.debug.AppUtils;

public final class WatchDogRunnable implements Runnable {

    public final ONetDeviceWatchDog watchDog;

    public WatchDogRunnable(ONetDeviceWatchDog watchDog) {
        this.watchDog = watchDog;
    }

    @Override
    public final void run() {
        // The check is a strict greater-than. For example, with lastFeedTime 1000, current time
        // 7000 and a limit of 5000, the gap of 6000 fires, while a gap of exactly 5000 does not.
        if(System.currentTimeMillis() - this.watchDog.lastFeedTime > RusConstants.durationStopResponseWhenQueryStop) {
            AppUtils.logDebug("DeviceWatchDog", "callback.onDeath()");
            if(this.watchDog.queryWatchListener != null) {
                this.watchDog.queryWatchListener.onDeath();
            }

            this.watchDog.stop();
        }
    }
}
