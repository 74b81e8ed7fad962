/*
 * Forwards stream-transfer events from the accessory SDK's StreamTransfer to a
 * StreamTransferListener, using a ConnectionDataHolder as the registry of peer agents and stream
 * transactions. A transfer starts in onTransferRequested, which creates a StreamTransaction and
 * records it per peer by stream id. It also records it in streamTransactionsByKey under both
 * (connectionId, transactionId) and (Constants.INVALID_ID, transactionId). onStreamReceived and
 * onTransferCompleted look it up by the real connection id. onCancelAllCompleted receives no
 * connection id and uses the INVALID_ID key instead. Each callback describes the peer to the
 * listener with a DataChannelInfo built from its PeerAgentInfo, with protocol type 1.
 */
package datachannel;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.n_2;

import app.datachannel.Constants;
import app.datachannel.DataChannelInfo;
import app.datachannel.StreamTransferListener;
import app.debug.AppUtils;

import com.heytap.accessory.BaseJobAgent;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.heytap.accessory.stream.StreamTransfer;

import java.io.InputStream;

/**
 * Wrapper Accessory StreamTransfer to mange StreamTransaction
 * Just as a wrapper, no other business logic are needed
 * */
public final class StreamTransferWrapper implements StreamTransfer.EventListener {
    private static final String TAG = "DC_StreamTransferWrapper";

    public final StreamTransferListener listener;
    public final ConnectionDataHolder adapter;

    public StreamTransferWrapper(BaseJobAgent accessory, StreamTransferListener listener,
                                 ConnectionDataHolder adapter) throws SdkUnsupportedException {
        // Passes itself as the event listener, so the callbacks below are invoked for this
        // StreamTransfer; the created object is not kept in a field. An SdkUnsupportedException
        // thrown here propagates to the caller before the fields are assigned.
        new StreamTransfer(accessory, this);
        this.listener = listener;
        this.adapter = adapter;
    }

    @Override
    public void onCancelAllCompleted(int transactionId, int errorCode) {
        AppUtils.logInfo(TAG, "onCancelAllCompleted transactionId=" + transactionId
                + " errorCode=" + errorCode);
        ConnectionDataHolder adapter = this.adapter;
        if (adapter == null) {
            AppUtils.logWarn(TAG, "onCancelAllCompleted, but ConnectionDataHolder is null");
            return;
        }

        // Cancel-all reports no connection id, so the lookup uses the INVALID_ID key that
        // onTransferRequested registers next to the real one.
        Long cancelAllConnectionId = Constants.INVALID_ID;
        StreamTransaction streamTransaction = adapter
                .getStreamTransaction(cancelAllConnectionId, transactionId);
        if (streamTransaction == null || streamTransaction.streamListener == null) {
            AppUtils.logWarn(TAG, "onTransferCompleted getStreamTransaction failed");
            return;
        }

        PeerAgentInfo peerAgentInfo = adapter.getPeerAgentInfo(streamTransaction.peerAgentId);
        if (peerAgentInfo == null) {
            AppUtils.logWarn(TAG, "onTransferCompleted getPeerAgentInfoByPeerAgentId failed");
            return;
        }
        // A zero error code is rewritten to -2, so a cancel-all completion never reaches the
        // listener as 0; onTransferCompleted passes its code through unchanged.
        if (errorCode == 0) {
            errorCode = -2;
        }

        DataChannelInfo dataChannelInfo = new DataChannelInfo();
        dataChannelInfo.dvd = peerAgentInfo.deviceId;
        dataChannelInfo.protocolType = 1;
        dataChannelInfo.connectionType = peerAgentInfo.connectionType;

        streamTransaction.streamListener
                .onStreamTransferCompleted(dataChannelInfo, streamTransaction.streamId,
                        errorCode);
        // Removes only the INVALID_ID entry; the (connectionId, transactionId) entry and the
        // per-peer entry in peerAgentInfo.streamTransactions stay in place.
        adapter.streamTransactionsByKey.remove(Pair.create(cancelAllConnectionId, transactionId));
    }

    @Override
    public void onStreamReceived(long connectionId, int transactionId, InputStream streamData) {
        AppUtils.logInfo(TAG, "onStreamReceived connectionId=" + connectionId
                + ",transactionId=" + transactionId);

        ConnectionDataHolder adapter = this.adapter;
        if (adapter == null) {
            AppUtils.logWarn(TAG, "onTransferRequested mAdapter is null");
            return;
        }

        // Found only if onTransferRequested registered the same connection and transaction pair
        // and the transfer has not completed yet.
        StreamTransaction streamTransaction = adapter
                .getStreamTransaction(connectionId, transactionId);
        if (streamTransaction == null || streamTransaction.streamListener == null) {
            AppUtils.logWarn(TAG, "onStreamReceived getStreamTransaction failed");
            return;
        }

        PeerAgentInfo peerAgentInfo = adapter.getPeerAgentInfo(streamTransaction.peerAgentId);
        if (peerAgentInfo == null) {
            AppUtils.logWarn(TAG, "onStreamReceived getPeerAgentInfoByPeerAgentId failed");
            return;
        }

        DataChannelInfo dataChannelInfo = new DataChannelInfo();
        dataChannelInfo.dvd = peerAgentInfo.deviceId;
        dataChannelInfo.protocolType = 1;
        dataChannelInfo.connectionType = peerAgentInfo.connectionType;

        // The stream is handed to the listener as is; this method neither reads nor closes it.
        streamTransaction.streamListener
                .onStreamReceived(dataChannelInfo, streamTransaction.streamId, streamData);
    }

    @Override
    public void onTransferCompleted(long connectionId, int transactionId, int errorCode) {
        AppUtils.logInfo(TAG, "onTransferCompleted " + connectionId + "," + transactionId);

        ConnectionDataHolder adapter = this.adapter;
        if (adapter == null) {
            AppUtils.logWarn(TAG, "onTransferRequested mAdapter is null");
            return;
        }

        StreamTransaction streamTransaction = adapter
                .getStreamTransaction(connectionId, transactionId);
        if (streamTransaction == null || streamTransaction.streamListener == null) {
            AppUtils.logWarn(TAG, "onTransferCompleted getStreamTransaction failed");
            return;
        }

        PeerAgentInfo peerAgentInfo = adapter.getPeerAgentInfo(streamTransaction.peerAgentId);
        if (peerAgentInfo == null) {
            AppUtils.logWarn(TAG, "onTransferCompleted getPeerAgentInfoByPeerAgentId failed");
            return;
        }

        DataChannelInfo dataChannelInfo = new DataChannelInfo();
        dataChannelInfo.dvd = peerAgentInfo.deviceId;
        dataChannelInfo.protocolType = 1;
        dataChannelInfo.connectionType = peerAgentInfo.connectionType;

        // The listener is notified before the entries are removed, so lookups made from inside its
        // callback still find the transaction.
        streamTransaction.streamListener
                .onStreamTransferCompleted(dataChannelInfo, streamTransaction.streamId,
                        errorCode);
        // Removes the entries under both the real connection id and Constants.INVALID_ID, and the
        // per-peer entry.
        adapter.streamTransactionsByKey.remove(Pair.create(connectionId, transactionId));
        adapter.streamTransactionsByKey.remove(Pair.create(Constants.INVALID_ID, transactionId));
        // The per-peer map is keyed by stream id, which onTransferRequested sets to the string
        // form of transactionId.
        peerAgentInfo.streamTransactions.remove(streamTransaction.streamId);
    }

    @Override
    public void onTransferRequested(long connectionId, int peerAgentId, int transactionId) {
        AppUtils.logInfo(TAG, "onTransferRequested connectionId=" + connectionId);

        ConnectionDataHolder adapter = this.adapter;
        if (adapter == null) {
            AppUtils.logWarn(TAG, "onTransferRequested mAdapter is null");
            return;
        }

        // The peer must already be known to the holder; otherwise the request is dropped, no
        // transaction is created and the listener is never told.
        PeerAgentInfo peerAgentInfo = adapter.getPeerAgentInfo(peerAgentId);
        if (peerAgentInfo == null) {
            AppUtils.logWarn(TAG, "onTransferRequested no peerAgentInfo found for peerAgentId:"
                    + peerAgentId);
            return;
        }

        // Checked at runtime because the constructor accepts a null listener.
        StreamTransferListener streamListener = this.listener;
        if (streamListener == null) {
            AppUtils.logWarn(TAG, "onTransferRequested mInStreamTransferListener is null");
            return;
        }

        // create stream transaction
        StreamTransaction streamTransaction = new StreamTransaction();
        streamTransaction.connectionId = connectionId;
        streamTransaction.transactionId = transactionId;
        // The request carries no stream id of its own, so the transaction id names the stream.
        streamTransaction.streamId = String.valueOf(transactionId);
        streamTransaction.peerAgentId = peerAgentId;
        streamTransaction.streamListener = streamListener;

        // register the transaction with the peer agent and the connection data holder
        AppUtils.logInfo("DC_ConnectionDataHolder", "beginStreamTransaction peerAgentInfo="
                + peerAgentInfo + ",streamTransaction=" + streamTransaction);
        // Registration happens only for a non-empty stream id. The transaction is then stored per
        // peer by stream id, and in streamTransactionsByKey under both its connection id and
        // Constants.INVALID_ID, so cancel-all callbacks can find it.
        if (TextUtils.isEmpty(streamTransaction.streamId)) {
            AppUtils.logWarn("DC_ConnectionDataHolder", "beginStreamTransaction stream is empty");
        } else {
            peerAgentInfo.streamTransactions.put(streamTransaction.streamId, streamTransaction);
            adapter.streamTransactionsByKey.put(Pair.create(streamTransaction.connectionId,
                    streamTransaction.transactionId), streamTransaction);
            // This key ignores the connection, so a later transfer with the same transactionId on
            // another connection replaces this entry.
            adapter.streamTransactionsByKey.put(Pair.create(Constants.INVALID_ID,
                    streamTransaction.transactionId), streamTransaction);
        }

        DataChannelInfo dataChannelInfo = new DataChannelInfo();
        dataChannelInfo.dvd = peerAgentInfo.deviceId;
        dataChannelInfo.protocolType = 1;
        dataChannelInfo.connectionType = peerAgentInfo.connectionType;

        n_2 streamInfo = new n_2(4);
        streamInfo.a = streamTransaction.streamId;
        // Called only after registration, so later received or completed events for this transfer
        // find the transaction.
        streamListener.onStreamTransferRequested(dataChannelInfo, streamInfo);
    }
}
