package metrics;

import android.os.SystemClock;

import app.debug.AppUtils;

import java.util.HashMap;

/**
 * Timing and count log of link flows. start/stop time a named phase (e.g. "discovery"); track
 * marks a point of a flow and logs the time since the previous mark of the same label; record
 * and onDeviceConnected count events per peer.
 */
public final class MetricsTracker {
    private static final String TAG = "MetricsTracker";
    private static final HashMap<String, Long> startTimes = new HashMap<>();
    private static final HashMap<String, Long> marks = new HashMap<>();
    private static final HashMap<String, Integer> counts = new HashMap<>();

    public static synchronized void start(String phase) {
        startTimes.put(phase, SystemClock.elapsedRealtime());
        AppUtils.logDebug(TAG, phase + " start");
    }

    /** The phase's duration in ms, or -1 when it was not started. */
    public static synchronized long stop(String phase) {
        Long begin = startTimes.remove(phase);
        if (begin == null) {
            AppUtils.logDebug(TAG, phase + " stop, not started");
            return -1L;
        }
        long cost = SystemClock.elapsedRealtime() - begin;
        AppUtils.logDebug(TAG, phase + " stop, cost=" + cost + "ms");
        return cost;
    }

    /** The time in ms since the previous mark of this label, or -1 for its first mark. */
    public static synchronized long track(String label) {
        long now = SystemClock.elapsedRealtime();
        Long previous = marks.put(label, now);
        long sincePrevious = previous == null ? -1L : now - previous;
        AppUtils.logDebug(TAG, label + ", since previous=" + sincePrevious + "ms");
        return sincePrevious;
    }

    /** Counts one event (e.g. a DBR hello) from the peer; returns its count so far. */
    public static synchronized int record(String peerId) {
        Integer count = counts.get(peerId);
        int newCount = count == null ? 1 : count + 1;
        counts.put(peerId, newCount);
        AppUtils.logDebug(TAG, "record " + peerId + ", count=" + newCount);
        return newCount;
    }

    public static int onDeviceConnected(String dvd) {
        return record("connected " + dvd);
    }
}
