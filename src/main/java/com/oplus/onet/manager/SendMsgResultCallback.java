/*
 * Forwards the outcome of test_sendMsg to the client's remote IResultCallback. onFailure passes
 * the id and error code through unchanged, and a RemoteException from the client is logged instead
 * of being thrown into the DBR sending code.
 */
package com.oplus.onet.manager;

import android.os.RemoteException;

import com.oplus.onet.dbr.IResultCallback;

import app.datachannel.SendCallback;
import app.debug.AppUtils;

/**
 * One instance serves one send request and holds only the client callback.
 */
public final class SendMsgResultCallback implements SendCallback {
    private final IResultCallback callback;

    public SendMsgResultCallback(IResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(String onetId, int errorCode) {
        try {
            callback.onFailure(onetId, errorCode);
        } catch (RemoteException e) {
            AppUtils.logError("CoreManager"," ResultCallback onFailed err "+e.getLocalizedMessage());
        }
    }

    @Override
    public void onSuccess() {
        try {
            callback.onSuccess();
        } catch (RemoteException e) {
            AppUtils.logError("CoreManager"," ResultCallback onSuccess err "+e.getLocalizedMessage());
        }
    }
}
