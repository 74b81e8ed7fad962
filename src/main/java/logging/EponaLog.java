package logging;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;
import android.util.Log;

import com.oplus.epona.Prinodor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Prinodor's log: errors always, debug lines only while the system setting log_switch_type is
 * on (non-zero), followed by LogSwitchObserver once PrinodorProvider registers it.
 */
public final class EponaLog {
    public static volatile EponaLog instance;
    public static final AtomicBoolean observerRegistered = new AtomicBoolean(false);
    public static volatile boolean debugEnabled;

    public static void debug(String tag, String format, Object... args) {
        if (debugEnabled) {
            Log.d(tag, format(format, args));
        }
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    // A message without arguments is written as it is, so a '%' in it needs no escaping.
    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }

    public static final class LogSwitchObserver extends ContentObserver {
        public LogSwitchObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            Context context = Prinodor.getInstance().appContext;
            if (context != null) {
                debugEnabled = Settings.System.getInt(context.getContentResolver(), "log_switch_type", 0) != 0;
            }
        }
    }
}
