package app.codec;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import app.feature.FeatureManager;
import settings.ContentSettingsReader;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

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

    /** A network is available when there is an active network. */
    public static boolean isAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null && connectivityManager.getActiveNetwork() != null;
    }

    /** The global switch "onet_keep_p2p_alive" (absent reads as off) keeps P2P up when BT is gone. */
    public static boolean keepsP2pAlive() {
        return ContentSettingsReader.getInt(AppContext.getContext().getContentResolver(), "onet_keep_p2p_alive", 0) > 0;
    }

    /** Senseless connection is disabled when its switch is off (a missing setting reads as on). */
    public static boolean isDisabled() {
        return ContentSettingsReader.getInt(AppContext.getContext().getContentResolver(), "senseless_connection_switch", 1) <= 0;
    }

    /** An app running for a user other than the system user is restricted. */
    public static boolean isRestricted() {
        return !FeatureManager.getInstance().systemUser;
    }

    /** A tablet hands an active disconnect to its peer over data sync (message 11001). */
    public static boolean isDataSyncMode() {
        return isTablet();
    }

    /** More than one display is attached. */
    public static boolean isMultiScreenExist() {
        DisplayManager displayManager = (DisplayManager) AppContext.getContext().getSystemService(Context.DISPLAY_SERVICE);
        return displayManager != null && displayManager.getDisplays().length > 1;
    }

    /** Keeps the hex id of a device connected over BT (types 1 and 32). */
    public static void recordDeviceId(byte[] deviceId) {
        addDevice("connected_devices", deviceId);
    }

    /** Keeps the hex id of a device paired for BT (types 1 and 32). */
    public static void recordPairedDevice(byte[] deviceId) {
        addDevice("paired_devices", deviceId);
    }

    private static synchronized void addDevice(String key, byte[] deviceId) {
        String id = HexUtils2.bytesToHex(deviceId);
        if (id == null || id.isEmpty()) {
            return;
        }
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("onet_device_record", 0);
        Set<String> ids = new HashSet<>(preferences.getStringSet(key, new HashSet<>()));
        if (ids.add(id)) {
            preferences.edit().putStringSet(key, ids).apply();
        }
    }
}
