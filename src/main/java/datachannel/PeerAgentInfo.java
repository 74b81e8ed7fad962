/*
 * Mutable record for one connected peer agent. It holds the ids and key parts the holder indexes
 * it by, and its socket. It also keeps the transfer objects chosen for its side at registration,
 * and its transactions by file or stream id.
 */
package datachannel;

import app.debug.DebugFormatter;

import com.heytap.accessory.bean.PeerAgent;
import com.oplus.onet.datachannel.oaf.DataSocket;

import message.MessageTransfer;

import java.util.concurrent.ConcurrentHashMap;

public final class PeerAgentInfo {
    /**
     * 1 for links the consumer agent opened; any other value takes the provider transfer objects
     * in registerPeerAgent.
     */
    public int peerAgentType;

    public int peerAgentId;

    public long connectionId;

    public String deviceId;

    public int connectionType;

    public PeerAgent peerAgent;

    public DataSocket dataSocket;

    public MessageTransfer messageTransfer;

    public FileTransferWrapper fileTransfer;

    public StreamTransferWrapper streamTransfer;

    /**
     * Keyed by fileId, and findFileTransaction searches it, so a new transaction with the same
     * fileId hides the older one.
     */
    public ConcurrentHashMap<String, FileTransaction> fileTransactions = new ConcurrentHashMap<>();

    public ConcurrentHashMap<String, StreamTransaction> streamTransactions = new ConcurrentHashMap<>();

    @Override
    public final String toString() {
        return "PeerAgentInfo{"
                + "mPeerAgentType=" + peerAgentType
                + ", mPeerAgentId=" + peerAgentId
                + ", mConnectionId=" + connectionId
                + ", mDeviceId=" + DebugFormatter.formatString(deviceId)
                + ", mConnectionType=" + connectionType
                + ", mPeerAgent=" + peerAgent
                + ", mDataSocket=" + dataSocket
                + ", mMessageTransferWrapper=" + messageTransfer
                + ", mFileTransferWrapper=" + fileTransfer
                + ", mStreamTransferWrapper=" + streamTransfer
                + ", mFileTransactions=" + fileTransactions
                + ", mStreamTransactions=" + streamTransactions
                + '}';
    }
}
