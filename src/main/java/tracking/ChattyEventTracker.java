/*
 * Keeps one shared, thread-safe tally of dropped events keyed by appId_logTag_eventId, and logs
 * the running count on each drop.
 */
package tracking;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

import app.debug.AppUtils;
import event.TrackEvent;

/**
 * Takes the events the fire wall rejected: they are not sent, only counted per key.
 */
public final class ChattyEventTracker {
    private static final String TAG = "ChattyEventTracker";

    public final ConcurrentHashMap<String, Integer> droppedCounts = new ConcurrentHashMap<>();

    public static final class InstanceHolder {
        public static final ChattyEventTracker INSTANCE = new ChattyEventTracker();
    }

    public void handle(Context context, TrackEvent event) {
        String key = event.appId + "_" + event.logTag + "_" + event.eventId;
        // merge is atomic per key, so when two threads drop the same key the counts are 1 then 2;
        // the first drop of a key inserts 1.
        int count = droppedCounts.merge(key, 1, Integer::sum);
        AppUtils.logDebug(TAG, "dropped chatty event " + key + ", count=" + count);
    }
}
