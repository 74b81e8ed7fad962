/*
 * Adapts the accessory library's manager callback to an InitListener, passing the init and release
 * events straight through to the wrapped listener.
 */
package com.oplus.onet.manager;

public final class CallbackForwarder implements com.heytap.accessory.discovery.IManagerCallback {
    public final InitListener callback;

    @Override
    public final void onInited() {
        final InitListener callback = this.callback;
        // A null listener is accepted, and both events are then dropped silently.
        if (callback != null) {
            callback.onInitialized();
        }
    }

    @Override
    public final void onReleased() {
        final InitListener callback = this.callback;
        if (callback != null) {
            callback.onReleased2();
        }
    }

    public CallbackForwarder(final InitListener callback) {
        this.callback = callback;
    }
}
