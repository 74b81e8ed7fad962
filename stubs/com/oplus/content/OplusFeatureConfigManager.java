// Stand-in for the vendor framework's feature registry (com.oplus.content.OplusFeatureConfigManager in the device's
// system image): only the members this app calls. A feature is present when the package manager declares it as a
// system feature (under Robolectric: ShadowPackageManager.setSystemFeature), so the device's features are input.
package com.oplus.content;

import android.app.ActivityThread;
import android.content.Context;

public final class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        Context context = ActivityThread.currentApplication();
        return context != null && context.getPackageManager().hasSystemFeature(name);
    }
}
