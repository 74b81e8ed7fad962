/*
 * Receives error codes for OafRequest and only logs them; it also holds the RequestManager so a
 * finished request can detach itself from it.
 */
package com.oplus.onet.external;

public final class RequestManagerCallback implements RequestCallback {
    public final RequestManager manager;

    public RequestManagerCallback(final RequestManager manager) {
        this.manager = manager;
    }

    public final void reportError(int error) {
        logging.ErrorLogger.logWarn("Error=", error, "RequestManager");
    }
}
