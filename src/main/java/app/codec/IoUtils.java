package app.codec;

import android.content.Context;
import android.database.Cursor;
import android.os.PowerManager;

import java.io.Closeable;
import java.io.IOException;

/** Small device and stream helpers. */
public final class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do on a failed close
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) AppContext.getContext().getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    /** A tablet declares the system feature "oplus.hardware.type.tablet". */
    public static boolean isTablet() {
        return AppContext.getContext().getPackageManager().hasSystemFeature("oplus.hardware.type.tablet");
    }
}
