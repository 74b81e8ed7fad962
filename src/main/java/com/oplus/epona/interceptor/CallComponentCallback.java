/*
 * Wraps the caller's callback for an asynchronous local component call. It keeps the caller
 * package, component and action names so that, when the response arrives, it can log them with the
 * response under the same tag the interceptor uses for synchronous calls.
 */
package com.oplus.epona.interceptor;

import com.oplus.epona.Response;
import com.oplus.epona.TransferCallback;

import logging.EponaLog;

public final class CallComponentCallback implements TransferCallback {
    public final String callerPackageName;
    public final String componentName;
    public final String actionName;
    public final TransferCallback callback;

    public CallComponentCallback(String callerPackageName, String componentName, String actionName, TransferCallback callback) {
        this.callerPackageName = callerPackageName;
        this.componentName = componentName;
        this.actionName = actionName;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Response response) {
        String callerPackageName = this.callerPackageName;
        String componentName = this.componentName;
        String actionName = this.actionName;
        TransferCallback transferCallback = this.callback;
        EponaLog.debug("Prinodor->CallComponentInterceptor", "Caller(%s) call component(%s) action(%s) response:(%s)", callerPackageName, componentName, actionName, response);
        // The response is passed on unchanged after logging; a null wrapped callback would throw
        // here rather than at construction.
        transferCallback.onResponse(response);
    }
}
