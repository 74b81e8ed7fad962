/*
 * Death handler for one cached binder: when the remote process dies it removes the binder's
 * descriptor entry from Dispatcher.cachedBinders and its token entry from cachedTokens, so neither
 * cache keeps pointing at the dead binder.
 */
package app.prinodor.binder;

import android.os.IBinder;

import app.debug.AppUtils;

public final class BinderDeathRecipient implements IBinder.DeathRecipient {

    public final Dispatcher owner;
    public final String descriptor;
    public final String token;

    public BinderDeathRecipient(Dispatcher owner, String descriptor, String token) {
        this.owner = owner;
        this.descriptor = descriptor;
        this.token = token;
    }

    @Override
    public final void binderDied() {
        final Dispatcher host = owner;
        String cmp = descriptor;
        String cmp2 = token;
        host.cachedBinders.remove(cmp);
        host.cachedTokens.remove(cmp2);
        AppUtils.logDebug("Prinodor->Dispatcher", "unregister cached binder: " + cmp);
    }
}
