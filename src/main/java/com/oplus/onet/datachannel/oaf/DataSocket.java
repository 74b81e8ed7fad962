/*
 * Receives data and connection-loss events for the sockets that both agents open. onReceive looks
 * up the connection id among the registered peers and passes the payload to the channel's message
 * listener. onServiceConnectionLost schedules removal of the entry, can disconnect accessories,
 * and tells the connection listeners. registerListener must be given an OafDataChannel, because
 * both callbacks drop events while the listener is null and cast it otherwise.
 */
package com.oplus.onet.datachannel.oaf;

import com.heytap.accessory.BaseSocket;
import com.heytap.accessory.bean.PeerAccessory;
import com.heytap.accessory.bean.PeerAgent;
import com.oplus.onet.manager.DeviceTypeFilter;
import com.oplus.onet.manager.ONetAccessoryManager;

import app.datachannel.ConnectionEventListener;
import app.datachannel.DataChannelInfo;
import app.datachannel.MessageListener;
import app.debug.AppUtils;
import app.nearby.AccessoryDisconnector;
import app.util.WorkExecutor;

import datachannel.ConnectionDataHolder;
import datachannel.ConnectionLostTask;
import datachannel.DataSocketListener;
import datachannel.OafDataChannel;
import datachannel.PeerAgentInfo;

public class DataSocket extends BaseSocket {
    private static final String TAG = "DC_DataSocket";

    /**
     * The agents set this when a connection succeeds. Until then, received data and connection
     * losses are logged and dropped.
     */
    private DataSocketListener mDataSocketListener;

    public DataSocket() {
        super(DataSocket.class.getName());
    }

    public void registerListener(DataSocketListener dataSocketListener) {
        mDataSocketListener = dataSocketListener;
    }

    @Override
    public void onError(final int channelId, final String errorString, final int error) {
        AppUtils.logError(TAG, "DataSocket onError channelId=" + channelId + ",errorCode=" + error + ",message=" + errorString);
    }

    @Override
    public void onReceive(final long connectionId, final int channelId, final byte[] data) {
        AppUtils.logDebug(TAG, "onReceive connectionId=" + connectionId);

        if (mDataSocketListener == null) {
            AppUtils.logWarn(TAG, "onReceive mDataSocketListener is null");
            return;
        }

        OafDataChannel dataChannel = (OafDataChannel) mDataSocketListener;
        AppUtils.logInfo("DC_OafDataChannel", "onMessageReceived connectionId=" + connectionId);
        // Data arriving on a connection id that has no entry in peerAgentsByConnectionId is
        // dropped.
        PeerAgentInfo peerAgentInfo = dataChannel.dataHolder.peerAgentsByConnectionId.get(connectionId);
        if (peerAgentInfo == null) {
            AppUtils.logWarn("DC_OafDataChannel", "onMessageReceived peerAgentInfo failed");
            return;
        }

        // The info passed on carries only dvd, protocol type 1 and the connection type; the device
        // name and device type stay unset.
        DataChannelInfo channelInfo = new DataChannelInfo();
        channelInfo.dvd = peerAgentInfo.deviceId;
        channelInfo.protocolType = 1;
        channelInfo.connectionType = peerAgentInfo.connectionType;

        MessageListener messageListener = dataChannel.providerConnectionListener;
        if (messageListener == null) {
            AppUtils.logWarn("DC_OafDataChannel", "onMessageReceived mReceiverMessageTransferListener is null");
            return;
        }
        messageListener.onMessageReceived(channelInfo, data);
    }

    @Override
    public void onServiceConnectionLost(final long connectionId, final int error) {
        AppUtils.logInfo(TAG, "onServiceConnectionLost connectionId=" + connectionId + ",errorCode=" + error);

        if (mDataSocketListener == null) {
            AppUtils.logWarn(TAG, "onServiceConnectionLost mDataSocketListener is null");
            return;
        }

        OafDataChannel dataChannel = (OafDataChannel) mDataSocketListener;
        AppUtils.logInfo("DC_OafDataChannel", "onServiceConnectionLost connectionId=" + connectionId);

        ConnectionDataHolder dataHolder = dataChannel.dataHolder;
        AppUtils.logInfo("DC_ConnectionDataHolder", "onConnectionLost connectionId=" + connectionId);
        PeerAgentInfo peerAgentInfo = dataHolder.peerAgentsByConnectionId.get(connectionId);
        if (peerAgentInfo == null) {
            AppUtils.logWarn("DC_ConnectionDataHolder", "onConnectionLost can't find peerAgentInfo");
        } else {
            AppUtils.logDebug("DC_ConnectionDataHolder", "onConnectionLost, peerAgentInfo=" + peerAgentInfo);
            // Removal is submitted as a delayed task, with delay 200, instead of running here. The
            // rest of this method works from the local peerAgentInfo, not from the map.
            WorkExecutor.submitDelayed(new ConnectionLostTask(dataHolder, peerAgentInfo, connectionId), "removeLostConnection", 200);
        }

        if (peerAgentInfo == null) {
            AppUtils.logWarn("DC_OafDataChannel", "onConnectionLost failed");
            return;
        }

        PeerAgent peerAgent = peerAgentInfo.peerAgent;
        if (peerAgent == null) {
            AppUtils.logWarn("DC_OafDataChannel", "onConnectionLost failed, peerAgent is null");
            return;
        }

        PeerAccessory accessory = peerAgent.getAccessory();
        if (accessory == null) {
            AppUtils.logWarn("DC_OafDataChannel", "onConnectionLost failed, accessory is null");
            return;
        }

        // When the error code is 0, every connected accessory whose device type equals the lost
        // peer's is disconnected, not just this connection.
        if (error == 0) {
            AppUtils.logWarn("DC_OafDataChannel", "onServiceConnectionLost disconnectAllConnection!");
            ONetAccessoryManager manager = ONetAccessoryManager.getInstance();
            int deviceType = accessory.getDeviceType();
            manager.getConnectedAccessories().stream().filter(new DeviceTypeFilter(deviceType))
                    .forEach(new AccessoryDisconnector(manager, 1));
        }

        String dvd = peerAgentInfo.deviceId;
        int connectionType = peerAgentInfo.connectionType;
        String deviceName = peerAgentInfo.peerAgent.getAccessory().getName();
        int deviceType = peerAgentInfo.peerAgent.getAccessory().getDeviceType();

        DataChannelInfo channelInfo = new DataChannelInfo();
        channelInfo.dvd = dvd;
        channelInfo.protocolType = 1;
        channelInfo.connectionType = connectionType;
        channelInfo.deviceName = deviceName;
        channelInfo.deviceType = deviceType;
        AppUtils.logInfo("DC_OafDataChannel", "onServiceConnectionLost dvd=" + dvd + ", connectionType=" + connectionType
                + ", deviceName=" + deviceName + ", deviceType" + deviceType);

        // only connections opened as consumer are reported to the consumer listener
        if (peerAgentInfo.peerAgentType == 1) {
            ConnectionEventListener consumerConnectionListener = dataChannel.consumerListener;
            if (consumerConnectionListener != null) {
                consumerConnectionListener.onDisconnected(channelInfo);
            }
        }
        // providerListener hears about every loss, whichever agent opened the connection.
        // consumerListener above hears only about type 1 entries, which ConsumerDataAgent
        // registers; ProviderDataAgent registers type 2.
        ConnectionEventListener connectionListener = dataChannel.providerListener;
        if (connectionListener != null) {
            connectionListener.onDisconnected(channelInfo);
        }
    }

}
