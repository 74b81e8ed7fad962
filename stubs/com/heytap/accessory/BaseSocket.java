// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory;

import java.io.IOException;

/** One service connection between a local agent and a peer agent; data the far end sends arrives in onReceive. */
public abstract class BaseSocket {
    private final String name;
    AccessoryHost.Channel channel;

    protected BaseSocket(String name) {
        this.name = name;
    }

    public String getConnectionId() {
        return channel == null ? null : String.valueOf(channel.connectionId);
    }

    /** Sends data on the given service channel; it arrives at the far end of this connection. */
    public void secureSend(int channelId, byte[] data) throws IOException {
        if (channel == null || channel.closed) {
            throw new IOException(name + ": service connection is closed");
        }
        channel.toFar.add(new AccessoryHost.Packet(channelId, data));
    }

    public abstract void onError(int channelId, String errorString, int error);

    public abstract void onReceive(long connectionId, int channelId, byte[] data);

    public abstract void onServiceConnectionLost(long connectionId, int error);
}
