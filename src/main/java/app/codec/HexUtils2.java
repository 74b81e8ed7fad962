package app.codec;

/**
 * Hex text of byte arrays. Hex strings serve as map keys, stored values and compared ids, so they
 * are always written in upper case; parsing takes either case.
 */
public final class HexUtils2 {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /** Null gives null; an empty array gives "". */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(out);
    }

    /** Null gives null. An odd length or a non-hex character throws IllegalArgumentException. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        int length = hex.length();
        if (length % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + length);
        }
        byte[] out = new byte[length / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
