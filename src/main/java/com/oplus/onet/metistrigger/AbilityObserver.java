/*
 * Decides whether the reminder trigger should run by combining the lowest bit of the local device
 * ability with the smart-reminder switch. enable subscribes to the DeviceServicesBean and records
 * the current ability. update reacts to notifications from that bean or from SwitchListener, and
 * when one counts as a change it asks the MetisTrigger singleton to rebuild or clear its device
 * cache. isReminderAvailable is the shared test, and it refreshes the stored ability each time it
 * is called.
 */
package com.oplus.onet.metistrigger;

import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import app.ability.AbilityHub;
import app.ability.DeviceServicesBean;
import app.codec.OplusVersion;
import app.debug.AppUtils;
import logging.ErrorLogger;

public final class AbilityObserver implements Observer {
    /**
     * Must be set before enable for ability notifications to arrive; when it is null, enable and
     * the disable path only touch ability.
     */
    public DeviceServicesBean abilityObservable;
    /**
     * Last ability value seen, which update compares with the fresh value; it is reset to 0 when
     * the switch turns off.
     */
    public int ability;

    public final void enable() {
        AppUtils.logDebug("MTObserver", "enableAbilityObserver");
        DeviceServicesBean deviceServicesBean = this.abilityObservable;
        if (deviceServicesBean != null) {
            deviceServicesBean.addObserver(this);
        }
        this.ability = AbilityHub.instance.abilityManager.localServices.ability;
    }

    public final boolean isReminderAvailable() {
        int i = AbilityHub.instance.abilityManager.localServices.ability;
        this.ability = i;
        int i2 = SwitchListener.value;
        boolean z = SwitchListener.SwitchListenerHolder.instance.enabled;
        AppUtils.logDebug("MTObserver", "isMetisReminderAvailable mAbility = " + this.ability + ", isSwitchEnabled = " + z);
        // Both conditions must hold: ability 5 (binary 101) with the switch on gives true, while
        // ability 4 gives false whatever the switch says.
        return (i & 1) != 0 && z;
    }

    @Override
    public final void update(Observable observable, Object obj) {
        boolean z = false;
        if (observable instanceof DeviceServicesBean) {
            int i = this.ability;
            int i2 = AbilityHub.instance.abilityManager.localServices.ability;
            AppUtils.logDebug("MTObserver", "Abilityobserver changed oldAbility = " + i + ", newAbility = " + i2);
            // Only a flip of the lowest ability bit counts as a change
            z = true;
            // Example: old 2 and new 3 is a 0-to-1 flip and keeps z true; old 3 and new 1 keep the
            // bit set, so z becomes false. The stored ability is not updated in this branch.
            if ((i & 1) != 0 || (i2 & 1) == 0) {
                if ((i & 1) <= 0 || (i2 & 1) != 0) {
                    z = false;
                }
            }
        } else if (observable instanceof SwitchListener) {
            if (obj instanceof Boolean) {
                int i3 = SwitchListener.value;
                boolean z2 = SwitchListener.SwitchListenerHolder.instance.enabled;
                // Reads the holder's state rather than the Boolean argument; turning on subscribes
                // again, and turning off unsubscribes so ability notifications stop.
                if (z2) {
                    enable();
                } else {
                    String str2 = "disableAbilityObserver";
                    AppUtils.logDebug("MTObserver", str2);
                    DeviceServicesBean deviceServicesBean = this.abilityObservable;
                    if (deviceServicesBean != null) {
                        deviceServicesBean.deleteObserver(this);
                    }
                    this.ability = 0;
                }
                ErrorLogger.logValue("switchobserver changed switchOn = ", z2, "MTObserver");
                // Any switch notification causes a re-evaluation, even when the value did not
                // change.
                z = true;
            }
        }
        if (z) {
            MetisTrigger trigger = MetisTrigger.MetisTriggerHolder.instance;
            Objects.requireNonNull(trigger);
            // When isOplusOsBelow27 is false, nothing is started or cleared.
            if (!OplusVersion.isOplusOsBelow27()) {
                AppUtils.logDebug("MtTrigger", "Oplus OS VERSION >=13.1 , metis trigger is not use");
            } else if (trigger.abilityObserver.isReminderAvailable()) {
                AppUtils.logDebug("MtTrigger", "updateState is Reminder Available");
                trigger.initMetisDvManager();
            } else {
                AppUtils.logDebug("MtTrigger", "updateState Reminder not Available");
                trigger.clearDeviceCache();
            }
        }
    }
}
