/*
 * Holds route entries in two concurrent maps. One is keyed by name, and the other is keyed by a
 * CommonUtils value with its own name-keyed map.
 */
package topology2;

import app.util3.CommonUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class RouterTable {
    public ConcurrentHashMap<String, RouterSetData> routerSetDataByName = new ConcurrentHashMap();
    public ConcurrentHashMap<CommonUtils, ConcurrentHashMap<String, RouterSetData>> routerSetDataByLinkType = new ConcurrentHashMap();
}
