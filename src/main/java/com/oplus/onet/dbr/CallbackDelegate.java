/*
 * Passes each send outcome unchanged to the wrapped SendCallback: a failure keeps its protocol id
 * and error code, and a success is forwarded as is.
 */
package com.oplus.onet.dbr;

import app.datachannel.SendCallback;

public final class CallbackDelegate implements SendCallback {
    public final SendCallback delegate;

    public CallbackDelegate(SendCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onFailure(String protocolId, int errorCode) {
        this.delegate.onFailure(protocolId, errorCode);
    }

    @Override
    public final void onSuccess() {
        this.delegate.onSuccess();
    }
}
