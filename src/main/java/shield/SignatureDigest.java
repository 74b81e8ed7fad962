/*
 * Fetches the package's signatures from PackageManager, hashes only the first one with the named
 * MessageDigest algorithm, and formats the digest bytes.
 */
package shield;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/** The digest of a package's signing certificate, as upper-case hex bytes joined by ':'. */
public final class SignatureDigest {
    /** "" when the package or the algorithm is not found. */
    public static String get(Context context, String algorithm, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // A package with no signing certificate reads as "", the same as a failed lookup.
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // The colon goes between bytes only: two bytes 0x0A, 0xFF give "0A:FF".
                if (builder.length() > 0) {
                    builder.append(':');
                }
                // b & 0xFF turns the signed byte into 0..255, so -1 prints as FF.
                builder.append(String.format("%02X", b & 0xFF));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
