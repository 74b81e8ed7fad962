/*
 * Receives the raw bytes of a message that arrived on a channel, along with that channel's info.
 */
package app.datachannel;

public interface MessageListener {

    void onMessageReceived(DataChannelInfo dataChannelInfo, byte[] bArr);

}
