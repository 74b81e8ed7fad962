package tracking;

import apkinfo.Supplier;

/**
 * The warning text of a key over its limit; built only when the log asks for it.
 */
public final class FireWallMessage implements Supplier {
    public final FireWall wall;
    public final String key;
    public final long count;

    public FireWallMessage(FireWall wall, String key, long count) {
        this.wall = wall;
        this.key = key;
        this.count = count;
    }

    @Override
    public Object get() {
        return "event " + key + " is chatty: " + count + " events in " + wall.windowMs + " ms, limit " + wall.maxCount;
    }
}
