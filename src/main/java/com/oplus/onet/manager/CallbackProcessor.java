/*
 * Tracks remote ONetCallback clients by the binder of their mCallback interface. Each entry is a
 * death recipient, so an entry is removed when the client process dies. Iteration uses a copied
 * snapshot: beginProcess2 fills it and sets a processing flag, getCallback reads from it by index,
 * and finishProcess2 clears it. Only one pass can be active at a time.
 */
package com.oplus.onet.manager;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.oplus.onet.callback.ONetCallback;

import app.debug.AppUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class CallbackProcessor<M extends ONetCallback> {
    private static final String TAG = "CallbackProcessor";
    /**
     * Keyed by binder, so registering two wrappers around the same remote interface keeps only the
     * latest.
     */
    public final ConcurrentHashMap<IBinder, CallbackDeathRecipient> recipients = new ConcurrentHashMap<>();
    public Object[] snapshot = null;
    public boolean processing = false;

    public final class CallbackDeathRecipient<C extends IInterface> implements IBinder.DeathRecipient {
        public C callbackInterface;
        public M callback;

        public CallbackDeathRecipient(C callbackInterface, M callback) {
            super();
            this.callbackInterface = callbackInterface;
            this.callback = callback;
        }

        @Override // IBinder.DeathRecipient
        public final void binderDied() {
            // Removes the entry but does not clear its fields or unlink it.
            recipients.remove(callbackInterface.asBinder());
        }
    }

    public final int beginProcess2() {
        int count = 0;
        synchronized (recipients) {
            // A second begin before finish yields 0 instead of overwriting the snapshot that the
            // first pass is still reading.
            if (processing) {
                AppUtils.logWarn(TAG, "beginProcess() duplicated processing, return");
                return 0;
            }
            // The copy lets registrations and removals change the map during a pass without
            // affecting the indices that getCallback uses.
            Object[] values = recipients.values().toArray();
            int size = values.length;
            if (size <= 0) {
                return 0;
            }
            processing = true;
            // A fresh array is sized to the current count, so valid indices for getCallback run
            // from 0 to the returned size minus 1.
            snapshot = new Object[size];
            for (Object recipient : values) {
                snapshot[count] = recipient;
                count++;
            }
            return size;
        }
    }

    public final void finishProcess2() {
        synchronized (recipients) {
            if (!processing) {
                AppUtils.logWarn(TAG, "finishProcess() it's finished, return");
                return;
            }
            if (snapshot != null) {
                int i = 0;
                for (int length = snapshot.length; i < length; i++) {
                    // Nulling the slots drops the snapshot's references to callbacks, so
                    // unregistered clients are not held between passes.
                    snapshot[i] = null;
                }
            }
            processing = false;
        }
    }

    public final M getCallback(int index) {
        M m;
        synchronized (recipients) {
            // Only valid between beginProcess2 and finishProcess2, with an index below the
            // returned count; outside that window the slot may be null or past the end of the
            // array.
            m = (M) ((CallbackDeathRecipient) snapshot[index]).callback;
        }
        return m;
    }

    public final boolean register(M callback) {
        IBinder binder = callback.mCallback.asBinder();
        try {
            CallbackDeathRecipient deathRecipient = new CallbackDeathRecipient(callback.mCallback, callback);
            // Removing any existing entry for the same binder first also unlinks its old death
            // recipient, so re-registering does not leave two recipients linked.
            unregister(callback);
            // linkToDeath throws if the remote process is already dead; in that case register
            // returns false and nothing is stored, although any previous entry was already
            // removed.
            binder.linkToDeath(deathRecipient, 0);
            recipients.put(binder, deathRecipient);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public final boolean unregister(M callback) {
        IBinder binder = callback.mCallback.asBinder();
        CallbackDeathRecipient recipient = recipients.remove(binder);
        if (recipient != null) {
            recipient.callbackInterface.asBinder().unlinkToDeath(recipient, 0);
            // Fields are cleared so the removed recipient no longer references the callback.
            recipient.callbackInterface = null;
            recipient.callback = null;
            return true;
        }
        return false;
    }
}
