/*
 * Callback pair that reports either an authentication's failure code or its output bytes.
 */
package com.oplus.ocs.authenticate;

public interface OnAuthenticateListener {

    public void onFailure(int errCode);

    public void onSuccess(byte[] authOut);

}
