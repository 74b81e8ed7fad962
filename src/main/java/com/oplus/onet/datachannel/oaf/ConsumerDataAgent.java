/*
 * Drives the consumer side of a data channel. requestAgent gets this agent from the BaseJobAgent
 * framework, stores the wanted peer description and the channel, and fills in any missing consumer
 * message, stream and file transfer objects on the channel before it starts a peer search.
 * onFindPeerAgentsResponse keeps the peers whose device id and connection type fit the stored
 * DataChannelInfo and asks each one for a service connection. onServiceConnectionResponse then
 * registers the DataSocket with the channel as peer type 1 and announces the connection. The
 * listener must be an OafDataChannel, because every callback casts it, and it receives failures
 * through onError with codes -101 to -103.
 */
package com.oplus.onet.datachannel.oaf;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.accessory.BaseJobAgent;
import com.heytap.accessory.BaseSocket;
import com.heytap.accessory.bean.PeerAccessory;
import com.heytap.accessory.bean.PeerAgent;
import com.heytap.accessory.bean.SdkUnsupportedException;
import com.oplus.onet.link.ONetConnectOption;

import message.MessageTransfer;
import app.codec.HexUtils2;
import app.datachannel.ConnectionEventListener;
import app.datachannel.DataChannelInfo;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import app.util3.CommonUtils;

import datachannel.ConsumerChannel;
import datachannel.FileTransferWrapper;
import datachannel.OafDataChannel;
import datachannel.StreamTransferWrapper;

public class ConsumerDataAgent extends BaseJobAgent {
    public static final String TAG = "DC_ConsumerDataAgent";

    /**
     * The filter that checkMatchRequest compares each found peer against. onAgentAvailable sets it
     * before calling findPeerAgents, so it is in place when the search answers.
     */
    private DataChannelInfo mDataChannelInfo;
    /**
     * The channel that receives errors and new sockets. It is typed as ConsumerChannel, but every
     * use casts it to OafDataChannel, so any other implementation fails with ClassCastException.
     */
    private ConsumerChannel mDataAgentListener;

    public ConsumerDataAgent(Context context) {
        // Passing DataSocket.class makes the framework build DataSocket instances, which is the
        // class that onServiceConnectionResponse checks for.
        super(TAG, context, DataSocket.class);
        AppUtils.logDebug(TAG, "ConsumerDataAgent, this=" + this);
    }

    public static void requestAgent(final Context context, final DataChannelInfo channelInfo, final ConsumerChannel listener) {
        // The callback below dereferences all three arguments, so nulls are rejected here. In that
        // case the caller gets only a log line and no error callback.
        if (context == null || channelInfo == null || listener == null) {
            AppUtils.logError(TAG, "requestAgent parameters can't be null");
            return;
        }

        BaseJobAgent.requestAgent(context, ConsumerDataAgent.class.getName(), new RequestAgentCallback() {
            @Override
            public void onAgentAvailable(BaseJobAgent agent) {
                AppUtils.logDebug(TAG, "requestAgent onAgentAvailable");
                // Both fields are set on the instance the framework returns before any peer search
                // starts, because onFindPeerAgentsResponse reads them.
                ConsumerDataAgent agent1 = (ConsumerDataAgent) agent;
                agent1.mDataChannelInfo = channelInfo;
                agent1.mDataAgentListener = listener;

                // control OAF DataTransfer wrapper
                OafDataChannel dataChannel = (OafDataChannel) listener;
                AppUtils.logInfo("DC_OafDataChannel", "onConsumerAgentAvailable");
                try {
                    // Each transfer object is created only while its slot on the channel is null,
                    // so a repeated request reuses the existing objects. If
                    // SdkUnsupportedException is thrown, the objects after the failing one are
                    // skipped, and the peer search below still runs.
                    if (dataChannel.consumerMessageTransfer == null) {
                        dataChannel.consumerMessageTransfer = new MessageTransfer(agent1.getServiceChannelId(0));
                    }
                    if (dataChannel.consumerStreamTransfer == null) {
                        dataChannel.consumerStreamTransfer = new StreamTransferWrapper(agent1,
                                dataChannel.providerStreamListener, dataChannel.dataHolder);
                    }
                    if (dataChannel.consumerFileTransfer == null) {
                        dataChannel.consumerFileTransfer = new FileTransferWrapper(agent1,
                                dataChannel.providerFileListener, dataChannel.dataHolder);
                    }
                } catch (SdkUnsupportedException e) {
                    AppUtils.logErrorThrowable("DC_OafDataChannel", "onConsumerAgentAvailable exception", e);
                }

                // find peer agent after all init work done
                agent1.findPeerAgents();
            }

            @Override
            public void onError(int errCode, String message) {
                AppUtils.logError(TAG, "requestAgent failed errCode=" + errCode + ", message=" + message);
                ((OafDataChannel) listener).onError(-101, "request agent failed");
            }
        });
    }

    /**
     * A peer is accepted only when its device id, as hex from HexUtils2, equals
     * dataChannelInfo.dvd and its converted connection type shares at least one bit with the
     * requested mask. For example, a requested type of 3 and a peer type of 2 give 3 & 2 = 2,
     * which matches; a peer type of 4 gives 0 and is rejected.
     */
    private boolean checkMatchRequest(PeerAgent peerAgent, DataChannelInfo dataChannelInfo) {
        if (peerAgent == null || dataChannelInfo == null) {
            AppUtils.logInfo(TAG, "checkMatchRequest parameter is null");
            return false;
        }

        PeerAccessory peerAccessory = peerAgent.getAccessory();
        if (peerAccessory == null) {
            AppUtils.logWarn(TAG, "checkMatchRequest peerAccessory is null");
            return false;
        }

        String deviceId = HexUtils2.bytesToHex(peerAccessory.getDeviceId());
        if (!TextUtils.equals(deviceId, dataChannelInfo.dvd)) {
            AppUtils.logInfo(TAG, "checkMatchRequest deviceId not match: " + DebugFormatter.formatString(deviceId) + ","
                + DebugFormatter.formatString(dataChannelInfo.dvd));
            return false;
        }

        int connectionType = ONetConnectOption.convertToConnectionType(peerAccessory.getTransportType(), peerAccessory.getUUIDType());
        if ((dataChannelInfo.connectionType & connectionType) == 0) {
            AppUtils.logWarn(TAG, "checkMatchRequest connectionType not match:" + connectionType + "," + dataChannelInfo.connectionType);
            return false;
        }

        return true;
    }

    @Override
    public void onFindPeerAgentsResponse(PeerAgent[] peerAgents, int result) {
        AppUtils.logInfo(TAG, "onFindPeerAgentsResponse");
        // A non-zero result, a null array and an empty array are all reported as the same error,
        // -102.
        if (result != 0 || peerAgents == null || peerAgents.length == 0) {
            AppUtils.logWarn(TAG, "onFindPeerAgentsResponse, no peer agent found, result=" + result);
            ((OafDataChannel) mDataAgentListener).onError(-102, "peer agent not found");
            return;
        }

        boolean peerRequestMatch = false;
        // A connection request goes to every matching peer, not only the first, so one search can
        // produce several sockets. The flag only records whether any peer matched.
        for (PeerAgent peerAgent : peerAgents) {
            if (checkMatchRequest(peerAgent, mDataChannelInfo)) {
                requestServiceConnection(peerAgent);
                peerRequestMatch = true;
            }
        }

        if (!peerRequestMatch) {
            AppUtils.logWarn(TAG, "onFindPeerAgentsResponse no matched agent");
            ((OafDataChannel) mDataAgentListener).onError(-102, "peer agent not found");
        }
    }

    @Override
    public void onServiceConnectionRequested(PeerAgent peerAgent) {
        AppUtils.logWarn(TAG, "onServiceConnectionRequested shouldn't happen as provider will not request connection");
    }

    @Override
    public void onServiceConnectionResponse(PeerAgent peerAgent, BaseSocket baseSocket, int result) {
        AppUtils.logInfo(TAG, "onServiceConnectionResponse");

        // A framework failure, a null argument and a socket of the wrong class all raise error
        // -103. The later checks for a missing accessory or a zero connection type only log and
        // return, without calling onError.
        if (result != 0) {
            AppUtils.logWarn(TAG, "onServiceConnectionResponse service connection failed, result=" + result);
            ((OafDataChannel) mDataAgentListener).onError(-103, "service connection failed");
            return;
        }

        if (peerAgent == null || baseSocket == null) {
            AppUtils.logError(TAG, "onServiceConnectionResponse peerAgent or socket is null");
            ((OafDataChannel) mDataAgentListener).onError(-103, "service connection failed");
            return;
        }

        if (!(baseSocket instanceof DataSocket)) {
            AppUtils.logError(TAG, "onServiceConnectionResponse socket type error");
            ((OafDataChannel) mDataAgentListener).onError(-103, "service connection failed");
            return;
        }

        DataSocket dataSocket = (DataSocket) baseSocket;
        OafDataChannel dataChannel = (OafDataChannel) mDataAgentListener;
        AppUtils.logInfo("DC_OafDataChannel", "onConsumerServiceConnectionResponse");

        PeerAccessory peerAccessory = peerAgent.getAccessory();
        if (peerAccessory == null) {
            AppUtils.logError("DC_OafDataChannel", "onConsumerServiceConnectionResponse peerAccessory is null");
            return;
        }

        // getConnectionType returning 0 counts as failure, so 0 is never accepted as a connection
        // type here.
        int connectionType = dataChannel.getConnectionType(peerAgent);
        if (connectionType == 0) {
            AppUtils.logWarn("DC_OafDataChannel", "onConsumerServiceConnectionResponse get connectionType failed");
            return;
        }

        byte[] deviceId = peerAccessory.getDeviceId();
        AppUtils.logInfo("DC_OafDataChannel", "onConsumerServiceConnectionResponse, original protocolId="
                + DebugFormatter.formatString(HexUtils2.bytesToHex(deviceId)));
        // rtos peers report a device id that has to be converted first
        if (CommonUtils.isLittleAgent(peerAgent)) {
            deviceId = CommonUtils.toRtosProtocolId(deviceId);
            AppUtils.logInfo("DC_OafDataChannel", "onConsumerServiceConnectionResponse, peerAgent is rtos, new protocolId="
                    + HexUtils2.bytesToHex(deviceId));
        }

        // The listener is set on the socket before the peer is registered, so that DataSocket
        // events for this connection reach the channel. The type value 1 passed here is what
        // DataSocket checks before it notifies consumerListener of a lost connection.
        dataSocket.registerListener(dataChannel);
        String dvd = HexUtils2.bytesToHex(deviceId);
        dataChannel.registerPeerAgent(peerAgent, dataSocket, connectionType, dvd, 1);

        // The info is built from the possibly converted dvd, so listeners see the same id that was
        // registered.
        DataChannelInfo channelInfo = new DataChannelInfo();
        channelInfo.dvd = dvd;
        channelInfo.protocolType = 1;
        channelInfo.connectionType = connectionType;
        channelInfo.deviceName = peerAccessory.getName();
        channelInfo.deviceType = peerAccessory.getDeviceType();

        // providerListener is notified first, then consumerListener, and a null listener is
        // skipped.
        ConnectionEventListener connectionListener = dataChannel.providerListener;
        if (connectionListener != null) {
            connectionListener.onConnected(channelInfo);
        }
        ConnectionEventListener consumerConnectionListener = dataChannel.consumerListener;
        if (consumerConnectionListener != null) {
            consumerConnectionListener.onConnected(channelInfo);
        }
    }

    @Override
    public void onPeerAgentsUpdated(PeerAgent[] peerAgents, int result) {
        AppUtils.logInfo(TAG, "onPeerAgentsUpdated, do nothings");
    }
}
