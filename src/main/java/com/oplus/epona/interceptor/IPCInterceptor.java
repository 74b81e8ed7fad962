/*
 * Sends a request to another process through the binder registered under the request's component
 * name. An asynchronous call hands the remote side a binder callback that forwards the response to
 * the chain's callback. A synchronous call passes the returned response to it directly. If no
 * binder is registered the request continues down the chain.
 */
package com.oplus.epona.interceptor;

import android.os.RemoteException;

import com.oplus.epona.Prinodor;
import com.oplus.epona.IRemoteTransfer;
import com.oplus.epona.ITransferCallback;
import com.oplus.epona.Interceptor;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.TransferCallback;

import core.MacConnectActionListener;

import logging.EponaLog;

public final class IPCInterceptor implements Interceptor {

    @Override
    public final void intercept(Interceptor.Chain chain) {
        Request request = ((MacConnectActionListener) chain).request;
        // The generated `asInterface` returns null for a null binder, which is how an unregistered
        // component reaches the `proceed` branch.
        IRemoteTransfer transfer = IRemoteTransfer.Stub.asInterface(Prinodor.getInstance().remoteRegistry.getBinder(request.getComponentName()));
        if (transfer != null) {
            TransferCallback callback = ((MacConnectActionListener) chain).callback;
            try {
                if (((MacConnectActionListener) chain).async) {
                    transfer.asyncCall(request, new ITransferCallback.Stub() {
                        @Override
                        public final void onResponse(Response response) {
                            callback.onResponse(response);
                        }
                    });
                } else {
                    callback.onResponse(transfer.call(request));
                }
            } catch (RemoteException e) {
                // A `RemoteException` from either `call` or `asyncCall` still gives the caller one
                // response, the default error response, so the caller is not left waiting.
                EponaLog.error("Prinodor->IPCInterceptor", "fail to call %s#%s and exception is %s", request.getComponentName(), request.getActionName(), e.toString());
                callback.onResponse(Response.defaultErrorResponse());
            }
        } else {
            ((MacConnectActionListener) chain).proceed();
        }
    }
}
