package app.field.map;

import java.util.Arrays;
import java.util.Map;

/**
 * Map equality and hash codes of map fields, comparing byte[] values by content.
 */
public final class MapUtil {
    private static boolean valueEquals(Object a, Object b) {
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a == null ? b == null : a.equals(b);
    }

    private static int hash(Object o) {
        if (o instanceof byte[]) {
            return Arrays.hashCode((byte[]) o);
        }
        return o == null ? 0 : o.hashCode();
    }

    public static <K, V> boolean equals(Map<K, V> a, Map<K, V> b) {
        if (a == b) {
            return true;
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (Map.Entry<K, V> entry : a.entrySet()) {
            if (!b.containsKey(entry.getKey()) || !valueEquals(entry.getValue(), b.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /** The sum over the entries of key hash XOR value hash, so the order does not count. */
    public static <K, V> int calculateHashCodeForMap(Map<K, V> map) {
        int result = 0;
        for (Map.Entry<K, V> entry : map.entrySet()) {
            result += hash(entry.getKey()) ^ hash(entry.getValue());
        }
        return result;
    }
}
