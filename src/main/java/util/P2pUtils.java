package util;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;

/**
 * The P2P group state as ONet sees it: how many peers a connection change reports, and whether
 * the connected group is the one ONet itself set up.
 */
public final class P2pUtils {
    /** Set when ONet's own group connect succeeds, cleared when the group goes down. */
    private static volatile boolean active = false;

    /**
     * The number of peers in the group: the clients when this device is the group owner, else
     * the owner alone. 0 when not connected, when the group is not formed or info is missing.
     */
    public static int getDeviceSize(boolean connected, WifiP2pInfo info, WifiP2pGroup group) {
        if (!connected || info == null || group == null || !info.groupFormed) {
            return 0;
        }
        return info.isGroupOwner ? group.getClientList().size() : 1;
    }

    public static void setConnected(boolean connected) {
        active = connected;
    }

    /**
     * True while the connected group is ONet's own. A group that is connected while this is false
     * belongs to someone else, and a connect that is not forced must not take it over.
     */
    public static boolean isActive() {
        return active;
    }
}
