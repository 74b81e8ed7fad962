/*
 * An immutable value key: equals and hashCode use the same three fields, so keys built from equal
 * values find the same map entry.
 */
package datachannel;

import java.util.Objects;

/**
 * Key of one peer agent in ConnectionDataHolder: the peer's device id, the connection type and
 * the agent's role (1 = consumer-opened link, 2 = provider side).
 */
public final class PeerAgentKey {
    public final String deviceId;
    public final int connectionType;
    public final int peerAgentType;

    public PeerAgentKey(String deviceId, int connectionType, int peerAgentType) {
        this.deviceId = deviceId;
        this.connectionType = connectionType;
        this.peerAgentType = peerAgentType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PeerAgentKey)) {
            return false;
        }
        PeerAgentKey that = (PeerAgentKey) o;
        // Objects.equals lets two keys with a null deviceId match each other.
        return connectionType == that.connectionType && peerAgentType == that.peerAgentType
                && Objects.equals(deviceId, that.deviceId);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal keys always share a hash.
        return Objects.hash(deviceId, connectionType, peerAgentType);
    }

    @Override
    public String toString() {
        return "PeerAgentKey{deviceId=" + deviceId + ", connectionType=" + connectionType
                + ", peerAgentType=" + peerAgentType + '}';
    }
}
