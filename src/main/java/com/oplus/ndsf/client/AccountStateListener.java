/*
 * Callbacks that AccountProxy sends on login, logout and account service readiness.
 */
package com.oplus.ndsf.client;

public interface AccountStateListener {
    void onLogin();

    void onLogout();

    void onReady();
}
