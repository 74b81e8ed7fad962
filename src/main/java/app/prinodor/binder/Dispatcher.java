package app.prinodor.binder;

import android.os.IBinder;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Prinodor's caches of remote binders, one keyed by interface descriptor and one by token;
 * BinderDeathRecipient drops a dead binder's entries from both.
 */
public final class Dispatcher {
    public final ConcurrentHashMap<String, IBinder> cachedBinders = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, IBinder> cachedTokens = new ConcurrentHashMap<>();
}
