/*
 * Serves DBR tests as both ends of the stack. install registers one recorder as a result listener
 * of LinkChannelManager, as a listener of DbrProtocolManager and as the data channel for protocol
 * type 9, so events DBR reports upward land in events as text and frames it sends downward land in
 * sent. The static helpers plant state in the same singletons, such as open channels and
 * neighbours with id mappings, and read frames by fixed offsets. A frame holds a big-endian
 * destination count at byte 44, six-byte ids from byte 48, then a four-byte extension length, the
 * extension and the payload.
 */
package com.oplus.onet.dbr;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.datachannel.ConnectionEventListener;
import app.datachannel.DataChannelCallbacks;
import app.datachannel.DataChannelInfo;
import app.datachannel.DataChannelManager;
import app.datachannel.FileTransferListener;
import app.datachannel.MessageListener;
import app.datachannel.SendCallback;
import app.datachannel.StreamTransferListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records what DBR hands upwards (as a DbrEventCallback) and downwards (as the data channel of protocol type
 * {@link #PROTOCOL}, which takes every message and reports success).
 */
public final class DbrRecorder implements DbrEventCallback, DataChannelCallbacks {
    /**
     * Protocol type under which install puts this recorder into DataChannelManager's channel map,
     * and which channel() stamps on each channel it opens, so DBR sends over those channels reach
     * sendMessage here.
     */
    public static final int PROTOCOL = 9;

    /**
     * One line per upward callback, in arrival order. Tests compare these exact labels, so
     * renaming one breaks their assertions. Copy-on-write lists let DBR threads append while a
     * test reads.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** Frames sent, with the dvd of the channel each went to. */
    public final List<Object[]> sent = new CopyOnWriteArrayList<>();

    /** Listens to the link channel and protocol managers and serves protocol type 9. */
    public static DbrRecorder install() {
        // Each call makes a fresh recorder. The two add calls append to listener lists, while the
        // put replaces whatever data channel was registered under type 9 before.
        DbrRecorder recorder = new DbrRecorder();
        LinkChannelManager.InstanceHolder.instance.resultListeners.add(recorder);
        DbrProtocolManager.SingletonHolder.instance.listeners.add(recorder);
        DataChannelManager.InstanceHolder.INSTANCE.channels.put(PROTOCOL, recorder);
        return recorder;
    }

    /** An open channel of protocol type 9 to the device with this id. */
    public static DataChannelInfo channel(String dvd) {
        DataChannelInfo info = new DataChannelInfo();
        info.dvd = dvd;
        info.protocolType = PROTOCOL;
        info.connectionType = 1;
        // Channels are kept in a list per device id. Calling this twice for one id appends a
        // second entry rather than replacing the first.
        LinkChannelManager.InstanceHolder.instance.channelsByProtocol
                .computeIfAbsent(dvd, key -> new CopyOnWriteArrayList<>()).add(info);
        return info;
    }

    /** A direct neighbour that said hello (in the neighbour and topology tables), with an open channel. */
    public static void neighbour(String id) {
        DbrProtocolManager protocol = DbrProtocolManager.SingletonHolder.instance;
        protocol.neighborBase.neighborTable.put(id, new topology2.NeighborProperty(1, id, 1));
        // One map, with protocol 1 mapped to the id itself, goes into both the neighbour base's id
        // mapping table and the topology's multi-protocol table, so both tables hold the same
        // instance.
        java.util.concurrent.ConcurrentHashMap<Integer, String> ids = new java.util.concurrent.ConcurrentHashMap<>();
        ids.put(1, id);
        protocol.neighborBase.idMappingTable.put(id, ids);
        protocol.topology.mMultiProtocolTable.put(id, ids);
        channel(id);
    }

    /** The payload of a frame (after the destinations and the extension). */
    public static byte[] payload(byte[] frame) {
        // Worked example: with two destinations and a three-byte extension, the count sits at
        // 44..47 and the ids at 48..59. The extension length is at 60..63, the extension at
        // 64..66, and the payload runs from 67 to the end.
        int count = java.nio.ByteBuffer.wrap(frame, 44, 4).getInt();
        int extension = java.nio.ByteBuffer.wrap(frame, 48 + count * 6, 4).getInt();
        return java.util.Arrays.copyOfRange(frame, 48 + count * 6 + 4 + extension, frame.length);
    }

    /** The 6-byte id at this offset of a frame, as hex. */
    public static String id(byte[] frame, int offset) {
        return app.codec.HexUtils2.bytesToHex(java.util.Arrays.copyOfRange(frame, offset, offset + 6));
    }

    /**
     * Destination ids in frame order, read with the same count field and six-byte stride as
     * payload.
     */
    public static List<String> destinations(byte[] frame) {
        int count = java.nio.ByteBuffer.wrap(frame, 44, 4).getInt();
        List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            ids.add(id(frame, 48 + i * 6));
        }
        return ids;
    }

    @Override public void onMessageReceived(String protocolId, int msgType, byte[] byteData) { events.add("msg " + protocolId + " " + msgType + " " + new String(byteData)); }
    @Override public void onStreamReceived(String protocolId, ParcelFileDescriptor fd) { events.add("stream " + protocolId); }
    @Override public void onFileReceived(String fileId, Uri uri, int errorCode) { events.add("file " + fileId + " " + errorCode); }
    @Override public void onFileIdReceived(String protocolId, String fileId) { events.add("fileId " + protocolId + " " + fileId); }
    @Override public void onStatusChanged(String id, int state) { events.add("status " + id + " " + state); }
    @Override public void onError(String onetId, int errCode) { events.add("error " + onetId + " " + errCode); }
    @Override public void onMessageError(String onetId, int errCode) { events.add("progress " + onetId + " " + errCode); }
    @Override public void onNeighborsUpdated(List<String> ids) { events.add("disconnected " + ids); }
    @Override public void onOnetIdRemoved(String onetId) { events.add("streamRequest " + onetId); }
    @Override public void onTopologyChanged(List<String> ids) { events.add("unreachable " + ids); }
    @Override public void onDeviceReachable(List<String> ids) { events.add("reachable " + ids); }

    /**
     * Initialize and connect return true, so DBR can use the type 9 channel. cancelTransfer,
     * acceptFile and acceptUri return false.
     */
    @Override public boolean initialize(Context context, ConnectionEventListener c, MessageListener m, StreamTransferListener s, FileTransferListener f) { return true; }
    @Override public boolean connect(Context context, DataChannelInfo info, ConnectionEventListener listener) { return true; }
    @Override public boolean cancelTransfer(DataChannelInfo info, String fileId) { return false; }
    @Override public boolean acceptFile(DataChannelInfo info, String fileId, Uri uri, FileTransferListener listener) { return false; }
    @Override public boolean acceptUri(DataChannelInfo info, String fileId, Uri uri) { return false; }

    @Override
    public boolean sendMessage(DataChannelInfo info, byte[] frame, SendCallback callback) {
        // The target device id is stored with the frame, and onSuccess is called before returning.
        // The sender's callback has therefore already fired when sendMessage returns, which lets
        // tests assert results right after a send.
        sent.add(new Object[] {info.dvd, frame});
        callback.onSuccess();
        return true;
    }
}
