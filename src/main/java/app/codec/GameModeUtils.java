package app.codec;

import android.database.ContentObserver;
import android.os.Handler;

import app.debug.AppUtils;
import settings.ContentSettingsReader;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game mode: this device's mode follows the global setting "debug_gamemode_value"; the peer's
 * mode (oppositeGameMode, 1 = on) refuses P2P connects while on.
 */
public final class GameModeUtils {
    public static final String GAME_MODE_KEY = "debug_gamemode_value";
    public volatile int gameMode;
    public volatile int oppositeGameMode;
    /** Hex dvds of the peers whose game mode is observed. */
    public final Set<String> observedDvds = ConcurrentHashMap.newKeySet();
    public GameModeObserver gameModeObserver;

    public static final class Holder {
        public static final GameModeUtils INSTANCE = new GameModeUtils();
    }

    /** Game mode is supported where the system keeps the game mode setting. */
    public boolean isSupported() {
        return ContentSettingsReader.getString(AppContext.getContext().getContentResolver(), GAME_MODE_KEY) != null;
    }

    public final class GameModeObserver extends ContentObserver {
        public GameModeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            gameMode = ContentSettingsReader.getInt(AppContext.getContext().getContentResolver(), GAME_MODE_KEY, 0);
            AppUtils.logInfo("GameModeUtils", "onChange: gameMode = " + gameMode);
        }
    }
}
