package com.oplus.onet.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;

import app.debug.AppUtils;

/**
 * Watches a peer's ability queries. Each received query feeds the dog (start or reset); once no
 * query came for RusConstants.durationStopResponseWhenQueryStop, WatchDogRunnable calls
 * queryWatchListener.onDeath() and stops the dog.
 */
public final class ONetDeviceWatchDog {
    private static final String TAG = "DeviceWatchDog";
    /**
     * How often WatchDogRunnable checks the time since the last feed.
     */
    private static final long CHECK_INTERVAL_MS = 1000L;

    public volatile long lastFeedTime;
    public volatile WatchListener queryWatchListener;
    private Handler handler;
    private boolean running = false;

    private final Runnable checkTask = new Runnable() {
        private final WatchDogRunnable check = new WatchDogRunnable(ONetDeviceWatchDog.this);

        @Override
        public void run() {
            check.run();
            synchronized (ONetDeviceWatchDog.this) {
                if (running) {
                    handler.postDelayed(this, CHECK_INTERVAL_MS);
                }
            }
        }
    };

    /**
     * Feeds the dog and starts the periodic check if it is not running yet.
     */
    public synchronized void start() {
        lastFeedTime = System.currentTimeMillis();
        if (running) {
            return;
        }
        if (handler == null) {
            HandlerThread thread = new HandlerThread("onet_device_watchdog");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        running = true;
        AppUtils.logDebug(TAG, "start()");
        handler.postDelayed(checkTask, CHECK_INTERVAL_MS);
    }

    /**
     * Feeds the dog without starting it.
     */
    public void reset() {
        lastFeedTime = System.currentTimeMillis();
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        AppUtils.logDebug(TAG, "stop()");
        handler.removeCallbacks(checkTask);
    }

    public interface WatchListener extends IInterface {
        void onDeath();
    }
}
