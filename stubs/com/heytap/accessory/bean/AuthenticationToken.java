// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

/** Proof of a peer agent's identity, handed to onAuthenticationResponse. */
public class AuthenticationToken {
    private final byte[] key;

    public AuthenticationToken(byte[] key) {
        this.key = key;
    }

    public byte[] getKey() { return key; }
}
