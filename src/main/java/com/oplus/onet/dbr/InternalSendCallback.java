/*
 * Send callback that only logs: success at debug level, and failure at error level with the error
 * code and the dvd string it receives. Nothing is retried or passed on.
 */
package com.oplus.onet.dbr;

import app.datachannel.SendCallback;
import app.debug.AppUtils;

public final class InternalSendCallback implements SendCallback {
    private static final String TAG = "DBR_LinkChannelManager";

    @Override
    public void onSuccess() {
        AppUtils.logDebug(TAG, "sendMsg, internal dbr msg already sent");
    }

    @Override
    public void onFailure(String dvd, int errorCode) {
        AppUtils.logError(TAG, "sendMsg, internal dbr msg failed, " + " errorCode=" + errorCode + ", msg=" + dvd);
    }
}
