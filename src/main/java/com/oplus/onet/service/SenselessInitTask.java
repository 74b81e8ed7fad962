/*
 * Start-up runnable for the senseless connection and game-mode hooks. When the senseless feature
 * is supported it reads the switch, queues the daily switch statistic, subscribes the manager to
 * ActionStore, activates actions 10 and 9 and updates advertising from the switch and account
 * state. It then registers the game-mode module callback 14102 and, where game mode is supported,
 * a settings observer. ONetService.onDestroy undoes each of these steps.
 */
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
import app.onet.state.ActivateActionsContinuationKt;
import stats.ConnectStats;

import java.util.ArrayList;

public final class SenselessInitTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        if (SenselessConnectionManager.getInstance().isFeatureSupported()) {
            SenselessConnectionManager manager = SenselessConnectionManager.getInstance();
            AppUtils.logDebug("SenselessConnectionManager", "initialize");
            // The switch is on for any value above 0, and a missing setting reads as 1; for
            // example 0 gives false, and missing or 1 gives true.
            manager.setSwitchState(ContentSettingsReader.getInt(manager.getContentResolver(), "senseless_connection_switch", 1) > 0);
            // Queued only when nothing was recorded today; the task itself also stops if a first
            // state is already stored.
            if (!ConnectStats.isRecordedToday("onet_daily_senseless_switch")) {
                BackgroundExecutor.execute(BackgroundTask.SENSELESS_STATE_TASK);
            }
            AccountManager accountManager = AccountManager.InstanceHolder.INSTANCE;
            AppUtils.logDebug("ONetAccountManager", "isAccountLogout:mAccountStatus=" + accountManager.accountStatus);
            // Only status 128 counts as logged out; any other value, including the initial one,
            // counts as not logged out.
            boolean isAccountNotLogout = !(accountManager.accountStatus == 128);
            ActionStore actionStore = ActionStore.Companion.getInstance();
            // ONetService.onDestroy removes this same manager from the observers.
            actionStore.getObservers().add(manager);
            synchronized (actionStore) {
                // Done under the store's lock, which onDestroy also holds when it deactivates the
                // same ids.
                actionStore.activateActions(new int[]{10, 9});
                // Activation is launched asynchronously, so updateAdvertising below may run
                // before it completes.
                ActivateActionsContinuationKt.activateONetStateActions(actionStore);
            }
            AppUtils.logDebug("SenselessConnectionManager",
                    new StringBuilder("switchState ").append(manager.getSwitchState())
                    .append("; isAccountNotLogoutOrException ").append(isAccountNotLogout).toString());
            // Uses the switch state read above and the account check; the action activation
            // started above may still be in progress.
            manager.updateAdvertising(manager.getSwitchState(), isAccountNotLogout);
        }
        GameModeUtils gameModeUtils = GameModeUtils.Holder.INSTANCE;
        AppUtils.logDebug("GameModeUtils", "registerGameModeObserver");
        AppUtils.logInfo("GameModeUtils", "registerDbrMsgCallback");
        // Registered whether or not game mode is supported, so onDestroy unregisters it
        // unconditionally too.
        DataSyncManager.InstanceHolder.dataSyncManager.registerModuleCallback(14102, gameModeUtils);
        if (!gameModeUtils.isSupported()) {
            AppUtils.logWarn("GameModeUtils", "registerGameModeObserver: return");
        } else {
            // Created once and reused; its handler on the main looper means change callbacks
            // arrive on the main thread.
            if (gameModeUtils.gameModeObserver == null) {
                gameModeUtils.gameModeObserver = gameModeUtils.new GameModeObserver(new Handler(Looper.getMainLooper()));
            }
            // notifyForDescendants is false, so only changes to this exact URI are reported.
            AppContext.getContext().getContentResolver()
                    .registerContentObserver(Settings.Global.getUriFor("debug_gamemode_value"), false, gameModeUtils.gameModeObserver);
        }
    }
}
