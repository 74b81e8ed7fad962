/*
 * Keeps per-client sessions keyed by client id in a process-wide singleton. Each session stores
 * values keyed by class simple name in its RemoteAbilityManager cache. Observers are notified with
 * the client id when a session is removed, and death recipients are tracked per client so they can
 * be unlinked at removal. When a client's binder dies, its recipient triggers that removal, then
 * clears and drops the client's session. The data accessors here read and remove only the
 * ScanState entry.
 */
package onet.session;

import android.os.IBinder;
import android.util.SparseArray;

import app.ability.RemoteAbilityManager;
import app.codec.AppContext;
import app.debug.AppUtils;
import logging.ErrorLogger;

import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionManager extends Observable {
    private static final String M_TAG = "SessionManager";
    /**
     * SparseArray has no internal synchronization; removal from it runs inside the synchronized
     * removeSession2.
     */
    public static final SparseArray<ClientDeathRecipient> deathRecipients = new SparseArray<>();
    public static volatile SessionManager instance = null;
    public final ConcurrentHashMap<Integer, SessionData> sessions = new ConcurrentHashMap<>();

    public final SessionData getSession(int clientId) {
        return sessions.get(clientId);
    }

    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see a fully built
     * instance, and AppContext.init() runs before the first instance is published.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    AppContext.init();
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * setChanged is needed or notifyObservers does nothing. The sessions map is not touched here;
     * binderDied removes the session itself after calling this.
     */
    public final synchronized void removeSession2(int clientId) {
        AppUtils.logVerbose(M_TAG, "removeSession() clientId=" + clientId);
        setChanged();
        notifyObservers(clientId);
        ClientDeathRecipient deathRecipient = deathRecipients.get(clientId);
        if (deathRecipient != null) {
            deathRecipient.unlinkFromDeath();
            deathRecipients.remove(clientId);
        }
    }

    /**
     * Returns the value stored under the ScanState simple name. Returns null when there is no
     * session or no context.
     */
    public final Object getSessionData2(int clientId) {
        AppUtils.logVerbose(M_TAG, "getSessionData() clientId=" + clientId
                + ",valueType=" + com.oplus.onet.wrapper.ScanState.class);
        SessionData session = getSession(clientId);
        AppUtils.logVerbose(M_TAG, "getSessionData() session=" + session);
        if (session != null) {
            return session.getData2();
        }
        return null;
    }

    /**
     * Removes only the ScanState entry; a missing session or a null session context leaves nothing
     * to remove and only logs.
     */
    public final void removeSessionData2(int clientId) {
        AppUtils.logVerbose(M_TAG, "removeSessionData() clientId=" + clientId
                + ",valueType=" + com.oplus.onet.wrapper.ScanState.class);
        SessionData session = getSession(clientId);
        AppUtils.logVerbose(M_TAG, "removeSessionData() session=" + session);
        if (session != null) {
            AppUtils.logVerbose(M_TAG, "removeData() valueType=" + com.oplus.onet.wrapper.ScanState.class);
            RemoteAbilityManager sessionContext = session.sessionContext;
            if (sessionContext == null) {
                AppUtils.logDebug(M_TAG, "removeData() sessionContext has null!");
            } else {
                String _mTag = com.oplus.onet.wrapper.ScanState.class.getSimpleName();
                if (sessionContext.abilityCache.containsKey(_mTag)) {
                    ErrorLogger.logValue("removeData() tag=", _mTag, "SessionContext");
                    sessionContext.abilityCache.remove(_mTag);
                }
            }
        }
    }

    /**
     * Returns true whenever a session exists for clientId, even when the value is not stored
     * because the session context is null.
     */
    public final boolean addSessionData2(int clientId, Object data) {
        SessionData session = getSession(clientId);
        if (session != null) {
            // Data is keyed by its simple class name. A null data throws, and a second value of
            // the same class replaces the first. Only ScanState values are visible to
            // getSessionData2 and hasData2.
            String _mTag = data.getClass().getSimpleName();
            AppUtils.logVerbose(M_TAG, "addSessionData() clientId=" + clientId
                    + ",tag=" + _mTag
                    + ",data=" + data);
            RemoteAbilityManager sessionContext = session.sessionContext;
            if (sessionContext == null) {
                AppUtils.logDebug(M_TAG, "setData() sessionContext has null!");
            } else {
                sessionContext.abilityCache.put(_mTag, data);
            }
            return true;
        }
        return false;
    }

    /**
     * sessionContext starts as a fresh RemoteAbilityManager and is set to null in binderDied,
     * which is why each accessor checks it for null.
     */
    public static final class SessionData {
        public RemoteAbilityManager sessionContext = new RemoteAbilityManager(1);

        public final Object getData2() {
            RemoteAbilityManager sessionContext = this.sessionContext;
            if (sessionContext != null) {
                String _mTag = com.oplus.onet.wrapper.ScanState.class.getSimpleName();
                return sessionContext.abilityCache.get(_mTag);
            }
            AppUtils.logDebug(M_TAG, "getData() sessionContext has null!");
            return null;
        }

        /**
         * True only when a ScanState value is stored; false once the session context has been
         * cleared.
         */
        public final boolean hasData2() {
            AppUtils.logVerbose(M_TAG, "hasData() valueType=" + com.oplus.onet.wrapper.ScanState.class);
            RemoteAbilityManager sessionContext = this.sessionContext;
            if (sessionContext != null) {
                String _mTag = com.oplus.onet.wrapper.ScanState.class.getSimpleName();
                AppUtils.logVerbose("SessionContext", "hasData() tag=" + _mTag);
                return sessionContext.abilityCache.containsKey(_mTag);
            }
            AppUtils.logDebug(M_TAG, "hasData() sessionContext has null!");
            return false;
        }
    }

    /**
     * Inner class so binderDied can reach the enclosing manager's sessions map and removeSession2.
     */
    public final class ClientDeathRecipient implements IBinder.DeathRecipient {
        public IBinder binder;
        public int clientId;

        public ClientDeathRecipient(int clientId, IBinder binder) {
            this.clientId = clientId;
            this.binder = binder;
        }

        /**
         * Exceptions from unlinking are caught and only logged, so removeSession2 still goes on to
         * drop the recipient from deathRecipients.
         */
        public final void unlinkFromDeath() {
            try {
                binder.unlinkToDeath(this, 0);
            } catch (Exception e) {
                AppUtils.logVerbose(M_TAG, "unlinkToDeath() exception=" + e.toString());
            }
        }

        @Override
        public final void binderDied() {
            AppUtils.logVerbose(M_TAG, "binderDied() mClientId=" + clientId);
            // Order matters: removeSession2 notifies observers synchronously while the session and
            // its cache still exist, and only afterwards is the cache cleared and the session
            // removed from the map.
            try {
                SessionManager.this.removeSession2(clientId);
                SessionData session = sessions.get(clientId);
                if (session != null) {
                    AppUtils.logVerbose(M_TAG, "Remove session");
                    session.sessionContext.abilityCache.clear();
                    // Nulling the context makes any retained reference to this SessionData return
                    // null from getData2 and false from hasData2.
                    session.sessionContext = null;
                    sessions.remove(clientId);
                } else {
                    AppUtils.logError(SessionManager.M_TAG, "binderDied() session is null!");
                }
            } catch (Exception e) {
                // Any exception is printed and swallowed, so it never propagates out of
                // binderDied.
                e.printStackTrace();
            }
        }
    }
}
