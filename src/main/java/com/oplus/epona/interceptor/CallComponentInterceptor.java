/*
 * Handles a request when a component with its name is registered dynamically in this process. A
 * synchronous call returns the component's response straight to the chain's callback. An
 * asynchronous call passes a `CallComponentCallback`, which logs and forwards the response later.
 * With no such component, the request goes on down the chain.
 */
package com.oplus.epona.interceptor;

import com.oplus.epona.Prinodor;
import com.oplus.epona.Interceptor;
import com.oplus.epona.LocalComponent;
import com.oplus.epona.Request;
import com.oplus.epona.Response;
import com.oplus.epona.TransferCallback;

import core.MacConnectActionListener;

import logging.EponaLog;

public final class CallComponentInterceptor implements Interceptor {
    @Override
    public final void intercept(Interceptor.Chain chain) {
        MacConnectActionListener realChain = (MacConnectActionListener) chain;
        Request request = realChain.request;
        String componentName = request.getComponentName();
        String actionName = request.getActionName();
        // The lookup uses only the component name; the action name is not consulted until the
        // component handles the request.
        LocalComponent localComponent = Prinodor.getInstance().componentRegistry.dynamicComponents.get(componentName);
        if (localComponent != null) {
            String callerPackageName = request.getCallerPackageName();
            TransferCallback transferCallback = realChain.callback;
            if (realChain.async) {
                localComponent.callAsync(request, new CallComponentCallback(callerPackageName, componentName, actionName, transferCallback));
                return;
            }
            Response response = localComponent.call(request);
            EponaLog.debug("Prinodor->CallComponentInterceptor", "Caller(%s) call component(%s) action(%s) response:(%s)", callerPackageName, componentName, actionName, response);
            transferCallback.onResponse(response);
            return;
        }
        // Only reached when no local component matched, so each request is either answered here or
        // passed on, never both.
        realChain.proceed();
    }
}
