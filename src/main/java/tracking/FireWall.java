package tracking;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * Rate limit of OplusTrack events: per key the times of the recent events; more than maxCount
 * within windowMs are rejected. EventTracker reads and updates eventTimes.
 */
public final class FireWall {
    public final Map<String, Queue<Long>> eventTimes = new HashMap<>();
    public final long windowMs;
    public final long maxCount;

    public FireWall(Builder builder) {
        this.windowMs = builder.windowMs;
        this.maxCount = builder.maxCount;
    }

    public static final class Builder {
        /** One minute. */
        public long windowMs = 60_000L;
        public long maxCount = 10;
    }
}
