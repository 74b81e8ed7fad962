/*
 * Gives the Wi-Fi P2P channel listener interface a local name, adding no members.
 */
package onet.p2p;

import android.net.wifi.p2p.WifiP2pManager;

public interface P2pChannelListener extends WifiP2pManager.ChannelListener {
}
