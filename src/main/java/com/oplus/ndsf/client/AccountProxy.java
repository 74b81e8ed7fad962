/*
 * Client-side proxy to a remote account service that it reaches through a content provider.
 * getAccountUtil fetches the remote IAccountUtil and registers accountStateListener with it, and
 * the session methods forward checked arguments to that interface. Account state lives in the
 * static state field, which all instances share and which is changed only under the AccountProxy
 * class lock. notifyDsfAccountStatus and the remote onLogout callback both update that state and
 * then notify the registered AccountStateListener set. The constructor also starts, once per
 * process, a content observer on account data that receives this proxy's observer callback.
 */
package com.oplus.ndsf.client;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import logging.ErrorLogger;

import util.ByteArrayUtils;
import app.util3.CommonUtils;
import com.oplus.ndsf.common.AccountDbHandler;
import com.oplus.ndsf.common.AccountStatusObserver;
import com.oplus.ndsf.common.IAccountStateListener;
import com.oplus.ndsf.common.IAccountUtil;
import com.oplus.ndsf.common.IUitlManager;
import com.oplus.ndsf.common.NdsfLog;
import com.oplus.ndsf.common.Result;
import com.oplus.ndsf.common.SessionResult;

import input.commit.MultiplexCallback;

import enums.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AccountProxy {
    private static final String TAG = "AccountProxy";
    /**
     * Shared by every instance and starts at 1; every write happens under the AccountProxy class
     * lock.
     */
    public static int state = 1;
    public final Context context;
    /**
     * Binder callback handed to the remote service in getAccountUtil; its methods run when the
     * remote side calls them.
     */
    public IAccountStateListener accountStateListener = new IAccountStateListener.Stub() {
        @Override
        public final void onReady() {
            ByteArrayUtils.log(AccountProxy.TAG, "dsf onReady notify");
            // Iterates over a copy, so listeners may register or unregister from inside a callback
            // without disturbing the loop.
            for (AccountStateListener listener : new ArrayList<>(AccountProxy.this.listeners)) {
                StringBuilder j = ErrorLogger.newBuilder("onReady listener:");
                j.append(listener);
                ByteArrayUtils.log(AccountProxy.TAG, j.toString());
                listener.onReady();
            }
        }

        @Override
        public final void onLogout() {
            ByteArrayUtils.log(AccountProxy.TAG, "dsf onLogout notify");
            AccountProxy accountProxy = AccountProxy.this;
            Objects.requireNonNull(accountProxy);
            StringBuilder j = ErrorLogger.newBuilder("notifyLogout sState:");
            j.append(NdsfLog.stateName(AccountProxy.state));
            ByteArrayUtils.log(AccountProxy.TAG, j.toString());
            boolean changed;
            synchronized (AccountProxy.class) {
                // Listeners hear onLogout only on a move into state 2; a repeated logout, or one
                // after notifyDsfAccountStatus(2), is only logged.
                changed = AccountProxy.state != 2;
                AccountProxy.state = 2;
            }
            if (changed) {
                StringBuilder j2 = ErrorLogger.newBuilder("dsf notifyLogout listener size:");
                j2.append(accountProxy.listeners.size());
                ByteArrayUtils.log(AccountProxy.TAG, j2.toString());
                for (AccountStateListener listener : new ArrayList<>(accountProxy.listeners)) {
                    StringBuilder j3 = ErrorLogger.newBuilder("notifyLogout listener:");
                    j3.append(listener);
                    ByteArrayUtils.log(AccountProxy.TAG, j3.toString());
                    listener.onLogout();
                }
            }
        }
    };
    public MultiplexCallback observer = new MultiplexCallback(this, 2);
    /**
     * Adding the same listener twice keeps one entry, and the ArrayList copies taken before each
     * loop are made under the set's own lock.
     */
    public final Set<AccountStateListener> listeners = Collections.synchronizedSet(new HashSet<>());

    public AccountProxy(Context context2) {
        ByteArrayUtils.log(TAG, "AccountProxy init");
        this.context = context2;
        MultiplexCallback observer = this.observer;
        // The account data observer is registered only once per process
        synchronized (AccountDbHandler.class) {
            AtomicBoolean registered = AccountDbHandler.registered;
            if (!registered.get()) {
                // The flag is set before registering, so a registration that throws is logged and
                // later instances do not try again.
                registered.set(true);
                NdsfLog.info("AccountDBHandler", "begin observer account data");
                try {
                    // Watches the provider URI and everything below it, and delivers changes on
                    // the main looper.
                    context2.getContentResolver().registerContentObserver(Uri.parse("content://com.usercenter.authorities.provider.open"), true, new AccountStatusObserver(new Handler(Looper.getMainLooper()), context2, observer));
                } catch (Exception e) {
                    CommonUtils.logException(e);
                }
            }
        }
    }

    /**
     * Returns early when Role.isSame matches accountState to the current state. For example, with
     * state 1 and accountState 3, state becomes 3, the remote environment is set to 2 and each
     * listener gets onLogin. Values 2 and 4 give onLogout, and any other value only sets the
     * environment.
     */
    public final void notifyDsfAccountStatus(int accountState) {
        StringBuilder j = ErrorLogger.newBuilder("notifyDsfAccountStatus new state:");
        j.append(NdsfLog.stateName(accountState));
        j.append(",current state = ");
        j.append(NdsfLog.stateName(state));
        ByteArrayUtils.log(TAG, j.toString());
        int previousState;
        synchronized (AccountProxy.class) {
            if (Role.isSame(state, accountState)) {
                return;
            }
            previousState = state;
            // State changes before the remote lookup; if the lookup fails, the previous state is
            // restored so a repeated notification is not ignored.
            state = accountState;
        }
        try {
            ByteArrayUtils.log(TAG, "success notify logout account state");
            IAccountUtil accountUtil = getAccountUtil();
            if (accountState == 0) {
                throw null;
            }
            accountUtil.setEnvironment(accountState - 1);
            for (AccountStateListener listener : new ArrayList<>(this.listeners)) {
                StringBuilder j2 = ErrorLogger.newBuilder("notifyLogout listener:");
                j2.append(listener);
                ByteArrayUtils.log(TAG, j2.toString());
                if (accountState == 2 || accountState == 4) {
                    listener.onLogout();
                }
                if (accountState == 3) {
                    listener.onLogin();
                }
            }
            ByteArrayUtils.log(TAG, "success notify DSF account state");
        } catch (RemoteException e) {
            // Restores the earlier state only if no other call has changed it in the meantime, so
            // a newer state is never overwritten.
            synchronized (AccountProxy.class) {
                if (state == accountState) {
                    state = previousState;
                }
            }
            CommonUtils.logException(e);
        }
    }

    /**
     * Calls the provider's getIBinder method, takes the util_manager binder from the returned
     * bundle and asks it for the account binder. A null bundle, a null manager or a logged
     * IllegalArgumentException all end in the same RemoteException.
     */
    public final IAccountUtil getAccountUtil() throws RemoteException {
        try {
            Bundle extras = this.context.getContentResolver().call(Uri.parse("content://com.oplus.ndsf.security.stubmanager"), "getIBinder", null, null);
            if (extras != null) {
                IUitlManager uitlManager = IUitlManager.Stub.asInterface(extras.getBinder("util_manager"));
                if (uitlManager != null) {
                    IAccountUtil accountUtilStub = IAccountUtil.Stub.asInterface(uitlManager.getAccountBinder());
                    // Runs on every lookup, so each session call and each state notification
                    // registers the listener again.
                    accountUtilStub.registerStateListener(this.accountStateListener);
                    return accountUtilStub;
                }
            }
        } catch (IllegalArgumentException e) {
            CommonUtils.logException(e);
        }
        throw new RemoteException("error get stub!!!");
    }

    /**
     * A null or empty tag returns Result(256, null) without contacting the service; otherwise
     * queryAccount runs on a newly looked-up interface.
     */
    public final Result buildSession(String tag) throws RemoteException {
        StringBuilder j = ErrorLogger.newBuilder("build sessionId:");
        j.append(tag);
        j.append(" type:");
        j.append(0);
        ByteArrayUtils.log(TAG, j.toString());
        if (tag != null && tag.length() != 0) {
            return getAccountUtil().queryAccount(tag);
        }
        ByteArrayUtils.logError("build sessionid invalid");
        return new Result(256, null);
    }

    /**
     * Same check as buildSession; an invalid id gives SessionResult(256, -1, null).
     */
    public final SessionResult getSessionResult(String sessionId) throws RemoteException {
        StringBuilder j = ErrorLogger.newBuilder("getSessionResult sessionId:");
        j.append(sessionId);
        ByteArrayUtils.log(TAG, j.toString());
        if (sessionId != null && sessionId.length() != 0) {
            return getAccountUtil().openSession(sessionId);
        }
        ByteArrayUtils.logError("getSessionResult sessionId invalid");
        return new SessionResult(256, -1, null);
    }

    /**
     * Both the id and the payload must be non-empty; otherwise Result(256, null) is returned
     * without a remote call.
     */
    public final Result processSession(String sessionId, byte[] inMsg) throws RemoteException {
        StringBuilder j = ErrorLogger.newBuilder("process sessionId:");
        j.append(sessionId);
        j.append(" type:");
        j.append(0);
        ByteArrayUtils.log(TAG, j.toString());
        if (sessionId != null && sessionId.length() != 0 && inMsg != null && inMsg.length != 0) {
            return getAccountUtil().queryWithPayload(sessionId, inMsg);
        }
        ByteArrayUtils.logError("process sessionId or inMsg invalid");
        return new Result(256, null);
    }

    /**
     * Null is ignored, and a listener already in the set is not added again.
     */
    public final void registerAccountStateListener(AccountStateListener listener) {
        StringBuilder j = ErrorLogger.newBuilder("registerAccountStateListener listener:");
        j.append(listener);
        ByteArrayUtils.log(TAG, j.toString());
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * Removing null or a listener that is not in the set has no effect.
     */
    public final void unregisterAccountStateListener(AccountStateListener listener) {
        StringBuilder j = ErrorLogger.newBuilder("unRegisterAccountStateListener listener:");
        j.append(listener);
        ByteArrayUtils.log(TAG, j.toString());
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }
}
