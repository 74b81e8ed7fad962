/*
 * Android service that hosts the core. Binding with the SDK action returns the ONetCoreManager
 * binder, marks the service as used on full OS and submits a keep-alive task, while other actions
 * get null. onCreate starts its start-up work asynchronously. onDestroy tears singletons down in a
 * fixed sequence: ability hub, metis trigger (older OS only), update receiver, scan state machine,
 * statuses, account listener and caches, Wi-Fi callback, senseless connection (feature flag only),
 * then game mode. Each teardown step checks for the missing piece first or catches the exception,
 * so the later steps still run.
 */
package com.oplus.onet.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.oplus.ndsf.client.AccountProxy;
import com.oplus.onet.ISynergyCore;
import com.oplus.onet.ability.AppChangeObserver;
import com.oplus.onet.dbr.DbrResultConsumer;
import com.oplus.onet.link.ONetLinkManager;
import com.oplus.onet.manager.ONetCoreManager;
import com.oplus.onet.metistrigger.AbilityObserver;
import com.oplus.onet.metistrigger.MetisTrigger;
import com.oplus.onet.metistrigger.SwitchListener;
import com.oplus.onet.senseless.SenselessConnectionManager;
import com.oplus.onet.statemachine.scan.ScanStateMachine;

import app.ability.AbilityHub;
import app.ability.LocalAbilityManager;
import app.onet.account.AccountManager;
import app.onet.account.AccountUtil;
import app.codec.AppContext;
import app.codec.GameModeUtils;
import app.codec.OplusVersion;
import common.OsUtils;
import app.datasync.DataSyncManager;
import app.debug.AppUtils;
import app.util.WorkExecutor;
import logging.ErrorLogger;
import app.ability2.RusConstants;
import app.zenrenex.SaveBlacklistByAdvTaskKt;
import app.zenrenex.SaveBlacklistByUserTaskKt;
import settings.ContentSettingsReader;
import app.onet.state.ActionStore;
import status.StatusFactory;
import status.Status;
import app.wifi.WifiInfoManager;

import java.util.ArrayList;
import java.util.Observable;
import java.util.concurrent.CompletableFuture;

public class ONetService extends Service {
    /**
     * Read by the start-up work (StreamDispatchTask case 7); no flag is set by default.
     */
    public static int DEFAULT_FLAG = 0;

    /**
     * Set to this in onCreate; onDestroy unregisters the update receiver through it, inside a try
     * that only logs a failure.
     */
    public ONetService service = null;

    /**
     * Created once per service instance; unregisterReceiver throws if the receiver is not
     * registered, so onDestroy catches and logs that case.
     */
    public final RomUpdateReceiver updateReceiver;

    public ONetService() {
        new ISynergyCore.Stub() {
        };
        updateReceiver = new RomUpdateReceiver();
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        AppUtils.logDebug("Service", "onBind() ONetVersion=13.1.112");
        IBinder binder = null;
        synchronized (this) {
            // The caller pid comes from an intent extra and logs as 0 when absent.
            AppUtils.logDebug("Service", "onBind() calling pid:" + intent.getIntExtra("pid", 0));
        }
        // Only this action yields a binder; any other action makes onBind return null.
        if ("com.oplus.onet.service.INTENT_SDK_BIND_SERVICE".equals(intent.getAction())) {
            AppUtils.logDebug("Service", "onBind() ONetVersion=");
            AppUtils.logDebug("KeepAliveStrategy", "keepAliveStrategy, full OS, setONetServiceUsed");
            if (OsUtils.isFullOs()) {
                AppUtils.logDebug("KeepAliveStrategy", "keepAliveStrategy, full OS, setONetServiceUsed: true");
                AppUtils.logDebug("AppSettingsUtils", "setOnetServiceUsed, value: true");
                ContentResolver contentResolver = AppContext.getContext().getContentResolver();
                // The used flag is stored as the string "1", not as an integer setting.
                String value = Integer.toString(1);
                ContentSettingsReader.putString(contentResolver, "key_onet_is_used", value);
            }
            // Submitted for every SDK bind on any OS type, and it runs after onBind has already
            // returned the binder.
            WorkExecutor.submit(new KeepAliveTask(), "set_keepAlive");
            binder = ONetCoreManager.getInstance();
        }
        return binder;
    }

    @Override // android.app.Service
    public final void onCreate() {
        this.service = this;
        AppUtils.logDebug("Service", "onCreate() this=" + this + ", ONetVersion=13.1.112, DEBUG=false");
        // The start-up runnable, given this service and 9, runs on CompletableFuture's common
        // pool; DbrResultConsumer gets its completion, normal or exceptional, so onCreate returns
        // at once.
        CompletableFuture.runAsync(new androidx.core.app.a_2(this, 9)).whenComplete(new DbrResultConsumer(this, 3));
    }

    @Override // android.app.Service
    public final void onDestroy() {
        AppUtils.logDebug("Service", "onDestroy(), DEBUG=false");
        AbilityHub abilityHub = AbilityHub.instance;
        // The hub is marked uninitialized first, before its app-change receiver is unregistered.
        abilityHub.initialized = false;
        LocalAbilityManager localAbilityManager = abilityHub.abilityManager;
        Context abilityContext = localAbilityManager.context;
        // Unregistering needs both the context and the observer; a failure is logged and teardown
        // goes on.
        if (abilityContext != null) {
            AppChangeObserver appChangeObserver = localAbilityManager.changeObserver;
            if (appChangeObserver != null) {
                try {
                    abilityContext.unregisterReceiver(appChangeObserver);
                } catch (Exception e) {
                    ErrorLogger.logException(e, new StringBuilder("destroy: unregisterReceiver exception, e="),
                            "LocalAbilityManager");
                }
            }
        }
        MetisTrigger metisTrigger = MetisTrigger.MetisTriggerHolder.instance;
        // On OS versions from 13.1 on the metis trigger is only logged; the teardown below runs
        // only below that version.
        if (!OplusVersion.isOplusOsBelow27()) {
            AppUtils.logDebug("MtTrigger", "Oplus OS VERSION >=13.1 , metis trigger is not use");
        } else {
            AppUtils.logDebug("MtTrigger", "destroy");
            // Drops pending message 101 so the handler does not act after teardown.
            metisTrigger.handler.removeMessages(101);
            AbilityObserver abilityObserver = metisTrigger.abilityObserver;
            SwitchListener switchListener = SwitchListener.SwitchListenerHolder.instance;
            switchListener.deleteObservers();
            if (switchListener.settingsObserver != null) {
                // The settings observer may be null, so it is unregistered only when present.
                AppContext.getContext().getContentResolver().unregisterContentObserver(switchListener.settingsObserver);
            }
            AppUtils.logDebug("MTObserver", "disableAbilityObserver");
            Observable observable = abilityObserver.abilityObservable;
            if (observable != null) {
                observable.deleteObserver(abilityObserver);
            }
            // The observer is detached and its ability reset to 0 after leaving the observable.
            abilityObserver.abilityObservable = null;
            abilityObserver.ability = 0;
            metisTrigger.clearDeviceCache();
        }
        try {
            this.service.unregisterReceiver(this.updateReceiver);
        } catch (Exception e) {
            AppUtils.logErrorThrowable("Service", "unregisterUpdateBroadcastReceiver, Exception!", e);
        }
        ScanStateMachine.getInstance().destroy();
        StatusFactory statusFactory = StatusFactory.Holder.INSTANCE;
        AppUtils.logDebug("ONetStatusManager", "destroy()");
        // Each non-null status unregisters itself, then the list is cleared so no stale entries
        // remain.
        for (Status statusItem : statusFactory.statuses) {
            if (statusItem != null) {
                statusItem.unregister();
            }
        }
        statusFactory.statuses.clear();
        AccountManager accountManager = AccountManager.InstanceHolder.INSTANCE;
        AppUtils.logDebug("ONetAccountManager", "destroy:");
        Context context = AppContext.getContext();
        AppUtils.logDebug("ONetAccountManager", "unRegisterAccountStateListener");
        AccountProxy proxy = AccountUtil.getAccountProxy(context);
        // With no account proxy the listener cannot be removed and only a log line results.
        if (proxy != null) {
            proxy.unregisterAccountStateListener(accountManager.stateListener);
        } else {
            AppUtils.logDebug("ONetAccountManager", "unRegisterAccountStateListener:accountProxy = null");
        }
        DataSyncManager dataSyncManager = DataSyncManager.InstanceHolder.dataSyncManager;
        // Drops the module 21 callback before the account caches are cleared.
        dataSyncManager.unregisterModuleCallback(21);
        accountManager.matchedDevices.clear();
        accountManager.manualLinkedMap.clear();
        WifiInfoManager wifiInfoManager = WifiInfoManager.WifiManagerHolder.instance;
        AppUtils.logDebug("ONetWifiInfoManager", "destroy, registeredCallback=" + wifiInfoManager.registered);
        // The flag guards unregisterNetworkCallback, which throws for a callback that is not
        // registered; it is reset even when no ConnectivityManager is available.
        if (wifiInfoManager.registered) {
            ConnectivityManager connectivityManager = wifiInfoManager.getConnectivityManager();
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(wifiInfoManager.networkCallback);
            }
            wifiInfoManager.registered = false;
        }
        // The senseless teardown undoes what SenselessInitTask set up, and only when the feature
        // flag is on.
        if (RusConstants.featureSenselessConnection) {
            SenselessConnectionManager senselessManager = SenselessConnectionManager.getInstance();
            AppUtils.logDebug("SenselessConnectionManager", "destroy");
            ActionStore actionStore = ActionStore.Companion.getInstance();
            ((ArrayList) actionStore.getObservers()).remove(senselessManager);
            synchronized (actionStore) {
                // Deactivates actions 10 and 9 under the store's lock, the same lock
                // SenselessInitTask holds to activate them.
                actionStore.deactivateActions(new int[]{10, 9});
            }
            // The two blacklist saves are launched as coroutines on the manager's scope only while
            // it is not yet destroyed; release runs right after without waiting for them.
            if (!senselessManager.destroyed) {
                AppUtils.launchCoroutine(senselessManager.getScope(), null, (scope, continuation) -> SaveBlacklistByAdvTaskKt.saveBlacklistByAdv(senselessManager, continuation), 3);
                AppUtils.launchCoroutine(senselessManager.getScope(), null, (scope, continuation) -> SaveBlacklistByUserTaskKt.saveBlacklistByUser(senselessManager, continuation), 3);
            }
            senselessManager.release();
            senselessManager.setPublisher(null);
            senselessManager.setOobkConnector(null);
            // Finishes the link client with -2, the same value SenselessAdvOafCallback passes for
            // passive connects.
            ONetLinkManager.InstanceHolder.INSTANCE.finishClient(AppContext.getContext(), -2);
        }
        GameModeUtils gameModeUtils = GameModeUtils.Holder.INSTANCE;
        AppUtils.logDebug("GameModeUtils", "unRegisterGameModeObserver");
        AppUtils.logInfo("GameModeUtils", "unRegisterDbrMsgCallback");
        // Unregistered before the support check, matching SenselessInitTask, which registers it
        // for every device.
        dataSyncManager.unregisterModuleCallback(14102);
        if (!gameModeUtils.isSupported()) {
            AppUtils.logWarn("GameModeUtils", "unRegisterGameModeObserver: return");
        } else if (gameModeUtils.gameModeObserver == null) {
            AppUtils.logWarn("GameModeUtils", "unRegisterGameModeObserver: observer is null, return");
        } else {
            AppContext.getContext().getContentResolver().unregisterContentObserver(gameModeUtils.gameModeObserver);
        }
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.logDebug("Service", "onStartCommand");
        // A null intent gets the default result from super; any other start returns 2, which is
        // START_NOT_STICKY.
        if (intent == null) {
            AppUtils.logDebug("Service", "intent is null , service exit");
            return super.onStartCommand(intent, flags, startId);
        }
        return 2;
    }

    @Override // android.app.Service
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
