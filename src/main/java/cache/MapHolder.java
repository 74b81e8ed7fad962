/*
 * Holds one raw HashMap that is created empty at construction and stays publicly reachable and
 * mutable.
 */
package cache;

import java.util.HashMap;

public final class MapHolder {

    public HashMap entries;

    public MapHolder() {
        this.entries = new HashMap();
    }
}
