package sdk;

import android.app.Activity;

import com.oplus.onet.R;

/**
 * Prepares the app's screens for the vendor UI look: lays the app's theme overlay
 * (R.style.ThemeOverlay_ONet: accent and control colours of switches and buttons) over an
 * activity's theme. attach() is for before the activity's views are made, init() for after
 * setContentView (views made later, such as dialogs, then take the overlay).
 */
public final class ONetSdkInitializer {
    public static final String NAME = "ONetSdkInitializer";

    public static final class Holder {
        public static final ONetSdkInitializer INSTANCE = new ONetSdkInitializer();
    }

    public void attach(Activity activity) {
        activity.getTheme().applyStyle(R.style.ThemeOverlay_ONet, true);
    }

    public void init(Activity activity) {
        attach(activity);
    }
}
