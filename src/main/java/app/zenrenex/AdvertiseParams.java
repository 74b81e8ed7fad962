package app.zenrenex;

/**
 * The account data a pad puts in its senseless advert: the local account version and hash,
 * taken when advertising is asked for and used once OOBK is ready.
 */
public final class AdvertiseParams {
    public byte accountVersion;
    public byte[] accountHash;
}
