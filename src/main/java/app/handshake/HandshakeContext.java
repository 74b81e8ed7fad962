/*
 * Process-wide holder for a UKEY2 handshake object and its listener, both public and null until
 * outside code sets them; HandshakeListener declares no methods.
 */
package app.handshake;

import com.google.security.cryptauth.lib.securegcm.Ukey2Handshake;

public final class HandshakeContext {
    public Ukey2Handshake handshake;
    public HandshakeListener listener;

    /**
     * The single instance is created on first access to InstanceHolder.
     */
    public static final class InstanceHolder {
        public static final HandshakeContext INSTANCE = new HandshakeContext();
    }

    public interface HandshakeListener {
    }
}
