/*
 * Indexes connected peer agents and in-flight file and stream transactions in concurrent maps, so
 * callbacks on different threads can look them up. Peer agents are reachable three ways: by a
 * (device, connection type, agent type) key, by connection id and by agent id. Other classes fill
 * and prune these public maps, such as peer registration and the connection-lost task. Each file
 * transaction is stored three times: in its peer's fileId map, under its own (connectionId,
 * transactionId) pair, and under a fallback pair built with Constants.INVALID_ID. Lookups
 * therefore succeed whether or not the caller knows the connection id.
 */
package datachannel;

import android.text.TextUtils;
import android.util.Pair;

import app.datachannel.Constants;
import app.datachannel.DataChannelInfo;
import app.debug.AppUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class ConnectionDataHolder {
    /**
     * Key combines deviceId, connectionType and peerAgentType; one agent per combination, and a
     * later put replaces the earlier one.
     */
    public final ConcurrentHashMap<PeerAgentKey, PeerAgentInfo> peerAgentsByKey = new ConcurrentHashMap<>();

    public final ConcurrentHashMap<Long, PeerAgentInfo> peerAgentsByConnectionId = new ConcurrentHashMap<>();

    public final ConcurrentHashMap<Integer, PeerAgentInfo> peerAgentsById = new ConcurrentHashMap<>();

    /**
     * Each transaction also sits under (Constants.INVALID_ID, transactionId), so two live
     * transactions sharing a transactionId overwrite each other under that second key.
     */
    public final ConcurrentHashMap<Pair<Long, Integer>, FileTransaction> fileTransactionsByKey = new ConcurrentHashMap<>();

    public final ConcurrentHashMap<Pair<Long, Integer>, StreamTransaction> streamTransactionsByKey = new ConcurrentHashMap<>();

    /**
     * Tries the exact pair first, then the fallback pair. sendFile records connectionId 0, so a
     * callback carrying any other connection id misses the first lookup and finds the transaction
     * through the second.
     */
    public final FileTransaction getFileTransaction(long connectionId, int transactionId) {
        FileTransaction transaction = fileTransactionsByKey.get(Pair.create(connectionId, transactionId));
        if (transaction != null)
            return transaction;

        return fileTransactionsByKey.get(Pair.create(Constants.INVALID_ID, transactionId));
    }

    /**
     * Same two-step lookup as getFileTransaction, over the stream map.
     */
    public final StreamTransaction getStreamTransaction(long connectionId, int transactionId) {
        StreamTransaction transaction = streamTransactionsByKey.get(Pair.create(connectionId, transactionId));
        if (transaction != null)
            return transaction;

        return streamTransactionsByKey.get(Pair.create(Constants.INVALID_ID, transactionId));
    }

    public final PeerAgentInfo getPeerAgentInfo(int peerAgentId) {
        return peerAgentsById.get(peerAgentId);
    }

    /**
     * A null or empty fileId records nothing, because the peer map is keyed by fileId; a duplicate
     * fileId on the same peer replaces the older entry.
     */
    public final void beginFileTransaction(PeerAgentInfo peerAgentInfo, FileTransaction transaction) {
        AppUtils.logInfo("DC_ConnectionDataHolder", "beginFileTransaction peerAgentInfo=" + peerAgentInfo + ",fileTransaction=" + transaction);
        if (TextUtils.isEmpty(transaction.fileId)) {
            AppUtils.logWarn("DC_ConnectionDataHolder", "beginFileTransaction fileId is empty");
            return;
        }
        peerAgentInfo.fileTransactions.put(transaction.fileId, transaction);
        fileTransactionsByKey.put(Pair.create(transaction.connectionId, transaction.transactionId), transaction);
        fileTransactionsByKey.put(Pair.create(Constants.INVALID_ID, transaction.transactionId), transaction);
    }

    /**
     * Finds the transaction as getFileTransaction does and removes both holder entries that
     * beginFileTransaction wrote for it; the peer's fileId entry stays.
     */
    public final void removeFileTransaction(long connectionId, int transactionId) {
        FileTransaction transaction = getFileTransaction(connectionId, transactionId);
        if (transaction != null) {
            // The two-argument remove deletes only while the key still maps to this exact
            // transaction, so a newer transaction that reused the fallback key is left in place.
            fileTransactionsByKey.remove(Pair.create(transaction.connectionId, transactionId), transaction);
            fileTransactionsByKey.remove(Pair.create(Constants.INVALID_ID, transactionId), transaction);
        }
    }

    /**
     * Null info gives null. The consumer-opened agent (type 1) is searched before the provider
     * agent (type 2), and a type 1 match wins even if the type 2 agent also holds this fileId.
     */
    public final FileTransaction findFileTransaction(DataChannelInfo info, String fileId) {
        if (info == null)
            return null;

        PeerAgentKey providerPeerAgentKey = new PeerAgentKey(info.dvd, info.connectionType, 1);
        PeerAgentInfo providerInfo = peerAgentsByKey.get(providerPeerAgentKey);
        FileTransaction transaction = null;
        if (providerInfo != null)
            transaction = providerInfo.fileTransactions.get(fileId);

        if (transaction != null)
            return transaction;

        PeerAgentKey consumerPeerAgentKey = new PeerAgentKey(info.dvd, info.connectionType, 2);
        PeerAgentInfo consumerInfo = peerAgentsByKey.get(consumerPeerAgentKey);
        if (consumerInfo != null)
            return consumerInfo.fileTransactions.get(fileId);

        return null;
    }

    /**
     * Same order as above: type 1 agent first, then type 2.
     */
    public final PeerAgentInfo findPeerAgentInfo(DataChannelInfo info) {
        if (info == null)
            return null;

        PeerAgentKey providerPeerAgentKey = new PeerAgentKey(info.dvd, info.connectionType, 1);
        PeerAgentInfo providerInfo = peerAgentsByKey.get(providerPeerAgentKey);
        if (providerInfo != null) {
            return providerInfo;
        }
        PeerAgentKey consumerPeerAgentKey = new PeerAgentKey(info.dvd, info.connectionType, 2);
        PeerAgentInfo consumerInfo = peerAgentsByKey.get(consumerPeerAgentKey);
        if (consumerInfo != null)
            return consumerInfo;

        return null;
    }


}
