/*
 * Sends analytics events under a fixed log tag, rate-limited per event key. trackEvent builds a
 * TrackEvent and records its time in the shared firewall's sliding window for the key
 * appId_logTag_eventId. If the window count is within the limit, it posts the event to the work
 * thread; if not, it hands the event to ChattyEventTracker. The firewall and its per-key queues
 * are static, so one limit covers every caller in the process.
 */
package app.track;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import androidx.appcompat.widget.k0_2;
import androidx.emoji2.text.e_2;

import event.TrackEvent;

import tracking.ChattyEventTracker;
import tracking.FireWall;
import tracking.FireWallMessage;
import tracking.WorkThread;

import util.ByteArrayUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.regex.Pattern;

public final class EventTracker {

    /**
     * Built once in the static initializer from a default FireWall.Builder; its windowMs and
     * maxCount set the rate limit.
     */
    public static final FireWall firewall;

    /**
     * One tracker per app code, created by the statistics setup of the service start-up.
     */
    public static final HashMap instances = new HashMap();

    public final Context context;
    /**
     * Resolves the app's package, version and label from the given AppInfo, filling empty fields
     * at construction.
     */
    public final AppInfoResolver resolver;

    public EventTracker(Context context, AppInfo appInfo) {
        this.context = context;
        this.resolver = new AppInfoResolver(context, appInfo);
    }

    public static boolean trackEvent(Context context, String eventId, Map map) {
        TrackEvent event = new TrackEvent(context);
        // The tag is stored both in the event field, which feeds the rate-limit key, and as the
        // logTag entry in the event's data; the event id is stored the same two ways.
        event.logTag = "10660001";
        event.put("logTag", "10660001");
        event.eventId = eventId;
        event.put("eventID", eventId);
        event.addParams(map);
        // Limits apply per app, tag and event id, so an event id such as open has its own queue
        // under appId_tag_open, separate from every other event id.
        String key = event.appId + "_" + event.logTag + "_" + event.eventId;
        FireWall wall = firewall;
        Queue<Long> queue = wall.eventTimes.get(key);
        if (queue == null) {
            queue = new LinkedList<>();
            wall.eventTimes.put(key, queue);
        }
        long now = SystemClock.elapsedRealtime();
        // The current call is added before trimming, so the count below includes this event.
        queue.add(now);
        // Drop timestamps that fell out of the time window
        for (Long time = queue.peek(); time != null && time < now - wall.windowMs; time = queue.peek()) {
            // elapsedRealtime values are added in increasing order, so trimming stops at the first
            // timestamp still inside the window. Example: with windowMs 60000 and now 100000,
            // times below 40000 are removed and 40000 itself stays.
            queue.poll();
        }
        long count = queue.size();
        // Example: were maxCount 10, the tenth event in the window is allowed and the eleventh is
        // not.
        boolean allowed = count <= wall.maxCount;
        boolean sent = false;
        // Warns only at over-limit counts ending in 1, such as 11, 21 and 31, rather than on every
        // rejected event during a burst.
        if (!allowed && count % 10 == 1L) {
            ByteArrayUtils.logWarn("FireWall", new FireWallMessage(wall, key, count));
        }
        // Over-limit events are not dropped silently: they go to ChattyEventTracker on the work
        // thread, unless the application context is null, in which case only an error is logged.
        // In both cases the method returns false.
        if (!allowed) {
            ChattyEventTracker tracker = ChattyEventTracker.InstanceHolder.INSTANCE;
            Objects.requireNonNull(tracker);
            Context applicationContext = event.context.getApplicationContext();
            if (applicationContext == null) {
                ByteArrayUtils.logError("ChattyEventTracker", ErrorMessage.CONTEXT_EMPTY);
            } else {
                WorkThread.post(new e_2(tracker, applicationContext, event, 3));
            }
        } else {
            try {
                if (ByteArrayUtils.debug) {
                    Log.v("OplusTrack-OplusTrack", "onCommon logTag is " + event.logTag + ",eventID:" + event.eventId + ",flagSendTo:1");
                }
                // The post sits inside try, so an exception is logged through ExceptionMessage and
                // turns into false instead of propagating.
                WorkThread.post(new k0_2(event, 6));
                sent = true;
            } catch (Exception e) {
                ByteArrayUtils.logError("OplusTrack", new ExceptionMessage(e, ExceptionMessage.TRACK));
            }
        }
        // True only when the event passed the rate limit and was posted without an exception.
        return sent;
    }

    static {
        Pattern.compile("^[a-zA-Z0-9\\_\\-]{1,64}$");
        final FireWall.Builder builder = new FireWall.Builder();
        firewall = new FireWall(builder);
    }

}
