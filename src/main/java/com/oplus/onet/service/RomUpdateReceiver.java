/*
 * Reloads the config profile when a ROM-update broadcast says the service's config file changed.
 * Only the success action with a config list naming "app_onet_service_config" causes a reload. The
 * reload is BackgroundTask.INIT_TASK run on BackgroundExecutor, off the receiver's thread. A null
 * intent, another action, a missing list or a list without that name does nothing.
 */
package com.oplus.onet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.codec.BackgroundExecutor;
import app.debug.AppUtils;

import java.util.ArrayList;

public final class RomUpdateReceiver extends BroadcastReceiver {
    static final String ROM_UPDATE_ACTION = "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS";
    static final String ROM_UPDATE_CONFIGLIST = "ROM_UPDATE_CONFIG_LIST";
    static final String ROM_UPDATE_FILENAME = "app_onet_service_config";

    public RomUpdateReceiver() {
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        AppUtils.logDebug("Service", "mRUSUpdateReceiver, onReceive");
        if (intent == null) {
            return;
        }
        if (intent.getAction().equals(ROM_UPDATE_ACTION)) {
            ArrayList<String> name = intent.getStringArrayListExtra(ROM_UPDATE_CONFIGLIST);
            if (name == null) {
                return;
            }
            if (name.contains(ROM_UPDATE_FILENAME)) {
                // INIT_TASK builds a new RusProfileManager and loads its config.
                BackgroundExecutor.execute(BackgroundTask.INIT_TASK);
            }
        }
    }
}
