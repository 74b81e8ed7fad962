// Stand-in for the UKEY2 library's handshake exception (the app's callers name it d_2): not Google's
// ukey2 library, which Maven Central does not serve. Thrown when a handshake step cannot go on.
package com.google.security.cryptauth.lib.securegcm;

public class d_2 extends Exception {
    public d_2(String message) {
        super(message);
    }

    public d_2(String message, Throwable cause) {
        super(message, cause);
    }
}
