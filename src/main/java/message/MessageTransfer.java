package message;

/**
 * The service channel of an OAF data agent: messages to a peer go out on this channel id
 * (BaseJobAgent.getServiceChannelId(0)), through the peer's socket.
 */
public final class MessageTransfer {
    public final int channelId;

    public MessageTransfer(int channelId) {
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        return "MessageTransfer{channelId=" + channelId + '}';
    }
}
