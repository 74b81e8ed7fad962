/*
 * Process-wide holder for the current OafRequest plus a "start_command" handler thread on which
 * the receiver queues its work. The request reference is volatile because it is set by the
 * receiver and cleared from a link manager callback.
 */
package com.oplus.onet.external;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * AP连接器入口
 */
public final class RequestManager {

    public volatile OafRequest requestManager = null;
    public Handler handler = null;

    public RequestManager() {
        final HandlerThread startCmdThread = new HandlerThread("start_command");
        startCmdThread.start();
        final Looper looper = startCmdThread.getLooper();
        if (looper != null) {
            handler = new Handler(looper);
        }
    }

    public static final class InstanceHolder {
        public static final RequestManager INSTANCE = new RequestManager();
    }
}
