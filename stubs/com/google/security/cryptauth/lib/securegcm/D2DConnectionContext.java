// Stand-in for the UKEY2 library's D2DConnectionContext: not Google's ukey2 library. It holds the
// key the responder decodes the initiator's messages with, as Ukey2Handshake.toConnectionContext
// derived it.
package com.google.security.cryptauth.lib.securegcm;

import javax.crypto.SecretKey;

public final class D2DConnectionContext {
    private final SecretKey decodeKey;

    D2DConnectionContext(SecretKey decodeKey) {
        this.decodeKey = decodeKey;
    }

    public SecretKey getDecodeKey() {
        return decodeKey;
    }
}
