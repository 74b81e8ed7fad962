package onet.p2p;

/**
 * The listener tag a Wi-Fi setup passes with a P2P action whose result it does not use.
 */
public interface WifiSetupCallback extends ONetP2pManager.ListenerTag {
}
