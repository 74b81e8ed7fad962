package app.p2p;

/**
 * Set when a device connects over Wi-Fi P2P.
 */
public final class DeviceSwitch {
    private static volatile boolean enabled;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }
}
