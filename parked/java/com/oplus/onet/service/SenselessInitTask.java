package com.oplus.onet.service;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.oplus.onet.senseless.SenselessConnectionManager;

import app.onet.account.AccountManager;
import app.codec.AppContext;
import app.codec.BackgroundExecutor;
import app.codec.GameModeUtils;
import app.datasync.DataSyncManager;
import app.debug.AppUtils;
import settings.ContentSettingsReader;
import app.onet.state.ActionStore;
import app.onet.state.ActivateActionsContinuation;
import app.onet.state.StateManager;
import stats.ConnectStats;

import java.util.ArrayList;

/**
 * Sets up senseless connection only when the feature is supported, then always registers the
 * game-mode callback. ONetService.onDestroy undoes both.
 */
public final class SenselessInitTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        if (SenselessConnectionManager.getInstance().isFeatureSupported()) {
            SenselessConnectionManager manager = SenselessConnectionManager.getInstance();
            AppUtils.logDebug("SenselessConnectionManager", "initialize");
            // Any value above 0 means on. A missing setting defaults to 1, so it counts as on.
            manager.switchState = ContentSettingsReader.getInt(manager.contentResolver, "senseless_connection_switch", 1) > 0;
            // The first-state record is queued only if the daily switch stat has not been
            // recorded.
            if (!ConnectStats.isRecordedToday("onet_daily_senseless_switch")) {
                BackgroundExecutor.execute(BackgroundTask.SENSELESS_STATE_TASK);
            }
            AccountManager accountManager = AccountManager.Holder.INSTANCE;
            AppUtils.logDebug("ONetAccountManager", "isAccountLogout:mAccountStatus=" + accountManager.accountStatus);
            // Only status 128 counts as logged out; every other status is treated as not logged
            // out.
            boolean isAccountNotLogout = !(accountManager.accountStatus == 128);
            ActionStore.Companion actionStore = ActionStore.COMPANION;
            StateManager.Companion stateManagerCompanion = StateManager.COMPANION;
            ((ArrayList) stateManagerCompanion.getInstance().observers).add(manager);
            synchronized (actionStore.getInstance()) {
                stateManagerCompanion.getInstance().addTypes(new int[]{10, 9});
                StateManager stateManager = stateManagerCompanion.getInstance();
                synchronized (stateManager) {
                    // Activation is launched asynchronously, so handleSwitchState below may run
                    // before it completes.
                    AppUtils.launchCoroutine(stateManager.scope, null, new ActivateActionsContinuation(stateManager, null), 3);
                }
            }
            AppUtils.logDebug("SenselessConnectionManager",
                    new StringBuilder("switchState ").append(manager.switchState)
                    .append("; isAccountNotLogoutOrException ").append(isAccountNotLogout).toString());
            manager.handleSwitchState(manager.switchState, isAccountNotLogout);
        }
        GameModeUtils gameModeUtils = GameModeUtils.Holder.INSTANCE;
        AppUtils.logDebug("GameModeUtils", "registerGameModeObserver");
        AppUtils.logInfo("GameModeUtils", "registerDbrMsgCallback");
        // Registered before the isSupported check, so 14102 is registered even when game mode is
        // unsupported.
        DataSyncManager.Holder.INSTANCE.registerCallback(14102, gameModeUtils);
        if (!gameModeUtils.isSupported()) {
            AppUtils.logWarn("GameModeUtils", "registerGameModeObserver: return");
        } else {
            // The observer is created once and reused for later registrations and for
            // unregistration in onDestroy.
            if (gameModeUtils.gameModeObserver == null) {
                gameModeUtils.gameModeObserver = gameModeUtils.new GameModeObserver(new Handler(Looper.getMainLooper()));
            }
            // false means only this exact URI notifies, not its descendants.
            AppContext.getContext().getContentResolver()
                    .registerContentObserver(Settings.Global.getUriFor("debug_gamemode_value"), false, gameModeUtils.gameModeObserver);
        }
    }
}
