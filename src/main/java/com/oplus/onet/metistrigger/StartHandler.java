/*
 * Runs on the looper passed in; message 101, queued by MetisTrigger.startMetis, calls
 * CommonUtils.setAppAliveState, and other messages are ignored.
 */
package com.oplus.onet.metistrigger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util3.CommonUtils;

public final class StartHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 101) {
            CommonUtils.setAppAliveState();
        }
    }

    public StartHandler(Looper looper) {
        super(looper);
    }
}
