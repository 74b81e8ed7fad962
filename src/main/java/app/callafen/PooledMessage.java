/*
 * Carries a payload addressed to a ListenerKey, with a next link for chaining, and reuses
 * instances through a shared static pool guarded by its own lock.
 */
package app.callafen;

import java.util.ArrayList;

public final class PooledMessage {

    public Object payload;
    public ListenerKey listenerKey;
    public PooledMessage next;

    public static final ArrayList pool = new ArrayList();

    public PooledMessage(Object payload, ListenerKey listenerKey) {
        this.payload = payload;
        this.listenerKey = listenerKey;
    }

    public static PooledMessage obtain(ListenerKey listenerKey, Object payload) {
        // Takes the last pooled instance under the pool lock and resets all three fields, so no
        // earlier payload or link survives; an empty pool falls through to a new allocation
        // outside the lock.
        synchronized(pool) {
            int count = pool.size();
            if (count > 0) {
                PooledMessage removed = (PooledMessage)pool.remove(count - 1);
                removed.payload = payload;
                removed.listenerKey = listenerKey;
                removed.next = null;
                return removed;
            }
        }

        return new PooledMessage(payload, listenerKey);
    }
}
