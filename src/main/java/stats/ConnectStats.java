package stats;

import android.content.SharedPreferences;

import app.codec.AppContext;
import app.debug.AppUtils;
import com.oplus.onet.device.ONetDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Connect and scan statistics, kept in the "onet_statics_preference" SharedPreferences. A daily
 * item (e.g. "onet_daily_connect_count") keeps the day it was last recorded under
 * "<item>_date" and that day's count under "<item>"; a new day starts the count again.
 */
public final class ConnectStats {
    private static final String TAG = "Statistics";
    public static final String PREFERENCE = "onet_statics_preference";
    /** Statistics setup runs once per process (StreamDispatchTask, service start-up). */
    public static volatile boolean initialized;
    public static volatile boolean debugLog;
    /** A test environment tracks no events. */
    public static volatile boolean testEnv;
    public static volatile boolean connected;
    public static volatile boolean reported;
    public static volatile boolean statusSevenRecorded;
    public static volatile boolean statusNineRecorded;
    /** The statistics period that buildKey names; set by the forced DBR statistics task. */
    public static volatile int period;

    private static SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences(PREFERENCE, 0);
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** True once the daily item has been recorded today; a record of another day does not count. */
    public static boolean isRecordedToday(String dailyKey) {
        return today().equals(preferences().getString(dailyKey + "_date", ""));
    }

    private static synchronized int countToday(String dailyKey) {
        SharedPreferences preferences = preferences();
        String day = today();
        int count = day.equals(preferences.getString(dailyKey + "_date", "")) ? preferences.getInt(dailyKey, 0) + 1 : 1;
        preferences.edit().putString(dailyKey + "_date", day).putInt(dailyKey, count).apply();
        if (debugLog) {
            AppUtils.logDebug(TAG, "record " + dailyKey + ", day=" + day + ", count=" + count);
        }
        return count;
    }

    /** Events are tracked only after statistics setup and never in a test environment. */
    public static boolean isEventDisabled(String eventId) {
        boolean disabled = testEnv || !initialized;
        if (disabled && debugLog) {
            AppUtils.logDebug(TAG, "event disabled: " + eventId);
        }
        return disabled;
    }

    /** How the link was set up (1 pairing, 2 direct join, 3 already paired); read back as "checkFirst". */
    public static void record(int checkFirst) {
        preferences().edit().putInt("checkFirst", checkFirst).apply();
    }

    /** The connect scene (1 direct, 3 normal, 4 senseless); read back as "ScenesType". */
    public static void setConnectMode(int scenesType) {
        preferences().edit().putInt("ScenesType", scenesType).apply();
    }

    /** Counts today's connect, with the connected device type. */
    public static void saveConnectStatsInfo(ONetDevice device) {
        countToday("onet_daily_connect_count");
        String typeKey = "connect_device_type_" + device.getDeviceType();
        SharedPreferences preferences = preferences();
        preferences.edit().putInt(typeKey, preferences.getInt(typeKey, 0) + 1).apply();
    }

    /** A device reported to a scan client at the given stage counts as today's device scan. */
    public static void recordStage(int stage) {
        countToday("onet_daily_devicescan_count");
        preferences().edit().putInt("stage", stage).apply();
    }

    /** A status event of an ability check; the day's first check time is kept. */
    public static void recordEvent(int status) {
        boolean first = !isRecordedToday("onet_daily_ability_check_time");
        countToday("onet_daily_ability_check_time");
        SharedPreferences.Editor editor = preferences().edit().putInt("status", status);
        if (first) {
            editor.putLong("ability_check_time", System.currentTimeMillis());
        }
        editor.apply();
    }

    /** The first senseless switch state, kept as "senselessSwitch" (BackgroundTask checks it). */
    public static void recordSenselessSwitch(int state) {
        countToday("onet_daily_senseless_switch");
        preferences().edit().putString("senselessSwitch", String.valueOf(state)).apply();
    }

    public static void setPeriod(int newPeriod) {
        period = newPeriod;
    }

    /** The key of a timed statistic: period, type and whether the forced path stored it. */
    public static String buildKey(int type, boolean forced) {
        return "period" + period + "_type" + type + (forced ? "_force" : "_default");
    }
}
