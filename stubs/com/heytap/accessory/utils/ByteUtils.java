// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.utils;

public final class ByteUtils {
    private ByteUtils() {
    }

    /** The byte read as unsigned: 0xFF gives 255. */
    public static int ubyteToInt(byte b) {
        return b & 0xFF;
    }
}
