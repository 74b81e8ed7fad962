/*
 * Declares FLAG_DEFAULT as zero; loading the class runs a static block that decodes a Base64 text
 * into a UTF-8 string.
 */
package apkinfo;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Constants {
    public static final int FLAG_DEFAULT = 0x00000000;

    static {
        new String(
                Base64.decode("Y29tLm5lYXJtZS5zdGF0aXN0aWNzLnJvbQ==", Base64.DEFAULT),
                StandardCharsets.UTF_8);
    }
}
