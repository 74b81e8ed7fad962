/*
 * Reports a link outcome: onSuccess, or onError with an integer code.
 */
package com.oplus.onet.link;

public interface LinkResultCallback {
    void onError(int errorCode);

    void onSuccess();
}
