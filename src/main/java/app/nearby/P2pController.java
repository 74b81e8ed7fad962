package app.nearby;

/**
 * What a BT->P2P hand-over leaves behind ("BTP2PCachedDataBean"): the client that asked and when
 * (elapsedRealtime). The next passive P2P connect adopts the client id if it comes soon enough.
 */
public final class P2pController {
    public final long timestamp;
    public final int clientId;

    public P2pController(long timestamp, int clientId) {
        this.timestamp = timestamp;
        this.clientId = clientId;
    }

    @Override
    public String toString() {
        return "BTP2PCachedDataBean{timestamp=" + timestamp + ", clientId=" + clientId + '}';
    }
}
