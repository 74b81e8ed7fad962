// Stand-in for the vendor game-mode service client (app.gamemode.GameModeClient): only the members this app calls.
// The game mode it reports is input: the global setting "debug_gamemode_value". An observer registered for a set
// of devices is told of changes of that setting until the last of its devices is unregistered.
package app.gamemode;

import android.database.ContentObserver;
import android.provider.Settings;

import app.codec.AppContext;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GameModeClient {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public final GameModeClient client = new GameModeClient();
    }

    private final Map<ContentObserver, Set<String>> observedDevices = new ConcurrentHashMap<>();

    public synchronized void registerDeviceObserver(ContentObserver observer, List<String> dvds) {
        if (observer == null || dvds == null) {
            return;
        }
        Set<String> devices = observedDevices.get(observer);
        if (devices == null) {
            devices = new HashSet<>();
            observedDevices.put(observer, devices);
            AppContext.getContext().getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("debug_gamemode_value"), false, observer);
        }
        devices.addAll(dvds);
    }

    public synchronized void unregisterDeviceObserver(ContentObserver observer, List<String> dvds) {
        if (observer == null || dvds == null) {
            return;
        }
        Set<String> devices = observedDevices.get(observer);
        if (devices == null) {
            return;
        }
        devices.removeAll(dvds);
        if (devices.isEmpty()) {
            observedDevices.remove(observer);
            AppContext.getContext().getContentResolver().unregisterContentObserver(observer);
        }
    }
}
