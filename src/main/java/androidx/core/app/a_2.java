package androidx.core.app;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.oplus.onet.metistrigger.AbilityObserver;
import com.oplus.onet.metistrigger.MetisTrigger;
import com.oplus.onet.metistrigger.SwitchListener;
import com.oplus.onet.service.BackgroundTask;
import com.oplus.onet.service.ONetService;

import java.util.HashMap;
import java.util.Map;

import app.ability.AbilityHub;
import app.codec.AppContext;
import app.codec.OplusVersion;
import app.dcs.DcsContext;
import app.debug.AppUtils;
import app.track.EventTracker;
import stats.ConnectStats;

/**
 * The app's own merged Runnable (not androidx's); the kind picks the work done on the target.
 * Kind 9: the part of the service start-up that StreamDispatchTask kind 7 does not do (run first,
 * on a pool thread; ONetService.onDestroy undoes it): the ROM update config is loaded before
 * SenselessInitTask reads it, the ROM update receiver is registered, and below OS 13.1 the metis
 * trigger follows the smart-reminder switch and the local abilities.
 * Kind 11: the daily statistics are uploaded (DcsUploadJobService, job 101).
 * Kind 12: the airplane mode changed (AirplaneModeStatus).
 */
public final class a_2 implements Runnable {
    public final Object target;
    public final int kind;

    public a_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9: {
                ONetService service = (ONetService) this.target;
                AppUtils.logDebug("Service", "init begin");
                BackgroundTask.INIT_TASK.run();
                IntentFilter filter = new IntentFilter("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS");
                // Sent by the ROM update program, another app.
                service.registerReceiver(service.updateReceiver, filter, Context.RECEIVER_EXPORTED);
                if (!OplusVersion.isOplusOsBelow27()) {
                    AppUtils.logDebug("MtTrigger", "Oplus OS VERSION >=13.1 , metis trigger is not use");
                    return;
                }
                AppUtils.logDebug("MtTrigger", "init");
                MetisTrigger trigger = MetisTrigger.MetisTriggerHolder.instance;
                AbilityObserver abilityObserver = trigger.abilityObserver;
                SwitchListener switchListener = SwitchListener.SwitchListenerHolder.instance;
                switchListener.enabled = switchListener.getReminderState();
                if (switchListener.settingsObserver == null) {
                    switchListener.settingsObserver = switchListener.new SettingsObserver(new Handler(Looper.getMainLooper()));
                }
                AppContext.getContext().getContentResolver().registerContentObserver(
                        Settings.Secure.getUriFor("cast_settings_smart_reminder"), false, switchListener.settingsObserver);
                switchListener.addObserver(abilityObserver);
                abilityObserver.abilityObservable = AbilityHub.instance.abilityManager.localServices;
                if (switchListener.enabled) {
                    abilityObserver.enable();
                }
                if (abilityObserver.isReminderAvailable()) {
                    trigger.initMetisDvManager();
                }
                return;
            }
            case 11: {
                Context context = DcsContext.Holder.instance.context != null
                        ? DcsContext.Holder.instance.context : (Context) this.target;
                SharedPreferences preferences = context.getSharedPreferences(ConnectStats.PREFERENCE, 0);
                HashMap<String, String> data = new HashMap<>();
                for (Map.Entry<String, ?> item : preferences.getAll().entrySet()) {
                    data.put(item.getKey(), String.valueOf(item.getValue()));
                }
                boolean sent = EventTracker.trackEvent(context, "onet_daily_statistics", data);
                AppUtils.logDebug("Statistics", "uploadDailyData, items=" + data.size() + ", sent=" + sent);
                return;
            }
            case 12: {
                int airplaneMode = Settings.Global.getInt(AppContext.getContext().getContentResolver(),
                        "airplane_mode_on", 0);
                AppUtils.logDebug("AirplaneModeStatus", "airplane mode changed, airplaneMode=" + airplaneMode);
                // As for the unlock status, the export version sends no status broadcast.
                AppUtils.logDebug("StatusBroadcastSender", "export version not need assign member value");
                AppUtils.logDebug("StatusBroadcastSender", "export version not need sendBroadcast");
                return;
            }
            default:
                AppUtils.logError("a_2", "run() unknown kind=" + kind);
                return;
        }
    }
}
