package settings;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

/** Reads and writes the app's switches and flags, kept as global settings. */
public final class ContentSettingsReader {
    public static final Uri uri = Settings.Global.CONTENT_URI;

    /** An absent or non-numeric value reads as defaultValue. */
    public static int getInt(ContentResolver resolver, String name, int defaultValue) {
        String value = Settings.Global.getString(resolver, name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Null when absent. */
    public static String getString(ContentResolver resolver, String name) {
        return Settings.Global.getString(resolver, name);
    }

    public static boolean putString(ContentResolver resolver, String name, String value) {
        return Settings.Global.putString(resolver, name, value);
    }
}
