/*
 * Bridges account-state callbacks into the action store: activate registers a listener with the
 * account proxy, and deactivate removes that same listener. The ready and logout callbacks refresh
 * the AccountManager's cached hash, id and status. They then push ACTION_ACCOUNT through the store
 * with value 1 or 0. The login callback only updates the cached status.
 */
package app.onet.state

import app.codec.AppContext
import app.debug.AppUtils
import app.onet.account.AccountManager
import app.onet.account.AccountUtil
import com.oplus.ndsf.client.AccountStateListener
import logging.ErrorLogger

class AccountStateAction(actionStore: ActionStore) : StateAction() {

    /**
     * One listener instance is held in a field so that deactivate unregisters exactly the object
     * that activate registered.
     */
    private val listener = object : AccountStateListener {
        override fun onReady() {
            notifyAccountStatusChanged(this@AccountStateAction)
            actionStore.notifySettingsChange(ACTION_ACCOUNT, 1)
        }

        override fun onLogin() {
           AccountManager.InstanceHolder.INSTANCE.accountStatus = AccountUtil.getAccountStatus()
        }

        override fun onLogout() {
            notifyAccountStatusChanged(this@AccountStateAction)
            actionStore.notifySettingsChange(ACTION_ACCOUNT, 0)
        }
    }

    override fun activate() {
        val context = AppContext.getContext()
        try {
            // A null proxy skips registration without error. An exception is only logged, so
            // super.activate still runs either way.
            AccountUtil.getAccountProxy(context)?.registerAccountStateListener(listener)
        } catch (e: Exception) {
            ErrorLogger.logException("registerAccountStateListener:e=", e, LOG_TAG)
        }
        super.activate()
    }

    override fun deactivate() {
        val context = AppContext.getContext()
        try {
            // Unregistering mirrors activate: a null proxy or an exception does not stop
            // super.deactivate.
            AccountUtil.getAccountProxy(context)?.unregisterAccountStateListener(listener)
        } catch (e: Exception) {
            ErrorLogger.logException("unRegisterAccountStateListener:e=", e, LOG_TAG)
        }
        super.deactivate()
    }

    companion object {

        private fun notifyAccountStatusChanged(accountStateAction: AccountStateAction) {
            AppUtils.logDebug(LOG_TAG, "notifyAccountStatusChanged")

            // All three values are read fresh from AccountUtil at callback time and handed to
            // refreshAccountInfo together.
            val accountHash = AccountUtil.getAccountHash()
            val accountStatus = AccountUtil.getAccountStatus()
            val accountId = AccountUtil.getAccountId()

            AccountManager.InstanceHolder.INSTANCE.refreshAccountInfo(
                accountHash,
                accountId,
                accountStatus,
                false
            )
        }

        private const val LOG_TAG = "ONetStateActionStore"
    }
}
