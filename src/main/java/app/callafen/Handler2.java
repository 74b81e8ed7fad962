package app.callafen;

/**
 * A subscriber method that a ListenerKey delivers to, known by its signature text; two handlers
 * with the same signature are the same handler.
 */
public final class Handler2 {
    public final String signature;

    public Handler2(String signature) {
        this.signature = signature;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Handler2 && signature.equals(((Handler2) obj).signature);
    }

    @Override
    public int hashCode() {
        return signature.hashCode();
    }
}
