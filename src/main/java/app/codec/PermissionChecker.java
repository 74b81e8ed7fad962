package app.codec;

import android.content.Context;

import settings.ContentSettingsReader;

/** The "strengthen service" switch of the settings screen: while on, the service is kept alive. */
public final class PermissionChecker {
    /** Stored as "1" or "0"; on until the user turns it off. */
    public static boolean isStrengthServiceEnabled(Context context) {
        return ContentSettingsReader.getInt(context.getContentResolver(), "key_settings_strengthen_service_onet", 1) == 1;
    }
}
