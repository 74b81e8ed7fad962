/*
 * Bridges the accessory FileTransfer API to the app's FileTransferListener callbacks. Each wrapper
 * owns one FileTransfer that reports events back to it. Outgoing sends and incoming requests are
 * recorded as FileTransaction entries in the shared ConnectionDataHolder. Later progress,
 * completion and cancel-all events look the transaction up, resolve its peer agent by id to build
 * a DataChannelInfo, and notify the transaction's own listener. Completion and cancel-all remove
 * the holder entries after the listener returns, while progress leaves them; each step returns
 * with a log line when the holder, transaction, listener or peer agent is missing.
 */
package datachannel;

import android.net.Uri;

import app.datachannel.Constants;
import app.datachannel.DataChannelInfo;
import app.datachannel.FileInfo;
import app.datachannel.FileTransferListener;
import app.debug.AppUtils;

import com.heytap.accessory.BaseJobAgent;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.bean.UnSupportException;
import com.heytap.accessory.file.FileTransfer;
import com.heytap.accessory.file.model.FileDescription;

public final class FileTransferWrapper implements FileTransfer.EventListener {
    /**
     * Public so OafDataChannel can call receive and cancel on it directly, outside this wrapper's
     * lock.
     */
    public final FileTransfer fileTransfer;

    /**
     * Listener for transfers the remote side starts; onTransferRequested makes it the listener of
     * each new transaction, while outgoing transactions use the listener passed to sendFile.
     */
    public final FileTransferListener inFileTransferListener;

    public final ConnectionDataHolder connectionDataHolder;

    /**
     * connectionDataHolder may be null; every method then logs and skips recording or lookup.
     */
    public FileTransferWrapper(BaseJobAgent baseJobAgent, FileTransferListener listener, ConnectionDataHolder connectionDataHolder) throws SdkUnsupportedException {
        this.fileTransfer = new FileTransfer(baseJobAgent, this);
        this.inFileTransferListener = listener;
        this.connectionDataHolder = connectionDataHolder;
    }

    // Synchronized with the callbacks: the framework may report on its thread before send returns and the
    // transaction is recorded.
    public final synchronized int sendFile(PeerAgentInfo peerAgentInfo, String fileId, Uri uri, FileTransferListener listener) throws UnSupportException {
        int transactionId = fileTransfer.send(peerAgentInfo.peerAgent, uri, fileId);
        // -1 is the failure result of send; nothing is recorded and -1 goes back to the caller.
        if (transactionId == -1) {
            AppUtils.logWarn("DC_FileTransferWrapper", "sendFile failed transactionId=" + transactionId);
            return transactionId;
        }
        AppUtils.logInfo("DC_FileTransferWrapper", "sendFile transactionId=" + transactionId + ", fileId=" + fileId);
        FileTransaction transaction = new FileTransaction();
        // No connection id is known yet; callbacks that carry the real one reach this transaction
        // through the holder's fallback key.
        transaction.connectionId = 0L;
        transaction.transactionId = transactionId;
        transaction.fileId = fileId;
        transaction.peerAgentId = peerAgentInfo.peerAgentId;
        transaction.fileTransferListener = listener;
        if (this.connectionDataHolder == null) {
            AppUtils.logWarn("DC_FileTransferWrapper", "mAdapter is null, transaction not recorded");
            return transactionId;
        }
        this.connectionDataHolder.beginFileTransaction(peerAgentInfo, transaction);
        return transactionId;
    }

    @Override
    public final synchronized void onProgressChanged(long id, int transactionId, int progress) {
        AppUtils.logInfo("DC_FileTransferWrapper", "onProgressChanged connectionId=" + id + ",transactionId=" + transactionId);
        if (connectionDataHolder == null) {
            AppUtils.logWarn("DC_FileTransferWrapper", "onProgressChanged mConnectionDataHolder is null");
            return;
        }
        FileTransaction transaction = connectionDataHolder.getFileTransaction(id, transactionId);
        // A transaction without a listener is treated as not found.
        if (transaction == null || transaction.fileTransferListener == null) {
            AppUtils.logWarn("DC_FileTransferWrapper", "onProgressChanged getFileTransaction failed");
            return;
        }
        PeerAgentInfo peerAgentInfo = connectionDataHolder.getPeerAgentInfo(transaction.peerAgentId);
        if (peerAgentInfo == null) {
            AppUtils.logWarn("DC_FileTransferWrapper", "onProgressChanged getPeerAgentInfoByPeerAgentId failed");
            return;
        }
        // protocolType is 1 in every DataChannelInfo built here; device and connection type come
        // from the peer agent found by the transaction's peerAgentId, not from the callback.
        DataChannelInfo dataChannelInfo = new DataChannelInfo();
        dataChannelInfo.dvd = peerAgentInfo.deviceId;
        dataChannelInfo.protocolType = 1;
        dataChannelInfo.connectionType = peerAgentInfo.connectionType;
        transaction.fileTransferListener.onFileProgressChanged(dataChannelInfo, transaction.fileId, progress);
    }

    @Override
    public final synchronized void onCancelAllCompleted(int transactionId, int errorCode) {
        AppUtils.logInfo("DC_FileTransferWrapper", "onCancelAllCompleted transactionId=" + transactionId + " errorCode=" + errorCode);
        if (connectionDataHolder == null) {
            AppUtils.logWarn("DC_FileTransferWrapper", "onCancelAllCompleted, but ConnectionDataHolder is null");
            return;
        }
        // The cancel-all event carries no connection id, so only the fallback key can match.
        FileTransaction transaction = connectionDataHolder.getFileTransaction(Constants.INVALID_ID, transactionId);
        if (transaction == null || transaction.fileTransferListener == null) {
            AppUtils.logWarn("DC_FileTransferWrapper", "onCancelAllCompleted getFileTransaction failed");
            return;
        }
        PeerAgentInfo peerAgentInfo = connectionDataHolder.getPeerAgentInfo(transaction.peerAgentId);
        if (peerAgentInfo == null) {
            AppUtils.logWarn("DC_FileTransferWrapper", "onCancelAllCompleted getPeerAgentInfoByPeerAgentId failed");
            return;
        }
        // A zero code is reported as -2, so the listener never sees 0 from a cancel-all; non-zero
        // codes pass through unchanged.
        if (errorCode == 0) {
            errorCode = -2;
        }
        DataChannelInfo info = new DataChannelInfo();
        info.dvd = peerAgentInfo.deviceId;
        info.protocolType = 1;
        info.connectionType = peerAgentInfo.connectionType;
        transaction.fileTransferListener.onFileTransferCompleted(info, transaction.fileId, errorCode);
        // Both holder entries are removed, after the listener has run.
        connectionDataHolder.removeFileTransaction(Constants.INVALID_ID, transactionId);
    }

    @Override
    public final synchronized void onTransferCompleted(long connectionId, int transactionId, String fileId, int errorCode) {
        AppUtils.logInfo("DC_FileTransferWrapper", "onTransferCompleted connectionId=" + connectionId + ", transactionId=" + transactionId + ", resultCode=" + errorCode);
        if (connectionDataHolder == null) {
            AppUtils.logWarn("DC_FileTransferWrapper", "onTransferCompleted mConnectionDataHolder is null");
            return;
        }
        FileTransaction transaction = connectionDataHolder.getFileTransaction(connectionId, transactionId);
        if (transaction == null || transaction.fileTransferListener == null) {
            AppUtils.logWarn("DC_FileTransferWrapper", "onTransferCompleted getFileTransaction failed");
            return;
        }
        PeerAgentInfo peerAgentInfo = connectionDataHolder.getPeerAgentInfo(transaction.peerAgentId);
        if (peerAgentInfo == null) {
            AppUtils.logWarn("DC_FileTransferWrapper", "onTransferCompleted getPeerAgentInfoByPeerAgentId failed");
            return;
        }
        DataChannelInfo dataChannelInfo = new DataChannelInfo();
        dataChannelInfo.dvd = peerAgentInfo.deviceId;
        dataChannelInfo.protocolType = 1;
        dataChannelInfo.connectionType = peerAgentInfo.connectionType;
        transaction.fileTransferListener.onFileTransferCompleted(dataChannelInfo, transaction.fileId, errorCode);
        // Runs after the listener returns; when any earlier check fails, the entries stay in the
        // holder.
        connectionDataHolder.removeFileTransaction(connectionId, transactionId);
    }

    @Override
    public final void onTransferRequested(long connectionId, int peerAgentId, int transactionId, FileDescription fileDescription) {
        AppUtils.logInfo("DC_FileTransferWrapper", "onTransferRequested connectionId=" + connectionId + ",peerAgentId=" + peerAgentId + ",transactionId=" + transactionId + ",fileId=" + fileDescription.getCustomFileInfo());
        if (connectionDataHolder == null) {
            AppUtils.logWarn("DC_FileTransferWrapper", "onTransferRequested mAdapter is null");
            return;
        }
        PeerAgentInfo peerAgentInfo = connectionDataHolder.getPeerAgentInfo(peerAgentId);
        if (peerAgentInfo == null) {
            AppUtils.logWarn("DC_FileTransferWrapper", "onTransferRequested no peerAgentInfo found for peerAgentId:" + peerAgentId);
            return;
        }
        if (inFileTransferListener == null) {
            AppUtils.logWarn("DC_FileTransferWrapper", "onTransferRequested mInFileTransferListener is null");
            return;
        }
        FileTransaction transaction = new FileTransaction();
        transaction.connectionId = connectionId;
        transaction.transactionId = transactionId;
        transaction.fileId = fileDescription.getCustomFileInfo();
        transaction.peerAgentId = peerAgentId;
        transaction.fileTransferListener = inFileTransferListener;
        // Recorded before the listener is told, so acceptUri or cancelTransfer called from
        // onFileTransferRequested can already find it by fileId.
        connectionDataHolder.beginFileTransaction(peerAgentInfo, transaction);
        DataChannelInfo info = new DataChannelInfo();
        info.dvd = peerAgentInfo.deviceId;
        info.protocolType = 1;
        info.connectionType = peerAgentInfo.connectionType;
        FileInfo fileInfo = new FileInfo();
        fileInfo.fileSize = fileDescription.getFileSize();
        fileInfo.fileName = fileDescription.getFileName();
        fileInfo.fileId = fileDescription.getCustomFileInfo();
        inFileTransferListener.onFileTransferRequested(info, fileInfo);
    }
}
