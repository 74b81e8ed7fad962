package com.oplus.onet.dbr;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.util.List;

/**
 * Callback for DBR events
 */
public interface DbrEventCallback {
    /**
     * Received message
     * @param protocolId Adaptive protocolId to receive message
     * @param msgType Received message type contained in the message header
     * @param byteData Body bytes in message
     */
    void onMessageReceived(String protocolId, int msgType, byte[] byteData);

    /**
     * Received stream data
     * @param protocolId Adaptive protocolId to receive stream data
     * @param parcelFileDescriptor File descriptor interface for stream data
     */
    void onStreamReceived(String protocolId, ParcelFileDescriptor parcelFileDescriptor);

    /**
     * Received file
     * @param fileId Id of received file
     * @param uri Location of the received file
     * @param errorCode error code during file transfer
     */
    void onFileReceived(String fileId, Uri uri, int errorCode);

    /**
     * Received fileId
     * @param protocolId Adaptive protocolId to receive file
     * @param fileId Id of received file
     */
    void onFileIdReceived(String protocolId, String fileId);

    /**
     * Status of the current dbr object has changed
     * @param nearbyDeviceId The onetId of the current dbr object
     * @param deviceState Device state value
     */
    void onStatusChanged(String nearbyDeviceId, int deviceState);

    /**
     * Error occurred while sending data to the peer
     * @param onetId The onetId of the peer
     * @param errCode Error code
     */
    void onError(String onetId, int errCode);

    /**
     * Error occurred while send message to the peer
     * @param onetId The onetId of the peer
     * @param errCode Error code
     */
    void onMessageError(String onetId, int errCode);

    /**
     * A new peer device connection has been detected
     * @param newOnetId peer onetId
     */
    void onNeighborsUpdated(List<String> newOnetId);

    /**
     * The onetId records of the peer device are missing.
     * @param onetId onetId of the removed peer device
     */
    void onOnetIdRemoved(String onetId);

    /**
     * Topology changes in the current network
     * @param changeOnetId Onet list whose topology changed
     */
    void onTopologyChanged(List<String> changeOnetId);

    /**
     * Notify device reachable
     * @param changeOnetId new reachable onetid
     */
    void onDeviceReachable(List<String> changeOnetId);
}
