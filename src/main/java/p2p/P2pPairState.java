package p2p;

/**
 * Whether a Wi-Fi P2P pairing has succeeded (its PairInfo handed on) since start-up.
 */
public final class P2pPairState {
    private static volatile boolean paired;

    public static void setPaired(boolean isPaired) {
        paired = isPaired;
    }
}
