package com.oplus.epona;

/**
 * Receives the response of a call in this process.
 */
public interface TransferCallback {
    void onResponse(Response response);
}
