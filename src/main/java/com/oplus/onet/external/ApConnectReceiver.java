/*
 * Handles the accessory's NSD_CONNECT broadcast that wakes this process for an AP connection.
 * Requests that arrive within one second of the last accepted one are dropped. The receiver then
 * lazily creates the shared OafRequest on the RequestManager singleton and queues the intent's
 * work on the manager's handler thread, so onReceive itself opens no connection.
 */
package com.oplus.onet.external;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.debug.AppUtils;
import app.ui.util.DispatchRunnable;
import app.codec.AppContext;

/**
 * accessory通过广播唤醒onet进行AP连接，本类为接口的入口
 */
public class ApConnectReceiver extends BroadcastReceiver {
    public static long lastRequestTime = 0;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if ("com.heytap.accessory.action.NSD_CONNECT".equals(intent.getAction())) {
            AppUtils.logInfo("ApConnectReceiver", "ACTION_OAF_WAKE_ONET_FOR_AP_MODE");
            long currentTime = System.currentTimeMillis();
            long interval = currentTime - lastRequestTime;
            boolean ignore = false;
            // Ignored requests don't update the timestamp, so the window is measured from the last
            // accepted one. For example, a request accepted at 5000 ms makes one at 5800 (interval
            // 800) dropped, and one at 6100 (interval 1100) passes.
            if (interval > 1000) {
                lastRequestTime = currentTime;
                AppUtils.logInfo("ApConnectReceiver", "Request interval=" + interval);
            } else {
                AppUtils.logInfo("ApConnectReceiver", "Duplicated request, ignore");
                ignore = true;
            }
            if (ignore) {
                return;
            }
            final Context appContext = AppContext.getContext();
            RequestManager manager = RequestManager.InstanceHolder.INSTANCE;
            // 首次请求时创建OafRequest
            if (manager.requestManager == null) {
                // Both runnables go to the same handler, so the creation-time work always runs
                // ahead of this intent's work.
                manager.requestManager = new OafRequest();
                manager.handler.post(new DispatchRunnable(manager, appContext, 6));
            }
            if (manager.requestManager != null) {
                manager.handler.post(new androidx.emoji2.text.e_2(manager, appContext, intent, 2));
            } else {
                AppUtils.logError("RequestManager", "It's not initialized");
            }
        }
    }
}
