/*
 * Keeps the set of registered ONetCallback clients and runs a Processor over each of them. Both
 * registration and dispatch lock the callbacks processor, and dispatch then works on a snapshot
 * taken by beginProcess2. Registration first dispatches the new callback through a processor so
 * that a duplicate can be rejected.
 */
package com.oplus.onet.manager;

import android.os.RemoteException;

import app.debug.AppUtils;
import com.oplus.onet.callback.ONetCallback;

public final class CallbackManager {
    private static final String TAG = "CallbackManager";
    public final CallbackProcessor<ONetCallback> callbacks = new CallbackProcessor<>();

    public final void addCallback2(ONetCallback cb, Processor processor) {
        AppUtils.logDebug(TAG, "CallbackManager::addCallback() " + cb);
        // The processor is run against every registered callback with the new one as its argument;
        // if any run returns false, the request counts as a duplicate and nothing is registered.
        if (dispatchCallbacks(processor, cb)) {
            AppUtils.logInfo(TAG, "Duplicated request, ignore it");
            return;
        }
        synchronized (callbacks) {
            callbacks.register(cb);
        }
    }

    public final void removeCallback2(ONetCallback cb) {
        AppUtils.logDebug(TAG, "CallbackManager::removeCallback(cb) " + cb);
        synchronized (callbacks) {
            callbacks.unregister(cb);
        }
    }

    /**
     * Returns true as soon as a processor returns false, and stops there; an exception from one
     * callback is logged and the loop moves on to the next. Because beginProcess2 returns 0 while
     * a dispatch is running, a nested dispatch made from inside a processor sees no callbacks and
     * returns false.
     */
    public final boolean dispatchCallbacks(Processor processor, Object... args) {
        StringBuilder sb = logging.ErrorLogger.newBuilder("CallbackManager::callProcessor() callback count=");
        AppUtils.logVerbose(TAG, sb.append(getCallbackCount()).append(",processor=").append(processor).toString());
        synchronized (callbacks) {
            int count = callbacks.beginProcess2();
            boolean handled = false;
            for (int i = 0; i < count; i++) {
                ONetCallback callback = callbacks.getCallback(i);
                AppUtils.logVerbose(TAG, "callbackResult[" + i + "]=" + callback);
                try {
                    if (!processor.process(callback, args)) {
                        handled = true;
                        break;
                    }
                } catch (Exception e) {
                    AppUtils.logError(TAG, "callProcessor:Exception=" + e);
                }
            }
            // Must run after every beginProcess2 that returned a count, or the processing flag
            // stays set and later dispatches see zero callbacks.
            callbacks.finishProcess2();
            return handled;
        }
    }

    public final int getCallbackCount() {
        // Locks only the map, not the processor, so it can be called from within dispatch for the
        // log line.
        synchronized (callbacks.recipients) {
            return callbacks.recipients.size();
        }
    }

    // Processor interface
    public interface Processor<M> {
        boolean process(M cb, Object... args) throws RemoteException;
    }
}
