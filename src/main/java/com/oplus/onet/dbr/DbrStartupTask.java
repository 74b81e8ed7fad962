/*
 * A Runnable whose int type chooses one of three startup jobs, with one shared instance for each
 * value. Type 0 stores the local onet id and the device's Bluetooth name in static fields of
 * ByteArrayUtils for later use. Type 1 resets the ConnectStats flags and period, then records the
 * current elapsedRealtime in the "onet_statics_preference" SharedPreferences under a key built
 * with true. Any other type records the same timestamp under the key built with false.
 */
package com.oplus.onet.dbr;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;

import app.codec.AppContext;
import app.codec.HexUtils2;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import com.oplus.onet.manager.ONetAccessoryManager;
import util.ByteArrayUtils;
import stats.ConnectStats;

public final class DbrStartupTask implements Runnable {
    /**
     * Each task is stateless apart from its type, so one shared instance per type can be posted
     * any number of times.
     */
    public static final DbrStartupTask INIT_TASK = new DbrStartupTask(0);
    public static final DbrStartupTask STATICS_FORCE_TASK = new DbrStartupTask(1);
    public static final DbrStartupTask STATICS_DEFAULT_TASK = new DbrStartupTask(2);
    public final int type;

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                // cache the local onet id and bluetooth name
                ByteArrayUtils.localOnetId = HexUtils2.bytesToHex(ONetAccessoryManager.getInstance().getLocalDeviceId());
                // Reads the "bluetooth_name" secure setting through the application context's
                // ContentResolver.
                ByteArrayUtils.localName = Settings.Secure.getString(AppContext.getContext().getContentResolver(), "bluetooth_name");
                // The local MPR mode is logged as a constant 0.
                AppUtils.logDebugTagged("DBR_RoleManager", "DBR_TRACK",
                        logging.ErrorLogger.newBuilder("init, localOnetId=$").append(DebugFormatter.formatString(ByteArrayUtils.localOnetId))
                        .append(", localName=").append(ByteArrayUtils.localName).append(", localMprMode=").append(0).toString());
                return;
            }
            case 1: {
                // Resets the period to 3 and clears connected and reported before storing the
                // timestamp below.
                ConnectStats.setPeriod(3);
                ConnectStats.connected = false;
                ConnectStats.reported = false;
                String key = ConnectStats.buildKey(4, true);
                // Mode 0 is Context.MODE_PRIVATE. apply() writes in the background, so the value
                // is visible in memory right away but may reach disk later.
                SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("onet_statics_preference", 0);
                // elapsedRealtime counts milliseconds since boot, including time asleep, so the
                // stored value can only be compared with readings from the same boot.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(key, elapsedRealtime);
                editor.apply();
                return;
            }
            // Handles type 2 and any other value that is not 0 or 1.
            default: {
                String key = ConnectStats.buildKey(4, false);
                SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("onet_statics_preference", 0);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(key, elapsedRealtime);
                editor.apply();
                return;
            }
        }
    }

    public DbrStartupTask(int i7) {
        this.type = i7;
    }
}
