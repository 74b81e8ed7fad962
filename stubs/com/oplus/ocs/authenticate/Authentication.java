// Stand-in for the OCS capability authentication service (com.oplus.ocs.authenticate.Authentication, which asks the
// vendor's capability service whether a package holds a capability): only the member this app calls. The check stays
// in force: this stand-in grants nothing, so every caller takes its "authentication failure" path.
package com.oplus.ocs.authenticate;

import android.content.Context;
import android.util.Log;

public final class Authentication {
    private Authentication() {
    }

    /**
     * Returns the authorisation bytes for packageName holding capabilityName; here always none (an
     * empty array), whatever is asked.
     */
    public static byte[] authenticate(Context context, String packageName, String capabilityName, boolean flag) {
        Log.w("Authentication", "refused: " + packageName + " for " + capabilityName);
        return new byte[0];
    }
}
