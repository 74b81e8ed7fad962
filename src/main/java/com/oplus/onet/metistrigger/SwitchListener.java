/*
 * Observable wrapper around the secure setting cast_settings_smart_reminder. When the
 * SettingsObserver is told the setting changed, it reads the setting again into enabled and
 * notifies observers such as AbilityObserver, passing the new value as a Boolean.
 */
package com.oplus.onet.metistrigger;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import app.codec.AppContext;
import app.debug.AppUtils;
import app.debug.DebugFormatter;

import java.util.Observable;

public final class SwitchListener extends Observable {
    public static final int value;
    public SettingsObserver settingsObserver;
    /**
     * Stays false until the first onChange, since nothing else writes it.
     */
    public boolean enabled;

    static {
        value = 0;
    }

    public final boolean getReminderState() {
        // A missing setting counts as on because the default is 1; only exactly 1 means enabled,
        // so 0 or 2 give false.
        int i = Settings.Secure.getInt(AppContext.getContext().getContentResolver(), "cast_settings_smart_reminder", 1);
        logging.ErrorLogger.logValue("getCurReminderState, remind=", i, "MetisSwitchListener");
        return i == 1;
    }

    public static void markChanged(SwitchListener listener) {
        listener.setChanged();
    }

    public final class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            onChange(selfChange);
            AppUtils.logDebug("MetisSwitchListener", "onChange() selfChange=" + selfChange + ", uri=" + DebugFormatter.formatString(uri.toString()));
            SwitchListener listener = SwitchListener.this;
            listener.enabled = listener.getReminderState();
            // notifyObservers does nothing unless the changed flag has been set first.
            SwitchListener.markChanged(SwitchListener.this);
            SwitchListener listener2 = SwitchListener.this;
            listener2.notifyObservers(Boolean.valueOf(listener2.enabled));
        }
    }

    public static final class SwitchListenerHolder {
        public static final SwitchListener instance = new SwitchListener();
    }
}
