package keys;

/** One caller-verification public key: the base64 X.509 key and its status ("OK" when in use). */
public final class PublicKeyEntry {
    public String key;
    public String status;
}
