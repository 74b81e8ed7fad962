// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

import com.heytap.accessory.discovery.IScanFilter;

import java.util.HashMap;
import java.util.HashSet;

/** Device-class filter: major type to the set of minor types a scan reports. */
public class ClassScanFilter implements IScanFilter {
    private final HashMap<Integer, HashSet<Integer>> map = new HashMap<>();

    public static ClassScanFilter create() {
        return new ClassScanFilter();
    }

    public ClassScanFilter put(int major, int minor) {
        map.computeIfAbsent(major, k -> new HashSet<>()).add(minor);
        return this;
    }

    public HashMap<Integer, HashSet<Integer>> getMap() { return map; }
}
