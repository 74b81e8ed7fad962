/*
 * Runs the accepting side of a data channel. requestAgent gets this agent, stores the channel and
 * fills in any missing provider message, stream and file transfer objects, but never searches for
 * peers. An incoming request passes through onServiceConnectionRequested, which starts
 * authentication, then onAuthenticationResponse, which accepts the request.
 * onServiceConnectionResponse then registers the DataSocket with the channel as peer type 2 and
 * tells providerListener. Only a failed agent request reaches the channel's onError, with code
 * -104; later failures are only logged.
 */
package com.oplus.onet.datachannel.oaf;

import android.content.Context;

import com.heytap.accessory.BaseJobAgent;
import com.heytap.accessory.BaseSocket;
import com.heytap.accessory.bean.AuthenticationToken;
import com.heytap.accessory.bean.PeerAccessory;
import com.heytap.accessory.bean.PeerAgent;
import com.heytap.accessory.bean.SdkUnsupportedException;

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

public class ProviderDataAgent extends BaseJobAgent {
    public static final String TAG = "DC_ProviderDataAgent";

    /**
     * This is set only in onAgentAvailable, so a connection response that arrives before then is
     * dropped by the null check in onServiceConnectionResponse. Every use casts it to
     * OafDataChannel.
     */
    private ConsumerChannel mDataAgentListener;

    public ProviderDataAgent(Context context) {
        // Uses the same DataSocket class as ConsumerDataAgent, so both sides deliver events
        // through one socket type.
        super(TAG, context, DataSocket.class);
        AppUtils.logDebug(TAG, "ProviderDataAgent, this=" + this);
    }

    public static void requestAgent(final Context context, final ConsumerChannel listener) {
        // When an argument is null, nothing is requested and no error callback fires.
        if (context == null || listener == null) {
            AppUtils.logError(TAG, "requestAgent init parameters can't be null");
            return;
        }

        BaseJobAgent.requestAgent(context, ProviderDataAgent.class.getName(), new RequestAgentCallback() {
            @Override
            public void onAgentAvailable(BaseJobAgent agent) {
                AppUtils.logDebug(TAG, "requestAgent onAgentAvailable");
                ProviderDataAgent agent1 = (ProviderDataAgent) agent;
                agent1.mDataAgentListener = listener;

                // control OAF DataTransfer wrapper
                OafDataChannel dataChannel = (OafDataChannel) listener;
                AppUtils.logInfo("DC_OafDataChannel", "onProviderAgentAvailable");
                try {
                    // Each slot is filled only while it is null, so calling requestAgent again
                    // keeps the existing objects. An SdkUnsupportedException skips the remaining
                    // objects and is only logged.
                    if (dataChannel.providerMessageTransfer == null) {
                        dataChannel.providerMessageTransfer = new MessageTransfer(agent1.getServiceChannelId(0));
                    }
                    if (dataChannel.providerStreamTransfer == null) {
                        dataChannel.providerStreamTransfer = new StreamTransferWrapper(agent1,
                                dataChannel.providerStreamListener, dataChannel.dataHolder);
                    }
                    if (dataChannel.providerFileTransfer == null) {
                        dataChannel.providerFileTransfer = new FileTransferWrapper(agent1,
                                dataChannel.providerFileListener, dataChannel.dataHolder);
                    }
                } catch (SdkUnsupportedException e) {
                    AppUtils.logErrorThrowable("DC_OafDataChannel", "onProviderAgentAvailable exception", e);
                }
            }

            @Override
            public void onError(int errCode, String message) {
                AppUtils.logError(TAG, "requestAgent failed errCode=" + errCode + ", message=" + message);
                ((OafDataChannel) listener).onError(-104, " prepare provider agent failed!");
            }
        });
    }

    @Override
    public void onAuthenticationResponse(PeerAgent peerAgent, AuthenticationToken authenticationToken, int result) {
        AppUtils.logInfo(TAG, "onAuthenticationResponse");

        // A peer that fails authentication, or arrives null, is never passed to
        // acceptServiceConnectionRequest.
        if (result != 0) {
            AppUtils.logWarn(TAG, "onAuthenticationResponse authentication failed, result=" + result);
            return;
        }

        if (peerAgent == null) {
            AppUtils.logWarn(TAG, "onAuthenticationResponse peerAgent is null");
            return;
        }

        acceptServiceConnectionRequest(peerAgent);
    }

    @Override
    public void onServiceConnectionRequested(PeerAgent peerAgent) {
        AppUtils.logInfo(TAG, "onServiceConnectionRequested");

        if (peerAgent == null) {
            AppUtils.logWarn(TAG, "onServiceConnectionRequested peerAgent is null");
            return;
        }

        // Acceptance waits until onAuthenticationResponse reports result 0 for this peer.
        authenticatePeerAgent(peerAgent);
    }

    @Override
    public void onServiceConnectionResponse(PeerAgent peerAgent, BaseSocket baseSocket, int result) {
        AppUtils.logInfo(TAG, "onServiceConnectionResponse");

        // Unlike the consumer side, none of the failures in this method is reported through
        // onError; the connection attempt is simply dropped.
        if (result != 0) {
            AppUtils.logWarn(TAG, "onServiceConnectionResponse service connection failed, result=" + result);
            return;
        }

        if (peerAgent == null || baseSocket == null) {
            AppUtils.logError(TAG, "onServiceConnectionResponse peerAgent or socket is null");
            return;
        }

        if (!(baseSocket instanceof DataSocket)) {
            AppUtils.logError(TAG, "onServiceConnectionResponse socket type error");
            return;
        }

        // The listener must be set by requestAgent first, because the registration below needs the
        // channel.
        if (mDataAgentListener == null) {
            AppUtils.logWarn(TAG, "onServiceConnectionResponse mDataAgentListener is null");
            return;
        }

        DataSocket dataSocket = (DataSocket) baseSocket;
        OafDataChannel dataChannel = (OafDataChannel) mDataAgentListener;
        AppUtils.logInfo("DC_OafDataChannel", "onProviderServiceConnectionResponse");

        PeerAccessory peerAccessory = peerAgent.getAccessory();
        if (peerAccessory == null) {
            AppUtils.logError("DC_OafDataChannel", "onProviderServiceConnectionResponse peerAccessory is null");
            return;
        }

        // A connection type of 0 counts as failure, and the peer is not registered.
        int connectionType = dataChannel.getConnectionType(peerAgent);
        if (connectionType == 0) {
            AppUtils.logWarn("DC_OafDataChannel", "onProviderServiceConnectionResponse get connectionType failed");
            return;
        }

        byte[] deviceId = peerAccessory.getDeviceId();
        AppUtils.logInfo("DC_OafDataChannel", "onProviderServiceConnectionResponse, original protocolId="
                + DebugFormatter.formatString(HexUtils2.bytesToHex(deviceId)));
        // rtos peers report a device id that has to be converted first
        if (CommonUtils.isLittleAgent(peerAgent)) {
            deviceId = CommonUtils.toRtosProtocolId(deviceId);
            AppUtils.logInfo("DC_OafDataChannel", "onProviderServiceConnectionResponse, peerAgent is rtos, new protocolId="
                    + HexUtils2.bytesToHex(deviceId));
        }

        // As in ConsumerDataAgent, the listener is set on the socket before the peer is
        // registered. Type 2 marks the entry, so when the connection is lost DataSocket notifies
        // only providerListener.
        dataSocket.registerListener(dataChannel);
        String dvd = HexUtils2.bytesToHex(deviceId);
        dataChannel.registerPeerAgent(peerAgent, dataSocket, connectionType, dvd, 2);

        DataChannelInfo channelInfo = new DataChannelInfo();
        channelInfo.dvd = dvd;
        channelInfo.protocolType = 1;
        channelInfo.connectionType = connectionType;
        channelInfo.deviceName = peerAccessory.getName();
        channelInfo.deviceType = peerAccessory.getDeviceType();

        // Only providerListener is notified here; consumerListener is never told about connections
        // that this agent accepts.
        ConnectionEventListener connectionListener = dataChannel.providerListener;
        if (connectionListener != null) {
            connectionListener.onConnected(channelInfo);
        }
    }

    @Override
    public void onFindPeerAgentsResponse(PeerAgent[] peerAgents, int result) {
        // This agent never calls findPeerAgents, so the callback only logs a warning.
        AppUtils.logWarn(TAG, "onFindPeerAgentsResponse shouldn't happen as provider will not seek peer");
    }

    @Override
    public void onPeerAgentsUpdated(PeerAgent[] peerAgents, int result) {
        AppUtils.logInfo(TAG, "onPeerAgentsUpdated, do nothings");
    }

}
