// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory;

public final class Config {
    /** Version code of this SDK, which the service compares with its own. */
    public static final int SDK_VERSION_CODE = 10000;

    private Config() {
    }

    public static int getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }
}
