/*
 * Serves as a lookup key that pairs an owner object with a Handler2; two keys match only for the
 * very same owner instance and equal handlers, and the hash adds the owner's hash to the handler
 * signature's hash.
 */
package app.callafen;

public final class ListenerKey {

    public final Object owner;
    public final Handler2 handler;
    public volatile boolean active = true;

    public ListenerKey(Object owner, Handler2 handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof ListenerKey && this.owner == ((ListenerKey)obj).owner && this.handler.equals(((ListenerKey)obj).handler);
    }

    @Override
    public final int hashCode() {
        return this.owner.hashCode() + this.handler.signature.hashCode();
    }
}
