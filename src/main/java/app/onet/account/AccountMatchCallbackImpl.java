/*
 * Default match callback that onMessage installs when matchCallback is null. It maps success to
 * same-account state 1 and failure to state 2 on the manager; the int argument is only logged.
 */
package app.onet.account;

import app.debug.AppUtils;

public final class AccountMatchCallbackImpl implements AccountMatchCallback {
    /**
     * Manager whose notifyAppAccountStateChanged receives each outcome.
     */
    public final AccountManager manager;

    public AccountMatchCallbackImpl(AccountManager accountManager) {
        this.manager = accountManager;
    }

    @Override // app.onet.account.AccountMatchCallback
    public final void onMatchSuccess(int i, String str) {
        AppUtils.logDebug("ONetAccountManager", "handleAccountMatchMessage:IAccountMatchCallback:onMatchSuccess:accountPolicy=" + i);
        this.manager.notifyAppAccountStateChanged(str, 1);
    }

    @Override // app.onet.account.AccountMatchCallback
    public final void onMatchFail(int i, String str) {
        AppUtils.logDebug("ONetAccountManager", "handleAccountMatchMessage:IAccountMatchCallback:onMatchSuccess:onMatchFail=" + i);
        this.manager.notifyAppAccountStateChanged(str, 2);
    }
}
