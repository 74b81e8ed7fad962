/*
 * Captures a sendMessage call's channel info, payload and callback so callChannel can dispatch it
 * by protocol type; apply returns the channel's boolean boxed. The byte array is stored by
 * reference, so any change to it before apply runs reaches the send.
 */
package app.datachannel;

import java.util.function.Function;

public final class SendMessageFunction implements Function {

    public final DataChannelInfo info;
    public final byte[] bytes;
    public final SendCallback listener;

    /**
     * @param info dataChannelInfo
     * @param bArr bytes
     */
    public SendMessageFunction(DataChannelInfo info, byte[] bArr, SendCallback SendCallback) {
        this.info = info;
        this.bytes = bArr;
        this.listener = SendCallback;
    }

    public Object apply(Object p1) {
        return Boolean.valueOf(((DataChannelCallbacks)p1).sendMessage(this.info,this.bytes,this.listener));
    }
}
