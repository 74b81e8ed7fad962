// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.file;

import android.net.Uri;

import com.heytap.accessory.AccessoryHost;
import com.heytap.accessory.BaseJobAgent;
import com.heytap.accessory.bean.PeerAgent;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.bean.UnSupportException;
import com.heytap.accessory.file.model.FileDescription;

/**
 * File transfer over an agent's service connections. Results come back through the EventListener: 0 = done,
 * ERROR_CANCELLED, ERROR_IO (the file could not be read or written).
 */
public class FileTransfer {
    public static final int ERROR_CANCELLED = 1;
    public static final int ERROR_IO = 2;

    public interface EventListener {
        void onProgressChanged(long connectionId, int transactionId, int progress);

        void onTransferCompleted(long connectionId, int transactionId, String fileId, int errorCode);

        void onTransferRequested(long connectionId, int peerAgentId, int transactionId, FileDescription description);

        void onCancelAllCompleted(int transactionId, int errorCode);
    }

    public final BaseJobAgent agent;
    public final EventListener listener;

    public FileTransfer(BaseJobAgent agent, EventListener listener) throws SdkUnsupportedException {
        this.agent = agent;
        this.listener = listener;
        AccessoryHost.get().registerTransfer(agent, this);
    }

    /** Sends the file at uri to the peer agent; the transaction id, or -1 when no connection to it is open. */
    public int send(PeerAgent peerAgent, Uri uri, String fileId) throws UnSupportException {
        return AccessoryHost.get().sendFile(this, peerAgent, uri, fileId);
    }

    /** Accepts an incoming file and writes it to uri. */
    public void receive(long connectionId, int transactionId, Uri uri) {
        AccessoryHost.get().receiveFile(this, connectionId, transactionId, uri);
    }

    /** Refuses or stops an incoming file. */
    public void cancel(long connectionId, int transactionId) {
        AccessoryHost.get().cancelFile(this, connectionId, transactionId);
    }

    /** Resumes the incoming file fileId whose connection was lost, once a connection to its peer agent is open again. */
    public static void g(FileTransfer transfer, String fileId) {
        AccessoryHost.get().resume(transfer.agent, fileId);
    }
}
