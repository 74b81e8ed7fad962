// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.stream;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.BaseJobAgent;
import com.heytap.accessory.bean.SdkUnsupportedException;

import java.io.InputStream;

/** Streams a peer agent sends over an agent's service connections, reported through the EventListener. */
public class StreamTransfer {
    public interface EventListener {
        void onTransferRequested(long connectionId, int peerAgentId, int transactionId);

        void onStreamReceived(long connectionId, int transactionId, InputStream stream);

        void onTransferCompleted(long connectionId, int transactionId, int errorCode);

        void onCancelAllCompleted(int transactionId, int errorCode);
    }

    public final BaseJobAgent agent;
    public final EventListener listener;

    public StreamTransfer(BaseJobAgent agent, EventListener listener) throws SdkUnsupportedException {
        this.agent = agent;
        this.listener = listener;
        AccessoryHost.get().registerTransfer(agent, this);
    }

    /** Resumes the incoming stream streamId whose connection was lost, once a connection to its peer agent is open again. */
    public static void checkResume(StreamTransfer transfer, String streamId) {
        AccessoryHost.get().resume(transfer.agent, streamId);
    }
}
