package utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Devices known to be 13.1 pads reached over BT, keyed by hex dvd (TRUE = a 13.1 pad).
 */
public final class Utils {
    public static final ConcurrentHashMap<String, Boolean> btDeviceMap = new ConcurrentHashMap<>();
}
