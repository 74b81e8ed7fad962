/*
 * Forwards account service events to the AccountManager singleton. Readiness and logout trigger a
 * full refresh that also updates online devices, while login only re-reads the status code.
 */
package app.onet.account;

import app.debug.AppUtils;

import com.oplus.ndsf.client.AccountStateListener;

public final class AccountStateListenerImpl implements AccountStateListener {
    @Override // com.oplus.ndsf.client.AccountStateListener
    public final void onReady() {
        AppUtils.logDebug("AccountStateListenerImpl", "onReady:");
        AppUtils.logDebug("AccountStateListenerImpl", "handleLoginStatus");
        AccountManager accountManager = (AccountManager) AccountManager.InstanceHolder.INSTANCE;
        // false means this is not the first init, so a hash change bumps the version and online
        // devices are notified.
        accountManager.refreshAccount(false);
    }

    @Override // com.oplus.ndsf.client.AccountStateListener
    public final void onLogin() {
        // Only accountStatus changes here; the hash, version and loggedIn stay as they were until
        // the next refresh or isAccountLogin call.
        AppUtils.logDebug("AccountStateListenerImpl", "onNotReady:");
        ((AccountManager) AccountManager.InstanceHolder.INSTANCE).accountStatus = AccountUtil.getAccountStatus();
    }

    @Override // com.oplus.ndsf.client.AccountStateListener
    public final void onLogout() {
        AppUtils.logDebug("AccountStateListenerImpl", "onLogout:");
        AppUtils.logDebug("AccountStateListenerImpl", "handleLoginStatus");
        AccountManager accountManager = (AccountManager) AccountManager.InstanceHolder.INSTANCE;
        accountManager.refreshAccount(false);
    }
}
