/*
 * Record for one stream transfer, matching FileTransaction with a streamId and a stream listener.
 */
package datachannel;

import app.datachannel.StreamTransferListener;

public final class StreamTransaction {

    public long connectionId;

    public int transactionId;

    public String streamId;

    public int peerAgentId;

    public StreamTransferListener streamListener;
}
