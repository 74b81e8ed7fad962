/*
 * Callbacks for a channel connecting, disconnecting, or reporting an error code with a message.
 */
package app.datachannel;

public interface ConnectionEventListener {

    void onConnected(DataChannelInfo dataChannelInfo);

    void onDisconnected(DataChannelInfo dataChannelInfo);

    void onError(int errCode, String errMsg);

}
