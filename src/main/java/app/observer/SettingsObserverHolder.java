/*
 * Holds an enabled flag and a scale, plus a ContentObserver subclass that keeps a reference to its
 * holder.
 */
package app.observer;

import android.database.ContentObserver;

import util.ByteArrayUtils;

public final class SettingsObserverHolder {
    public boolean enabled;
    public float scale;

    public final class SettingsContentObserver extends ContentObserver {
        public SettingsObserverHolder owner;

        protected SettingsContentObserver() {
            // Passing a null Handler makes ContentObserver deliver onChange on the thread that
            // sends the notification.
            super(null);
        }
    }

    public final void apply(ByteArrayUtils byteArrayUtils) {
        throw null;
    }
}
