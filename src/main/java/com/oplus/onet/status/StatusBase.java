/*
 * Registers one BroadcastReceiver for the actions a subclass lists and passes each received action
 * on to receiveAction. register and unregister flip the registered flag, so a repeated call is
 * logged and skipped.
 */
package com.oplus.onet.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

import app.codec.AppContext;
import app.debug.AppUtils;
import status.Status;

/**
 * A status observed through broadcasts: the subclass names its actions with addAction, and each
 * received action is handed to receiveAction.
 */
public abstract class StatusBase implements Status {
    private static final String TAG = "StatusBase";

    public final ArrayList<String> actions = new ArrayList<>();
    public boolean registered = false;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                AppUtils.logError(TAG, "intent is null");
                return;
            }
            // getAction can return null, so receiveAction must accept a null action.
            receiveAction(intent.getAction());
        }
    };

    /**
     * Duplicates are skipped. An action added after register takes effect only after unregister
     * and a new register, because register builds the filter once.
     */
    public final void addAction(String action) {
        if (!actions.contains(action)) {
            actions.add(action);
        }
    }

    public abstract void receiveAction(String action);

    @Override
    public void register() {
        if (registered) {
            AppUtils.logDebug(TAG, "already registered");
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The actions are system broadcasts, so the receiver needs no export.
        AppContext.getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        registered = true;
    }

    @Override
    public void unregister() {
        // Android throws IllegalArgumentException when asked to unregister a receiver that is not
        // registered; this flag check keeps that from happening.
        if (!registered) {
            AppUtils.logDebug(TAG, "already unregistered");
            return;
        }
        AppContext.getContext().unregisterReceiver(receiver);
        registered = false;
    }
}
