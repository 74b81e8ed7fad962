/*
 * Tracks the live data channels for each device key and links the data-channel layer to the layers
 * above it. Connection callbacks update channelsByProtocol under channelLock, then tell the
 * LinkEventListeners and post bus events. The message callback decodes a binary frame into a
 * DataBusMsg and filters it by version, sequence and destination. It then posts the message on the
 * EventBus or hands it to the DbrEventCallback list. File and stream callbacks record which
 * channel a transfer id came from and forward data and progress to the same callbacks. Outgoing
 * sends pick the highest-weighted channel for a key and pass the work to the DataChannelManager
 * singleton; each failure is reported to every result listener through endWithError.
 */
package com.oplus.onet.dbr;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.oplus.onet.manager.ONetAccessoryManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.greenrobot.eventbus.EventBus;
import util.ByteArrayUtils;
import app.codec.AppContext;
import app.codec.HexUtils2;
import app.datachannel.ConnectionEventListener;
import app.datachannel.DataChannelInfo;
import app.datachannel.DataChannelManager;
import app.datachannel.FileInfo;
import app.datachannel.FileRequestFunction;
import app.datachannel.FileTransferListener;
import app.datachannel.MessageListener;
import app.datachannel.SendCallback;
import app.datachannel.StreamTransferListener;
import app.debug.AppUtils;
import app.debug.DebugFormatter;
import topology2.DuplicateCheck;
import message.EventMessage;
import app.util.StreamCopyTask;
import app.util3.CommonUtils;

public final class LinkChannelManager {

    private static final String TAG = "DBR_LinkChannelManager";
    /**
     * Second tag used when logging data-flow milestones (incoming file requests and completions,
     * broadcast delivery, outgoing messages), so those lines can be filtered apart.
     */
    private static final String TAG_TRACK_DATA_FLOW = "DBR_TRACK";

    //***************************************** 通道信息 *****************************************************

    /**
     * key : dvd
     * value : DataChannelInfo list
     */
    public final ConcurrentHashMap<String, CopyOnWriteArrayList<DataChannelInfo>> channelsByProtocol = new ConcurrentHashMap<>();

    /**
     * key:fileId value:DataChannelInfo of target device
     */
    public final ConcurrentHashMap<String, DataChannelInfo> fileChannelsById = new ConcurrentHashMap<>();

    /**
     * key:streamId value:DataChannelInfo of target device
     */
    public final ConcurrentHashMap<String, DataChannelInfo> streamChannelsById = new ConcurrentHashMap<>();

    /**
     * 保存接收的文件id和url关系
     */
    public final ConcurrentHashMap<String, Uri> fileUris = new ConcurrentHashMap<>();

    /**
     * The write lock makes the contains check and the store in the connect and disconnect
     * callbacks one atomic step, so a repeated event cannot add or remove a channel twice;
     * getDataChannelInfo reads the map without taking it.
     */
    public final ReentrantReadWriteLock channelLock = new ReentrantReadWriteLock();

    /**
     * 回调给上层的结果回调事件
     */
    public final ArrayList<DbrEventCallback> resultListeners = new ArrayList<>();
    /**
     * Each listener is told of every channel that is stored or removed, with its dvd and
     * connection type, before the matching bus event is posted.
     */
    public final ArrayList<LinkEventListener> linkEventListeners = new ArrayList<>();


    /**
     * Holder idiom: the shared instance is built when this nested class is first initialized,
     * which the JVM does once and thread-safely.
     */
    public static final class InstanceHolder {
        public static final LinkChannelManager instance = new LinkChannelManager();
    }


    /**
     * 通道连接，断开会触发以下回调
     */
    public ConnectionEventListener connectionListener = new ConnectionEventListener() {
        // A channel already recorded under its dvd (matched by equals) is ignored. Otherwise it is
        // stored, then link listeners are notified and bus event 201 is posted. Notifications run
        // after the lock is released, so no listener runs while holding it.
        @Override
        public void onConnected(final DataChannelInfo dataChannelInfo) {
            channelLock.writeLock().lock();
            try{
                List<DataChannelInfo> channelInfoList = channelsByProtocol.get(dataChannelInfo.dvd);
                if (channelInfoList != null && channelInfoList.contains(dataChannelInfo)) {
                    AppUtils.logInfo(TAG, "Same connect Event, return");
                    return;
                }
                AppUtils.logDebug(TAG, "ConnectionEventListener onConnected , dataChannelInfo : " + dataChannelInfo.toString());
                storeConnectionResult(LinkChannelManager.this, dataChannelInfo, true);
            } finally {
                channelLock.writeLock().unlock();
            }


            for (LinkEventListener linkEventListener : linkEventListeners) {
                AppUtils.logDebug(TAG, "onConnected, LinkEventListener notify connection result ");
                linkEventListener.onConnected(dataChannelInfo.dvd, dataChannelInfo.connectionType);
            }
            notifyConnectionEvent(LinkChannelManager.this, dataChannelInfo, true);
        }

        // Mirrors onConnected: only a channel currently recorded is removed and announced with
        // event 200, and an unknown or already removed channel is logged and ignored. Expired
        // duplicate-check entries are cleared first, even when the event is ignored.
        @Override
        public void onDisconnected(final DataChannelInfo dataChannelInfo) {
            DuplicateCheck.clearExpired();
            // canRun carries the decision out of the locked section so the listeners are called
            // without the lock.
            boolean canRun;
            channelLock.writeLock().lock();
            try {
                List<DataChannelInfo> channelInfoList = channelsByProtocol.get(dataChannelInfo.dvd);
                if (channelInfoList != null && channelInfoList.contains(dataChannelInfo)) {
                    canRun = true;
                    storeConnectionResult(LinkChannelManager.this, dataChannelInfo, false);
                    AppUtils.logDebug(TAG, "ConnectionEventListener onDisconnected , dataChannelInfo=" + dataChannelInfo.toString());
                } else {
                    canRun = false;
                    AppUtils.logInfo(TAG, "Same disconnect Event, return");
                }
            } finally {
                channelLock.writeLock().unlock();
            }
            if (!canRun) {
                return;
            }

            for (LinkEventListener linkEventListener : linkEventListeners) {
                AppUtils.logDebug(TAG, "onDisconnected, LinkEventListener notify connection result ");
                linkEventListener.onDisconnected(dataChannelInfo.dvd, dataChannelInfo.connectionType);
            }

            notifyConnectionEvent(LinkChannelManager.this, dataChannelInfo, false);

        }

        // Transport errors go straight to the result listeners, with errorMsg in the message slot;
        // the channel map is not changed.
        @Override
        public void onError(int errorCode, String errorMsg) {
            AppUtils.logDebug(TAG, "ConnectionEventListener errorCode=" + errorCode + "  message=" + errorMsg);
            DuplicateCheck.clearExpired();
            endWithError(errorMsg, errorCode);
        }
    };

    public MessageListener messageListener = new MessageListener() {
        // Decodes, authenticates and dispatches one frame. A frame that cannot be decoded ends
        // with -604 and one that fails authentication ends with -610, both reported with the
        // sending channel's dvd.
        @Override
        public void onMessageReceived(DataChannelInfo dataChannelInfo, byte[] message) {
            AppUtils.logDebug(TAG, "onMessageReceived, dataChannelInfo=" + dataChannelInfo.toString());

            // Deserialize the header, the 6-byte destination ids, the extension and the payload
            DataBusMsg dataBusMsg;
            // The fixed header is 48 bytes. Origin is 0-5, sequence 6-13, sender 14-19 and local
            // destination 20-25. One-byte fields sit at 26, 27, 30 and 43, two bytes at 28-29,
            // three ints at 31-42, and the destination count at 44-47. subArray's end index is
            // inclusive, so 0..5 yields six bytes.
            if (message != null && message.length >= 48) {
                byte[] originBytes = ByteArrayUtils.subArray(message, 0, 5);
                byte[] sequenceBytes = ByteArrayUtils.subArray(message, 6, 13);
                byte[] senderBytes = ByteArrayUtils.subArray(message, 14, 19);
                byte[] localDestBytes = ByteArrayUtils.subArray(message, 20, 25);
                byte[] msgTypeBytes = ByteArrayUtils.subArray(message, 26, 26);
                byte[] versionBytes = ByteArrayUtils.subArray(message, 27, 27);
                byte[] flagsBytes = ByteArrayUtils.subArray(message, 28, 29);
                byte[] hopLimitBytes = ByteArrayUtils.subArray(message, 30, 30);
                byte[] sessionIdBytes = ByteArrayUtils.subArray(message, 31, 34);
                byte[] fragmentIndexBytes = ByteArrayUtils.subArray(message, 35, 38);
                byte[] fragmentCountBytes = ByteArrayUtils.subArray(message, 39, 42);
                byte[] reservedBytes = ByteArrayUtils.subArray(message, 43, 43);
                int destinationCount = ByteArrayUtils.toInt(ByteArrayUtils.subArray(message, 44, 47));
                // Destination ids follow the header at six bytes each, then comes a four-byte
                // extension length. Example: 2 destinations fill bytes 48-59, so the length field
                // spans 60-63.
                int lengthStart = destinationCount * 6 + 48;
                int lengthEnd = lengthStart + 3;
                int extensionLength = 0;
                // The count must be 0..255, and the length field must end before the last byte;
                // with 2 destinations the frame must be at least 64 bytes long.
                boolean sizeMatched = destinationCount >= 0 && destinationCount <= 255 && lengthEnd < message.length;
                if (sizeMatched) {
                    extensionLength = ByteArrayUtils.toInt(ByteArrayUtils.subArray(message, lengthStart, lengthEnd));
                    // The extension must fit in the bytes after the length field. Example: in a
                    // 70-byte frame whose length field ends at 63, the extension may be at most 6
                    // bytes.
                    sizeMatched = extensionLength >= 0 && extensionLength <= message.length - 1 - lengthEnd;
                }
                if (sizeMatched) {
                    ArrayList<String> destinations = new ArrayList<>();
                    for (int index = 0; index < destinationCount; index++) {
                        int start = index * 6 + 48;
                        destinations.add(HexUtils2.bytesToHex(ByteArrayUtils.subArray(message, start, start + 5)));
                    }
                    byte[] extension;
                    if (extensionLength > 0) {
                        // Example continued: an extension length of 2 takes bytes 64-65, and the
                        // payload is the rest, bytes 66-69.
                        extension = ByteArrayUtils.subArray(message, lengthEnd + 1, lengthEnd + extensionLength);
                    } else {
                        extension = null;
                    }
                    byte[] payload = ByteArrayUtils.subArray(message, lengthEnd + extensionLength + 1, message.length - 1);
                    DataBusMsg.Builder builder = new DataBusMsg.Builder();
                    builder.originalAddress = HexUtils2.bytesToHex(originBytes);
                    // The eight sequence bytes are read as one long in the buffer's default
                    // big-endian order.
                    ByteBuffer buffer = ByteBuffer.allocate(8);
                    buffer.put(sequenceBytes, 0, sequenceBytes.length);
                    ((Buffer) buffer).flip();
                    builder.seq = buffer.getLong();
                    builder.localSrc = HexUtils2.bytesToHex(senderBytes);
                    builder.localDest = HexUtils2.bytesToHex(localDestBytes);
                    builder.msgType = msgTypeBytes.clone()[0];
                    builder.version = versionBytes.clone()[0];
                    // The reserved field is stored little-endian: bytes 0x34, 0x12 give 0x1234.
                    // The low byte is masked so its sign bit cannot spread into the high byte.
                    builder.reserved = (short) (flagsBytes[1] << 8 | flagsBytes[0] & 0xff);
                    builder.flags = hopLimitBytes.clone()[0];
                    // The ints at 31-34, 35-38 and 39-42 are read by ByteArrayUtils.toInt and
                    // become the three filter fields.
                    builder.protocolFilter = ByteArrayUtils.toInt(sessionIdBytes);
                    builder.linkTypeFilter = ByteArrayUtils.toInt(fragmentIndexBytes);
                    builder.costFilter = ByteArrayUtils.toInt(fragmentCountBytes);
                    builder.idType = reservedBytes.clone()[0];
                    builder.setDesList(destinations);
                    if (extension == null) {
                        // A frame without an extension gets an empty array and length 0 instead of
                        // null.
                        builder.extraData = new byte[0];
                        builder.extraDataLength = 0;
                    } else {
                        builder.extraData = extension;
                        builder.extraDataLength = extension.length;
                    }
                    builder.payload = payload;
                    dataBusMsg = new DataBusMsg(builder);
                } else {
                    AppUtils.logError("DBR_SerializeUtil", "deserializeDataBusMsg, destination size over flow !" + destinationCount + ", extensionLength=" + extensionLength);
                    dataBusMsg = null;
                }
            } else {
                AppUtils.logError("DBR_SerializeUtil", "deserializeDataBusMsg, but byte is not right");
                dataBusMsg = null;
            }

            AppUtils.logDebug(TAG, "onMessageReceived dataBusMsg=" + dataBusMsg);
            if (dataBusMsg == null) {
                AppUtils.logError(TAG, "onMessageReceived , but dataBusMsg is null");
                endWithError(dataChannelInfo.dvd, -604);
                return;
            }

            // needAuth starts true, and each failed check clears it; only a message that passes
            // the version, duplicate and destination checks is dispatched.
            boolean needAuth = true;
            //根据版本决定是否丢弃
            if ((dataBusMsg.mVersion & 0xFF & 1) == 0) {
                AppUtils.logError(TAG, "Msg version isn't matched , drop it");
                needAuth = false;
            } else {
                //是否重复
                int msgType = dataBusMsg.mMsgType & 0xFF;
                String origin = dataBusMsg.mOriginalAddress;
                long sequence = dataBusMsg.mSeq;
                AppUtils.logDebug("DuplicatedBase", "auth seq, sequence= " + sequence + "  deviceId= " + DebugFormatter.formatString(origin) + "  msgType= " + msgType);
                boolean isNewSequence;
                // Each type range has its own seen-sequence table keyed by origin, and checkAndPut
                // returning true means the sequence is new for that origin. Types 0, 4-40 and
                // above 120 match no table, so they are dropped here as duplicates.
                if (msgType == 1) {
                    isNewSequence = DuplicateCheck.checkAndPut(DuplicateCheck.seenIds, origin, sequence);
                } else if (msgType == 2) {
                    isNewSequence = DuplicateCheck.checkAndPut(DuplicateCheck.seenTokens, origin, sequence);
                } else if (msgType == 3) {
                    isNewSequence = DuplicateCheck.checkAndPut(DuplicateCheck.seenKeys, origin, sequence);
                } else if (41 <= msgType && msgType < 81) {
                    isNewSequence = DuplicateCheck.checkAndPut(DuplicateCheck.seenHashes, origin, sequence);
                } else if (81 <= msgType && msgType < 121) {
                    isNewSequence = DuplicateCheck.checkAndPut(DuplicateCheck.seenNonces, origin, sequence);
                } else {
                    isNewSequence = false;
                }

                if (!isNewSequence) {
                    AppUtils.logError(TAG, " Duplicated msg, drop it");
                    needAuth = false;
                } else if (msgType >= 0 && msgType <= 120) {
                    //是否是给自己的
                    String localDest = dataBusMsg.mLocalDest;
                    // The OAF id is refreshed from ONetAccessoryManager on every check before the
                    // comparison.
                    ByteArrayUtils.localOafId = HexUtils2.bytesToHex(ONetAccessoryManager.getInstance().getOafId());
                    AppUtils.logDebug("DBR_RoleManager", "isLocalDestMatched, id=" + DebugFormatter.formatString(localDest)
                            + " , OnetId=" + DebugFormatter.formatString(ByteArrayUtils.localOnetId) + " , OafId=" + ByteArrayUtils.localOafId);
                    // The message is kept when its local destination equals the local ONet id or
                    // the OAF id, or is null.
                    if (!TextUtils.equals(localDest, ByteArrayUtils.localOnetId) && !TextUtils.equals(localDest, ByteArrayUtils.localOafId)
                            && !TextUtils.equals(localDest, null)) {
                        AppUtils.logError(TAG, "Local device isn't the destination, drop it " + DebugFormatter.formatString(dataBusMsg.mLocalDest));
                        needAuth = false;
                    }
                } else {
                    //消息类型范围是否正确
                    AppUtils.logError(TAG, " Msg type is out of range, drop it");
                    needAuth = false;
                }
            }

            /*
             * 鉴权通过再处理msgType的消息
             */
            if (needAuth) {
                // Dispatch happens only after every check above has passed.
                parseMsgType(dataBusMsg);
            } else {
                AppUtils.logError(TAG, "authenticate msg failed!");
                endWithError(dataChannelInfo.dvd, -610);
            }
        }
    };

    /**
     * Dispatches an authenticated message by its type: system messages are posted,
     * data messages go to the local callbacks and are posted again when not every
     * destination is local, broadcast messages only go to the local callbacks.
     *
     * @param dataBusMsg authenticated message
     */
    private void parseMsgType(DataBusMsg dataBusMsg) {
        int msgType = dataBusMsg.mMsgType & 0xFF;
        // Types 0-40 are system messages: they are only posted to the bus and never reach the
        // result listeners.
        if (msgType >= 0 && msgType <= 40) {
            AppUtils.logDebug(TAG, "handle system msg, dataBusMsg=" + dataBusMsg + ", msgType=" + msgType);
            postEvent(msgType, dataBusMsg);
        } else if (!CommonUtils.isInRange41To80(msgType)) {
            AppUtils.logDebug(TAG, "handle data msg, dataBusMsg=" + dataBusMsg + ", msgType=" + msgType);
            /*
             * 给本地dbs的消息
             */
            AppUtils.logDebug(TAG, "consume msg=" + dataBusMsg.toString());
            List<String> destinations = dataBusMsg.mDesList;
            String origin = dataBusMsg.mOriginalAddress;
            byte[] payload = dataBusMsg.mPayload;
            boolean tobeConsumed = true;
            // Destinations are scanned in order. Each local or null one delivers the payload to
            // every result listener, and the first non-local one stops the scan and makes the
            // message get posted. Example: [local, remote] delivers once and then posts; [local,
            // local] delivers twice and is not posted; an empty list delivers nothing and is not
            // posted.
            for (String destination : destinations) {
                ByteArrayUtils.localOafId = HexUtils2.bytesToHex(ONetAccessoryManager.getInstance().getOafId());
                AppUtils.logDebug("DBR_RoleManager", "incoming, id=" + DebugFormatter.formatString(destination)
                        + " , OnetId=" + DebugFormatter.formatString(ByteArrayUtils.localOnetId) + " , local OafId=" + ByteArrayUtils.localOafId);
                if (!TextUtils.equals(destination, ByteArrayUtils.localOnetId) && !TextUtils.equals(destination, ByteArrayUtils.localOafId)
                        && !TextUtils.equals(destination, null)) {
                    tobeConsumed = false;
                    break;
                }
                for (DbrEventCallback dbrEventCallback : resultListeners) {
                    AppUtils.logDebug(TAG, "offerResult, accept action");
                    dbrEventCallback.onMessageReceived(origin, dataBusMsg.mMsgType, payload);
                }
            }
            // A message whose destinations were all local stops here and is never posted.
            if (tobeConsumed) {
                AppUtils.logDebug(TAG, "take msg and msg need to be retransmit!");
                AppUtils.logInfo(TAG, "take msg directly and this message won't be retransmit!");
                return;
            }
            postEvent(msgType, dataBusMsg);
        } else {
            AppUtils.logDebug(TAG, "handle broadcast msg, dataBusMsg=" + dataBusMsg + ", msgType=" + msgType);
            /*
             * 广播消息
             */
            String origin = dataBusMsg.mOriginalAddress;
            byte[] payload = dataBusMsg.mPayload;
            AppUtils.logDebugTagged(TAG, TAG_TRACK_DATA_FLOW, "offer bc msg to dbs , msg ori=" + DebugFormatter.formatString(origin) + ", ");
            // A broadcast reaches every result listener exactly once and is never posted to the
            // bus.
            for (DbrEventCallback dbrEventCallback : resultListeners) {
                AppUtils.logDebug(TAG, "offerResult, accept action");
                dbrEventCallback.onMessageReceived(origin, dataBusMsg.mMsgType, payload);
            }
            AppUtils.logInfo(TAG, "Local device is non-mpr , won't retransmit msg");
        }
    }

    /**
     * 接收流传输请求和流数据
     */
    public StreamTransferListener streamListener = new StreamTransferListener() {
        // Records the channel the stream came from under the String held in streamUrlInfo.a, then
        // passes that same id to each listener's onOnetIdRemoved.
        @Override
        public void onStreamTransferRequested(DataChannelInfo dataChannelInfo, androidx.lifecycle.n_2 streamUrlInfo) {
            AppUtils.logDebug(TAG, "StreamTransferListener, onStreamTransferRequested  dataChannelInfo=" + dataChannelInfo.toString());
            streamChannelsById.put((String) streamUrlInfo.a, dataChannelInfo);
            for (DbrEventCallback dbrEventCallback : resultListeners) {
                AppUtils.logDebug(TAG, "offerResult, accept action");
                dbrEventCallback.onOnetIdRemoved((String) streamUrlInfo.a);
            }
        }

        @Override
        public void onStreamReceived(DataChannelInfo dataChannelInfo, String streamId, InputStream inputStream) {
            AppUtils.logDebug(TAG, "StreamTransferListener , onStreamReceived dataChannelInfo=" + dataChannelInfo.toString());
            try {
                int connectionType = dataChannelInfo.connectionType;
                // createPipe returns the read end first and the write end second. Wrapping the
                // write end in AutoCloseOutputStream means that closing the stream also closes
                // that descriptor.
                ParcelFileDescriptor[] descriptors = ParcelFileDescriptor.createPipe();
                ParcelFileDescriptor readSide = descriptors[0];
                ParcelFileDescriptor writeSide = descriptors[1];
                // The copy task fills the write side; listeners get the read side
                StreamCopyTask copyTask = new StreamCopyTask(inputStream, connectionType, new ParcelFileDescriptor.AutoCloseOutputStream(writeSide));
                // The copy starts before listeners are told, so data may already be waiting in the
                // pipe when they get the read side.
                copyTask.start();
                // Every listener receives the same read descriptor object.
                for (DbrEventCallback dbrEventCallback : resultListeners) {
                    AppUtils.logDebug(TAG, "offerResult, accept action");
                    dbrEventCallback.onStreamReceived(streamId, readSide);
                }
                // With no listener, the read side is closed at once so this end leaves no
                // descriptor open.
                if (resultListeners.isEmpty()) {
                    readSide.close();
                }
            } catch (IOException e) {
                AppUtils.logError(TAG, "onStreamReceived err ! " + e.getLocalizedMessage());
            }
        }

        // Passes the transfer result code to the listeners unchanged, keyed by stream id.
        @Override
        public void onStreamTransferCompleted(DataChannelInfo dataChannelInfo, String streamId, int result) {
            AppUtils.logDebug(TAG, "StreamTransferListener , onStreamTransferCompleted dataChannelInfo=" + dataChannelInfo.toString());
            for (DbrEventCallback dbrEventCallback : resultListeners) {
                AppUtils.logDebug(TAG, "offerResult, accept action");
                dbrEventCallback.onStatusChanged(streamId, result);
            }
        }
    };

    public FileTransferListener fileListener = new FileTransferListener() {
        @Override
        public void onFileTransferRequested(DataChannelInfo dataChannelInfo, FileInfo fileInfo) {
            AppUtils.logDebugTagged(TAG, TAG_TRACK_DATA_FLOW, "onFileTransferRequested dataChannelInfo=" + dataChannelInfo.toString() + " fileInfo=" + fileInfo.toString());
            // The channel is stored under the file id before the listeners hear of the request.
            fileChannelsById.put(fileInfo.fileId, dataChannelInfo);
            for (DbrEventCallback dbrEventCallback : resultListeners) {
                AppUtils.logDebug(TAG, "offerResult, accept action");
                dbrEventCallback.onFileIdReceived(fileInfo.fileId, fileInfo.fileName);
            }
        }

        @Override
        public void onFileTransferCompleted(DataChannelInfo dataChannelInfo, String fileId, int result) {
            // Completion needs a URI recorded in fileUris for this file id. Without one, listeners
            // get error -602 with the channel's dvd instead of the completion, and the result code
            // is not passed on.
            Uri currentUri = fileUris.get(fileId);
            AppUtils.logDebugTagged(TAG, TAG_TRACK_DATA_FLOW, "FileTransferListener , onFileTransferCompleted dataChannelInfo=" + dataChannelInfo.toString() + "  uri " + currentUri);
            if (currentUri == null) {
                endWithError(dataChannelInfo.dvd, -602);
                return;
            }
            for (DbrEventCallback dbrEventCallback : resultListeners) {
                AppUtils.logDebug(TAG, "offerResult, accept action");
                dbrEventCallback.onFileReceived(fileId, currentUri, result);
            }
        }

        @Override
        public void onFileProgressChanged(DataChannelInfo dataChannelInfo, String fileId, int progress) {
            AppUtils.logDebug(TAG, "FileTransferListener , onFileProgressChanged dataChannelInfo=" + dataChannelInfo.toString());
            // Progress is forwarded as (fileId, progress) through each listener's onMessageError.
            for (DbrEventCallback dbrEventCallback : resultListeners) {
                AppUtils.logDebug(TAG, "offerResult, accept action");
                dbrEventCallback.onMessageError(fileId, progress);
            }
        }
    };
    public Context mContext = AppContext.getContext();


    /**
     * 存储通道信息
     *
     * @param dataChannelInfo 通道信息
     */
    public static void storeConnectionResult(LinkChannelManager linkChannelManager, DataChannelInfo dataChannelInfo, boolean isConnect) {
        AppUtils.logDebug(TAG, "storeConnectionResult, isConnect=" + isConnect + ", dataChannelInfo " + dataChannelInfo.toString() + ", mChannelInfoHashMap=" + DebugFormatter.dumpSubscriberMap(linkChannelManager.channelsByProtocol));
        // This method takes no lock and does not check for duplicates itself; the callers in
        // connectionListener hold the write lock and do the contains check.
        CopyOnWriteArrayList<DataChannelInfo> channelInfos = linkChannelManager.channelsByProtocol.get(dataChannelInfo.dvd);

        if (isConnect) {
            // The first channel for a dvd creates its list. put then stores it, or stores the same
            // list object again if one already existed.
            if (channelInfos == null) {
                channelInfos = new CopyOnWriteArrayList<>();
            }
            channelInfos.add(dataChannelInfo);
            linkChannelManager.channelsByProtocol.put(dataChannelInfo.dvd, channelInfos);

            AppUtils.logDebug(TAG, "storeConnectionResult, after store ," + "mChannelInfoHashMap=" + DebugFormatter.dumpSubscriberMap(linkChannelManager.channelsByProtocol));
            return;
        }

        // Removing under a dvd that has no list does nothing apart from logging.
        if (channelInfos == null) {
            AppUtils.logDebug(TAG, "storeConnectionResult, after remove ," + "mChannelInfoHashMap=" + DebugFormatter.dumpSubscriberMap(linkChannelManager.channelsByProtocol));
            return;
        }
        // remove drops one equal entry. A list emptied this way stays in the map, and
        // getDataChannelInfo treats it like a missing key (-600).
        channelInfos.remove(dataChannelInfo);
        AppUtils.logDebug(TAG, "storeConnectionResult, after remove ," + "mChannelInfoHashMap=" + DebugFormatter.dumpSubscriberMap(linkChannelManager.channelsByProtocol));
    }

    public static void notifyConnectionEvent(LinkChannelManager linkChannelManager, DataChannelInfo dataChannelInfo, boolean isConnected) {
        // Bus event 201 announces a connection and 200 a disconnection, each carrying a DbrDevice
        // built from the channel.
        if (isConnected) {
            linkChannelManager.postEvent(201, linkChannelManager.buildChannelInfo(dataChannelInfo));
        } else {
            linkChannelManager.postEvent(200, linkChannelManager.buildChannelInfo(dataChannelInfo));
        }
    }

    public final DbrDevice buildChannelInfo(DataChannelInfo dataChannelInfo) {
        int connectionType = dataChannelInfo.connectionType;
        DbrDevice.DbrDeviceParams dbrDeviceParams = new DbrDevice.DbrDeviceParams();
        dbrDeviceParams.deviceName = dataChannelInfo.deviceName;
        // Link cost comes from the connection type through CommonUtils, and the device binds the
        // channel's protocol type to its dvd.
        dbrDeviceParams.linkCost = CommonUtils.getLinkCost(connectionType);
        dbrDeviceParams.linkType = connectionType;
        dbrDeviceParams.protocol = dataChannelInfo.protocolType;
        DbrDevice dbrDevice = new DbrDevice(dbrDeviceParams);
        dbrDevice.putDeviceIdBond(dataChannelInfo.protocolType, dataChannelInfo.dvd);
        return dbrDevice;
    }


    public final void endWithError(String msg, int errorCode) {
        AppUtils.logError(TAG, "endWithError, msg=" + DebugFormatter.formatString(msg) + ", errorCode=" + errorCode);

        // Every error in this class ends here, and with no result listeners it is only logged.
        // Depending on the caller, msg may be a dvd, an error text or a transport message.
        for (DbrEventCallback resultCallBack : resultListeners) {
            AppUtils.logDebug(TAG, "offerResult, accept action");
            resultCallBack.onError(msg, errorCode);
        }
    }

    /**
     * Get the data channel info by protocol type,
     * picking the channel with the highest scan weight
     *
     * @return data channel info
     */
    public final DataChannelInfo getDataChannelInfo(String protocolType) {
        AppUtils.logDebug(TAG, "getDataChannelInfo from protocolId=" + DebugFormatter.formatString(protocolType));

        // Both failures report to the result listeners and return null: an empty key with -609,
        // and a key without channels with -600 and the key as message.
        if (TextUtils.isEmpty(protocolType)) {
            endWithError("Illegal argument err !", -609);
            return null;
        }
        List<DataChannelInfo> channelInfoList = channelsByProtocol.get(protocolType);
        if (channelInfoList == null || channelInfoList.size() <= 0) {
            endWithError(protocolType, -600);
            return null;
        }
        // The stored lists are CopyOnWriteArrayLists, so iterating without channelLock sees a
        // stable snapshot.
        DataChannelInfo dataChannelInfo = channelInfoList.get(0);
        // The current pick is kept only while its weight is strictly higher, so ties go to the
        // later channel. Example: weights 3, 5, 5 select the third channel.
        for (DataChannelInfo channelInfo : channelInfoList) {
            if (CommonUtils.getScanWeight(dataChannelInfo) > CommonUtils.getScanWeight(channelInfo)) {

            } else {
                dataChannelInfo = channelInfo;
            }
        }
        AppUtils.logDebug(TAG, "find dataChannelInfo in channelInfoHashMap");
        return dataChannelInfo;
    }

    /**
     * 发送事件到总线
     *
     * @param what ID
     * @param obj  自定义传递的消息
     */
    public final void postEvent(int what, Object obj) {
        // Both connection events (200, 201) and relayed message types go through here, so what
        // shares one number space for both.
        EventMessage eventMessage = new EventMessage(what, obj);
        EventBus.getDefault().post(eventMessage);
    }


    /**
     * 发送文件
     */
    public final void sendFile(String protocolType, String fileId, Uri fileUri, FileTransferListener listener) {
        AppUtils.logDebug(TAG, "sendFile, protocolId=" + DebugFormatter.formatString(protocolType) + ", fileId=" + fileId + ", fileUri=" + fileUri);
        // With no channel the method just returns: the listener gets no call, and the failure
        // reaches only the result listeners through getDataChannelInfo.
        final DataChannelInfo dataChannelInfo = getDataChannelInfo(protocolType);

        if (dataChannelInfo == null) {
            return;
        }
        DataChannelManager dataChannelManager = DataChannelManager.InstanceHolder.INSTANCE;
        AppUtils.logInfo("DC_DataChannelManager", "sendFile, fileId=" + fileId);
        // FileRequestFunction carries out the transfer on the chosen channel through the
        // DataChannelManager singleton.
        dataChannelManager.callChannel(dataChannelInfo, new FileRequestFunction(dataChannelInfo, fileId, fileUri, listener));
    }

    /**
     * Send msg
     */
    public final void sendMsg(String protocolType, byte[] payload) {
        // payload must not be null, because its length is read for the log; the result goes only
        // to an InternalSendCallback, which logs it.
        AppUtils.logDebugTagged(TAG, TAG_TRACK_DATA_FLOW, "sendMsg to protocolId=" + DebugFormatter.formatString(protocolType) + ", payload length=" + payload.length);
        sendMsgWithCallback(protocolType, payload, new InternalSendCallback());
    }

    public final void sendMsgWithCallback(String protocolType, byte[] payload, SendCallback sendCallback) {
        AppUtils.logDebug(TAG, "sendMsg, protocolId=" + DebugFormatter.formatString(protocolType));
        final DataChannelInfo dataChannelInfo = getDataChannelInfo(protocolType);
        // The callback always gets -600 here, even when getDataChannelInfo reported -609 to the
        // listeners for an empty key.
        if (dataChannelInfo == null) {
            sendCallback.onFailure(protocolType, -600);
            return;
        }
        // The payload is sent as given; no DataBusMsg framing is added here.
        DataChannelManager.InstanceHolder.INSTANCE.sendMessage(dataChannelInfo, payload, sendCallback);
    }


}
