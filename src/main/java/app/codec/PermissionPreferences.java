package app.codec;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's default preferences file: permission switches, pairing records, senseless times. */
public final class PermissionPreferences {
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
