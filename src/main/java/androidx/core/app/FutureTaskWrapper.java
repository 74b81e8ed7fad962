package androidx.core.app;

import android.os.RemoteException;

import com.oplus.onet.callback.IAbilityCallback;
import com.oplus.onet.dbr.DbrProtocolManager;
import com.oplus.onet.metistrigger.MetisTrigger;

import java.util.ArrayList;

import app.ability.LocalAbilityManager;
import app.ability2.RusConstants;
import app.codec.OplusVersion;
import app.debug.AppUtils;

/**
 * The app's own merged Runnable of the service start-up (not androidx's); the kind picks the work
 * done on the target.
 * Kind 4: the local abilities of the installed apps are read (mask services first, since the plain
 * services are filtered by the mask ability), then the clients that asked before are told.
 * Kind 5: the DBR topology and router layer get the local identity.
 */
public final class FutureTaskWrapper implements Runnable {
    public final Object target;
    public final int kind;

    public FutureTaskWrapper(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                LocalAbilityManager manager = (LocalAbilityManager) target;
                AppUtils.logDebug("LocalAbilityManager", "initAbility: start");
                manager.setAllAppServicesMap("ONetMaskServicesLocation", manager.maskServices,
                        RusConstants.deviceAbilityMaskAll);
                manager.setAllAppServicesMap("ONetPlainServicesLocation", manager.localServices,
                        manager.maskServices.ability);
                ArrayList<IAbilityCallback> waiting;
                synchronized (manager) {
                    manager.ready = true;
                    waiting = new ArrayList<>(manager.callbacks.values());
                    manager.callbacks.clear();
                }
                AppUtils.logDebug("LocalAbilityManager", "initAbility: done, " + manager);
                // The metis trigger (below OS 13.1) was set up at start-up before any ability was read,
                // and this first load notifies no observer: it is started here when the abilities allow.
                MetisTrigger trigger = MetisTrigger.MetisTriggerHolder.instance;
                if (OplusVersion.isOplusOsBelow27() && trigger.abilityObserver.isReminderAvailable()) {
                    trigger.initMetisDvManager();
                }
                for (IAbilityCallback callback : waiting) {
                    try {
                        callback.onInitialized();
                    } catch (RemoteException e) {
                        AppUtils.logError("LocalAbilityManager", "initAbility: onInitialized exception, e="
                                + e.getLocalizedMessage());
                    }
                }
                manager.syncAbility();
                return;
            }
            case 5:
                ((DbrProtocolManager) target).initTopoAndRouterLayer();
                return;
            default:
                AppUtils.logError("FutureTaskWrapper", "run() unknown kind=" + kind);
                return;
        }
    }
}
