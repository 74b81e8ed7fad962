/*
 * Mutable record of one file transfer, linking its framework ids to the fileId, the owning peer
 * agent and the listener that gets progress and completion.
 */
package datachannel;

import app.datachannel.FileTransferListener;

public final class FileTransaction {

    /**
     * 0 for sends started through sendFile.
     */
    public long connectionId;

    public int transactionId;

    public String fileId;

    public int peerAgentId;

    public FileTransferListener fileTransferListener;

    @Override
    public final String toString() {
        return "FileTransaction{"
                + "mConnectionId=" + connectionId
                + ", mTransactionId=" + transactionId
                + ", mFileId='" + fileId + '\''
                + ", mPeerAgentId=" + peerAgentId
                + ", mFileTransferListener=" + fileTransferListener
                + '}';
    }
}
