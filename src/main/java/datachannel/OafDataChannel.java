/*
 * Implements the data channel over accessory peer agents. connect asks ConsumerDataAgent for a
 * link to a device, and initialize asks ProviderDataAgent to serve incoming links.
 * registerPeerAgent records each established link in the shared ConnectionDataHolder, with the
 * message, file and stream transfer objects for its side. Send, accept and cancel calls then
 * resolve a peer agent or file transaction from a DataChannelInfo through the holder. They hand
 * the work to the peer's socket or FileTransferWrapper.
 */
package datachannel;

import android.content.Context;
import android.net.Uri;

import app.datachannel.ConnectionEventListener;
import app.datachannel.DataChannelCallbacks;
import app.datachannel.DataChannelInfo;
import app.datachannel.FileTransferListener;
import app.datachannel.MessageListener;
import app.datachannel.SendCallback;
import app.datachannel.StreamTransferListener;
import app.debug.AppUtils;

import com.heytap.accessory.BaseSocket;
import com.heytap.accessory.bean.PeerAccessory;
import com.heytap.accessory.bean.PeerAgent;
import com.heytap.accessory.bean.UnSupportException;
import com.oplus.onet.datachannel.oaf.ConsumerDataAgent;
import com.oplus.onet.datachannel.oaf.DataSocket;
import com.oplus.onet.datachannel.oaf.ProviderDataAgent;
import com.oplus.onet.link.ONetConnectOption;

import message.MessageTransfer;

import java.io.IOException;

/**
 * InstanceHolder supplies a shared instance; the implicit public constructor still allows other
 * instances.
 */
public final class OafDataChannel implements DataChannelCallbacks, ConsumerChannel, DataSocketListener {
    public final ConnectionDataHolder dataHolder = new ConnectionDataHolder();

    /**
     * The consumer and provider transfer fields are read only when registerPeerAgent copies them
     * into a new PeerAgentInfo; none of them is assigned in this class.
     */
    public MessageTransfer consumerMessageTransfer;

    public MessageTransfer providerMessageTransfer;

    public FileTransferWrapper consumerFileTransfer;

    public FileTransferWrapper providerFileTransfer;

    public StreamTransferWrapper consumerStreamTransfer;

    public StreamTransferWrapper providerStreamTransfer;

    /**
     * Replaced by each connect that requests a new agent; onError reports only to this listener.
     */
    public ConnectionEventListener consumerListener;

    /**
     * Provider listeners set together by initialize; only providerListener and
     * providerConnectionListener count toward its repeat check.
     */
    public ConnectionEventListener providerListener;

    public MessageListener providerConnectionListener;

    public FileTransferListener providerFileListener;

    public StreamTransferListener providerStreamListener;

    @Override
    public final boolean connect(Context context, DataChannelInfo info, ConnectionEventListener listener) {
        AppUtils.logDebug("DC_OafDataChannel", "initConsumerDataChannel");
        if (context == null || info == null || listener == null) {
            AppUtils.logWarn("DC_OafDataChannel", "initDataChannel failed, input parameters can't be null");
            return false;
        }
        // An existing link of either agent type for this device and connection type counts;
        // onConnected fires synchronously, and no agent is requested or listener stored.
        if (dataHolder.findPeerAgentInfo(info) != null) {
            AppUtils.logDebug("DC_OafDataChannel", "data channel already connected");
            listener.onConnected(info);
            return true;
        }
        this.consumerListener = listener;
        ConsumerDataAgent.requestAgent(context, info, this);
        return true;
    }

    @Override
    public final boolean initialize(Context context, ConnectionEventListener listener, MessageListener msgListener, StreamTransferListener streamListener, FileTransferListener fileListener) {
        // The repeat check needs both listeners already set, so a call that passed null for either
        // leaves the next call free to initialize again.
        if (providerListener != null && providerConnectionListener != null) {
            AppUtils.logError("DC_OafDataChannel", "Repeat request for initializing providerDataChannel, drop request!");
            return false;
        }
        this.providerListener = listener;
        this.providerConnectionListener = msgListener;
        this.providerStreamListener = streamListener;
        this.providerFileListener = fileListener;
        ProviderDataAgent.requestAgent(context, this);
        return true;
    }

    @Override
    public final boolean sendMessage(DataChannelInfo info, byte[] msg, SendCallback callback) {
        AppUtils.logDebug("DC_OafDataChannel", "sendMsg " + info);
        PeerAgentInfo peerAgentInfo = dataHolder.findPeerAgentInfo(info);
        // When the exact connection type has no usable link, types 1, 2, 4, 8, 16 and 32 are tried
        // in order (six passes, one left shift each), and the first agent with a messageTransfer
        // wins. If none qualifies, peerAgentInfo holds the type 32 lookup result, which the checks
        // below reject.
        if (peerAgentInfo == null || peerAgentInfo.messageTransfer == null) {
            AppUtils.logWarn("DC_OafDataChannel", "getMsgPeerAgentInfo failed for dataChannelInfo=" + info);
            DataChannelInfo adaptDataChannelInfo = new DataChannelInfo(info);
            int connectionType = 1;
            for (int i = 0; i < 6; i++) {
                adaptDataChannelInfo.connectionType = connectionType;
                peerAgentInfo = dataHolder.findPeerAgentInfo(adaptDataChannelInfo);
                if (peerAgentInfo == null || peerAgentInfo.messageTransfer == null) {
                    connectionType <<= 1;
                    continue;
                }
                AppUtils.logInfo("DC_OafDataChannel", "getMsgPeerAgentInfo , find an another peerAgentInfo, adaptDataChannelInfo=" + adaptDataChannelInfo);
                break;
            }
        }
        if (peerAgentInfo == null) {
            AppUtils.logWarn("DC_OafDataChannel", "sendMsg no available peerAgentInfo");
            return false;
        }
        if (peerAgentInfo.messageTransfer == null) {
            AppUtils.logWarn("DC_OafDataChannel", "sendMsg messageTransfer is null");
            return false;
        }
        // From here the method returns true; socket problems reach the caller only through the
        // callback, with -606 for a missing socket or a failed send.
        BaseSocket dataSocket = peerAgentInfo.dataSocket;
        if (dataSocket == null) {
            AppUtils.logWarn("DC_MessageTransferWrapper", "sendMsg dataSocket is null");
            callback.onFailure(info.dvd, -606);
        } else {
            try {
                // The message goes out on the channel id held by the peer's MessageTransfer.
                dataSocket.secureSend(peerAgentInfo.messageTransfer.channelId, msg);
                callback.onSuccess();
            } catch (IOException | IllegalArgumentException e) {
                AppUtils.logWarnThrowable("DC_MessageTransferWrapper", "sendMsg failed", e);
                callback.onFailure(info.dvd, -606);
            }
        }
        return true;
    }

    @Override
    public final boolean acceptUri(DataChannelInfo info, String fileId, Uri fileUri) {
        AppUtils.logDebug("DC_OafDataChannel", "receiveFile " + info + ",fileId=" + fileId);
        // The transaction is found by fileId under this device's type 1 then type 2 agent, but the
        // peer used for receiving is looked up by the transaction's own peerAgentId.
        FileTransaction transaction = dataHolder.findFileTransaction(info, fileId);
        if (transaction == null) {
            AppUtils.logWarn("DC_OafDataChannel", "receiveFile can't find transaction");
            return false;
        }
        long connectionId = transaction.connectionId;
        int transactionId = transaction.transactionId;
        AppUtils.logInfo("DC_OafDataChannel", "receiveFile connectionId=" + connectionId + ",transactionId=" + transactionId);
        PeerAgentInfo peerAgentInfo = dataHolder.getPeerAgentInfo(transaction.peerAgentId);
        if (peerAgentInfo == null || peerAgentInfo.fileTransfer == null) {
            AppUtils.logWarn("DC_OafDataChannel", "receiveFile can't find peerAgentInfo");
            return false;
        }

        // receive uses the ids recorded for the transaction; for incoming requests these are the
        // connection and transaction ids the framework gave in onTransferRequested.
        peerAgentInfo.fileTransfer.fileTransfer.receive(connectionId, transactionId, fileUri);
        return true;
    }

    @Override
    public final boolean acceptFile(DataChannelInfo info, String fileId, Uri fileUri, FileTransferListener listener) {
        AppUtils.logDebug("DC_OafDataChannel", "sendFile " + info + ",fileId=" + fileId);
        PeerAgentInfo peerAgentInfo = dataHolder.findPeerAgentInfo(info);
        // Same six-pass connection type fallback as sendMessage, taking the first agent that has a
        // fileTransfer.
        if (peerAgentInfo == null || peerAgentInfo.fileTransfer == null) {
            AppUtils.logWarn("DC_OafDataChannel", "getFilePeerAgentInfo failed for dataChannelInfo=" + info);
            DataChannelInfo adaptDataChannelInfo = new DataChannelInfo(info);
            int connectionType = 1;
            for (int i = 0; i < 6; i++) {
                adaptDataChannelInfo.connectionType = connectionType;
                peerAgentInfo = dataHolder.findPeerAgentInfo(adaptDataChannelInfo);
                if (peerAgentInfo == null || peerAgentInfo.fileTransfer == null) {
                    connectionType <<= 1;
                    continue;
                }
                AppUtils.logInfo("DC_OafDataChannel", "getFilePeerAgentInfo , find an another peerAgentInfo, adaptDataChannelInfo=" + adaptDataChannelInfo);
                break;
            }
        }
        if (peerAgentInfo == null) {
            AppUtils.logWarn("DC_OafDataChannel", "sendFile no available peerAgentInfo");
            return false;
        }

        if (peerAgentInfo.fileTransfer == null) {
            AppUtils.logWarn("DC_OafDataChannel", "sendFile fileTransfer is null");
            return false;
        }
        try {
            // true means sendFile ran without UnSupportException; the transaction id it returns,
            // -1 included, is not passed back.
            peerAgentInfo.fileTransfer.sendFile(peerAgentInfo, fileId, fileUri, listener);
            return true;
        } catch (UnSupportException e) {
            AppUtils.logErrorThrowable("DC_OafDataChannel", "sendFile exception", e);
            return false;
        }
    }

    @Override
    public final boolean cancelTransfer(DataChannelInfo info, String fileId) {
        AppUtils.logDebug("DC_OafDataChannel", "cancelFile " + info + ",fileId=" + fileId);
        // Nothing is removed from the holder here; the entries go when the framework reports
        // completion.
        FileTransaction transaction = dataHolder.findFileTransaction(info, fileId);
        if (transaction == null) {
            AppUtils.logWarn("DC_OafDataChannel", "cancelFile can't find transaction");
            return false;
        }
        long connectionId = transaction.connectionId;
        int transactionId = transaction.transactionId;
        AppUtils.logInfo("DC_OafDataChannel", "cancelFile connectionId=" + connectionId + ",transactionId=" + transactionId);
        PeerAgentInfo peerAgentInfo = dataHolder.getPeerAgentInfo(transaction.peerAgentId);
        if (peerAgentInfo == null || peerAgentInfo.fileTransfer == null) {
            AppUtils.logWarn("DC_OafDataChannel", "cancelFile can't find peerAgentInfo");
            return false;
        }

        // For a send started through sendFile, the recorded connection id is 0.
        peerAgentInfo.fileTransfer.fileTransfer.cancel(connectionId, transactionId);
        return true;
    }

    /**
     * Errors go to the consumer listener only; before any connect stores one, they are logged and
     * dropped.
     */
    public final void onError(int errorCode, String errorMessage) {
        ConnectionEventListener listener = this.consumerListener;
        if (listener == null) {
            AppUtils.logWarn("DC_OafDataChannel", "onError mConnectionEventListener is null");
            return;
        }
        listener.onError(errorCode, errorMessage);
    }

    /**
     * Both ids are parsed from strings; a non-numeric agent id or connection id stops registration
     * before any map is written.
     */
    public final void registerPeerAgent(PeerAgent peerAgent, DataSocket dataSocket, int connectionType, String deviceId, int peerAgentType) {
        PeerAgentInfo peerAgentInfo = new PeerAgentInfo();
        peerAgentInfo.peerAgentType = peerAgentType;
        try {
            peerAgentInfo.peerAgentId = Integer.parseInt(peerAgent.getAgentId());
            peerAgentInfo.connectionId = Long.parseLong(dataSocket.getConnectionId());
        } catch (NumberFormatException e) {
            AppUtils.logWarn("DC_OafDataChannel", "onServiceConnectionResponse peerAgentId is not number: " + peerAgent.getAgentId());
            return;
        }
        peerAgentInfo.deviceId = deviceId;
        peerAgentInfo.connectionType = connectionType;
        peerAgentInfo.peerAgent = peerAgent;
        peerAgentInfo.dataSocket = dataSocket;

        // Type 1 agents (links the consumer agent opened) get the consumer transfer objects, and
        // every other type gets the provider ones. The current references are copied, so transfer
        // objects assigned later do not reach agents already registered.
        if (peerAgentType == 1) {
            peerAgentInfo.messageTransfer = consumerMessageTransfer;
            peerAgentInfo.fileTransfer = consumerFileTransfer;
            peerAgentInfo.streamTransfer = consumerStreamTransfer;
        } else {
            peerAgentInfo.messageTransfer = providerMessageTransfer;
            peerAgentInfo.fileTransfer = providerFileTransfer;
            peerAgentInfo.streamTransfer = providerStreamTransfer;
        }

        AppUtils.logInfo("DC_ConnectionDataHolder", "onConnectionEstablished: " + peerAgentInfo);
        PeerAgentKey key = new PeerAgentKey(peerAgentInfo.deviceId, peerAgentInfo.connectionType, peerAgentInfo.peerAgentType);
        // Entries under the same key, connection id or agent id are replaced. ConnectionLostTask
        // later removes the agent-id entry only while its connection id still matches, so a
        // re-registration under a new connection outlives the loss of the older one.
        dataHolder.peerAgentsByKey.put(key, peerAgentInfo);
        dataHolder.peerAgentsByConnectionId.put(peerAgentInfo.connectionId, peerAgentInfo);
        dataHolder.peerAgentsById.put(peerAgentInfo.peerAgentId, peerAgentInfo);
    }

    /**
     * Returns 0 when the peer has no accessory; otherwise ONetConnectOption maps transport and
     * UUID type to a connection type.
     */
    public final int getConnectionType(PeerAgent peerAgent) {
        PeerAccessory peerAccessory = peerAgent.getAccessory();
        if (peerAccessory == null) {
            AppUtils.logWarn("DC_OafDataChannel", "getConnectionTypeFromPeerAgent peerAgent with no peerAccessory");
            return 0;
        }
        return ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType());
    }


    /**
     * INSTANCE is created when the JVM first initializes InstanceHolder, on first access, which
     * needs no explicit locking.
     */
    public static final class InstanceHolder {
        public static final OafDataChannel INSTANCE = new OafDataChannel();
    }
}
