package com.oplus.onet.dbr;

/**
 * Listens for link connection and disconnection events
 */

public interface LinkEventListener {

    /**
     * Called after the channel is stored. address receives the channel's dvd.
     */
    void onConnected(String address, int connectType);

    void onDisconnected(String address, int connectType);
}
