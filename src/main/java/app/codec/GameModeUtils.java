package app.codec;

import android.database.ContentObserver;
import android.os.Handler;

import app.datasync.DataSyncManager;
import app.datasync.ModuleMessageCallback;
import app.debug.AppUtils;
import com.oplus.onet.datasync.DataSyncMessage;
import settings.ContentSettingsReader;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game mode: this device's mode follows the global setting "debug_gamemode_value"; the peer's
 * mode (oppositeGameMode, 1 = on) refuses P2P connects while on. Devices tell each other their mode
 * over DataSync module 14102 (message type "14102", payload the mode as a decimal string).
 */
public final class GameModeUtils implements ModuleMessageCallback {
    public static final String GAME_MODE_KEY = "debug_gamemode_value";
    public static final int GAME_MODE_MODULE = 14102;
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

    /** Tells the peer onetId this device's game mode. */
    public void sendGameModeChange(String onetId) {
        AppUtils.logInfo("GameModeUtils", "sendGameModeChange: gameMode = " + gameMode);
        DataSyncManager.InstanceHolder.dataSyncManager.sendMessage(onetId, GAME_MODE_MODULE,
                String.valueOf(GAME_MODE_MODULE), String.valueOf(gameMode));
    }

    /** A peer's game mode: kept in oppositeGameMode. */
    @Override
    public void onMessage(String fromDevice, DataSyncMessage message) {
        if (!String.valueOf(GAME_MODE_MODULE).equals(message.getType())) {
            return;
        }
        try {
            oppositeGameMode = Integer.parseInt(message.getPayload().toString());
            AppUtils.logInfo("GameModeUtils", "onMessage: oppositeGameMode = " + oppositeGameMode);
        } catch (NumberFormatException e) {
            AppUtils.logError("GameModeUtils", "onMessage: bad game mode " + message.getPayload());
        }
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
