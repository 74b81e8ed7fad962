/*
 * Receives account broadcasts and passes logout on as state 2 and login as state 3 to the shared
 * account proxy.
 */
package com.oplus.ndsf.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import logging.ErrorLogger;

import util.ByteArrayUtils;
import com.oplus.ndsf.common.AccountAction;

import java.util.Map;

public class ClientHeytapReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Takes the account entry from the singleton's service map; if it is null, the action is
        // only logged.
        AccountProxy accountProxy = (AccountProxy) ((Map) NdsfProxyManager.getInstance(context).services).get("account");
        String action = intent.getAction();
        StringBuilder n = ErrorLogger.newBuilder("action = ", action, ",accountProxy = ");
        n.append(accountProxy != null);
        ByteArrayUtils.log("ClientHeytapReceiver", n.toString());
        // Action names match without regard to case; any other action is ignored.
        if (AccountAction.LOGOUT.getAction().equalsIgnoreCase(action)) {
            if (accountProxy != null) {
                accountProxy.notifyDsfAccountStatus(2);
            }
        } else if (AccountAction.LOGIN.getAction().equalsIgnoreCase(action) && accountProxy != null) {
            accountProxy.notifyDsfAccountStatus(3);
        }
    }
}
