/*
 * Hub between app code and the data-channel implementations. Outgoing calls find the
 * implementation registered under the info's protocol type and run a wrapped call on it through
 * callChannel; the table holds a single entry, key 1 mapped to the OafDataChannel singleton.
 * Incoming events travel the other way: the manager implements all four listener interfaces, and
 * each callback forwards to the matching public listener field. When that field is null, the
 * callback logs a warning and drops the event, so events that arrive before a listener is set are
 * lost.
 */
package app.datachannel;

import androidx.lifecycle.n_2;

import app.debug.AppUtils;

import datachannel.OafDataChannel;

import java.io.InputStream;
import java.util.HashMap;
import java.util.function.Function;

public final class DataChannelManager implements
        ConnectionEventListener,
        MessageListener,
        StreamTransferListener,
        FileTransferListener {

    private static final String TAG = "DC_DataChannelManager";

    /**
     * Maps boxed Integer protocol types to DataChannelCallbacks implementations; the map is
     * raw-typed, so callChannel casts what it reads.
     */
    public final HashMap channels;
    /**
     * These four fields are public and are never assigned in this class, so they stay null until
     * outside code sets them.
     */
    public ConnectionEventListener connectionListener;
    public MessageListener messageListener;
    public StreamTransferListener streamListener;
    public FileTransferListener fileListener;


    /**
     * Registers the only built-in channel under protocol type 1; a lookup for any other type finds
     * nothing.
     */
    public DataChannelManager() {
        this.channels = new HashMap<>();
        this.channels.put(1,OafDataChannel.InstanceHolder.INSTANCE);
    }

    /**
     * The JVM creates INSTANCE only when InstanceHolder is first used, and class initialization
     * guarantees it is created exactly once.
     */
    public static final class InstanceHolder {
        public static final DataChannelManager INSTANCE = new DataChannelManager();
    }

    @Override
    public void onConnected(DataChannelInfo dataChannelInfo) {
        ConnectionEventListener listener;
        AppUtils.logInfo(TAG,"onConnected");
        // Reads the field once into a local and only tests and calls that local, so another thread
        // clearing the field between the test and the call cannot cause a NullPointerException;
        // every forwarding method below follows this pattern.
        listener = this.connectionListener;
        if(listener == null) {
            AppUtils.logWarn(TAG,"onConnected mConnectionEventListener is null");
        } else {
            listener.onConnected(dataChannelInfo);
        }
    }

    @Override
    public void onStreamTransferRequested(DataChannelInfo dataChannelInfo, n_2 l) {
        StreamTransferListener listener;
        AppUtils.logInfo(TAG,"onStreamTransferRequested");
        listener = this.streamListener;
        if(listener == null) {
            AppUtils.logWarn(TAG,"onStreamTransferRequested mStreamTransferListener is null");
        } else {
            listener.onStreamTransferRequested(dataChannelInfo,l);
        }
    }

    @Override
    public void onStreamReceived(DataChannelInfo dataChannelInfo, String str, InputStream inputStream) {
        StreamTransferListener listener;
        AppUtils.logInfo(TAG,"onStreamReceived");
        listener = this.streamListener;
        if(listener == null) {
            AppUtils.logWarn(TAG,"onStreamReceived mStreamTransferListener is null");
        } else {
            listener.onStreamReceived(dataChannelInfo,str,inputStream);
        }
    }

    @Override
    public void onDisconnected(DataChannelInfo dataChannelInfo) {
        ConnectionEventListener listener;
        AppUtils.logInfo(TAG,"onDisconnected");
        listener = this.connectionListener;
        if(listener == null) {
            AppUtils.logWarn(TAG,"onDisconnected mConnectionEventListener is null");
        } else {
            listener.onDisconnected(dataChannelInfo);
        }
    }

    @Override
    public void onFileTransferRequested(DataChannelInfo dataChannelInfo, FileInfo fileInfo) {
        // Unlike the other callbacks, this one logs both arguments in full through
        // DataChannelInfo.toString and FileInfo.toString.
        AppUtils.logInfo(TAG,"onFileTransferRequested dataChannelInfo =" + dataChannelInfo + ",fileInfo=" + fileInfo);
        FileTransferListener fileTransferListener = this.fileListener;
        if(fileTransferListener == null) {
            AppUtils.logWarn(TAG,"onFileTransferRequested mFileTransferListener is null");
        } else {
            fileTransferListener.onFileTransferRequested(dataChannelInfo,fileInfo);
        }
    }

    @Override
    public void onStreamTransferCompleted(DataChannelInfo dataChannelInfo, String str, int i2) {
        StreamTransferListener listener;
        AppUtils.logInfo(TAG,"onStreamTransferCompleted");
        listener = this.streamListener;
        if(listener == null) {
            AppUtils.logWarn(TAG,"onStreamTransferCompleted mStreamTransferListener is null");
        } else {
            listener.onStreamTransferCompleted(dataChannelInfo,str,i2);
        }
    }

    @Override
    public void onFileTransferCompleted(DataChannelInfo dataChannelInfo, String str, int i2) {
        FileTransferListener listener;
        AppUtils.logInfo(TAG,"onFileTransferCompleted");
        listener = this.fileListener;
        if(listener == null) {
            AppUtils.logWarn(TAG, "onFileTransferCompleted mFileTransferListener is null");
        } else {
            listener.onFileTransferCompleted(dataChannelInfo,str,i2);
        }
    }

    @Override
    public void onFileProgressChanged(DataChannelInfo dataChannelInfo, String str, int i2) {
        FileTransferListener listener;
        AppUtils.logInfo(TAG, "onFileProgressChanged");
        listener = this.fileListener;
        if(listener == null) {
            AppUtils.logWarn(TAG, "onFileProgressChanged mFileTransferListener is null");
        } else {
            listener.onFileProgressChanged(dataChannelInfo,str,i2);
        }
    }

    @Override
    public void onMessageReceived(DataChannelInfo dataChannelInfo, byte[] bArr) {
        MessageListener listener;
        AppUtils.logInfo(TAG,"onMessageReceived");
        listener = this.messageListener;
        if(listener == null) {
            AppUtils.logWarn(TAG,"onMessageReceived mMessageTransferListener is null");
        } else {
            listener.onMessageReceived(dataChannelInfo,bArr);
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        ConnectionEventListener listener;
        AppUtils.logInfo(TAG,"onError");
        listener = this.connectionListener;
        if(listener == null) {
            AppUtils.logWarn(TAG,"onError mConnectionEventListener is null");
        } else {
            listener.onError(errCode,errMsg);
        }
    }

    /**
     * Boxes info.protocolType to Integer to match the map keys, then runs funs on the channel it
     * finds and unboxes the Boolean result. Example: protocolType 1 reaches OafDataChannel, while
     * protocolType 2 logs a warning and returns false without calling funs. A null info throws
     * before the lookup.
     */
    public boolean callChannel(DataChannelInfo info, Function<DataChannelCallbacks, Boolean> funs) {
        DataChannelCallbacks channel = (DataChannelCallbacks) this.channels.get(Integer.valueOf(info.protocolType));
        if (channel == null) {
            AppUtils.logWarn(TAG,"callDataChannelFun, can't find dataChannel for " + info.protocolType);
            return false;
        }
        // Each Function class in this package returns Boolean.valueOf, never null, so unboxing
        // here cannot throw for them.
        return funs.apply(channel);
    }

    /**
     * Logs the target and wraps the send in SendMessageFunction, handing the callback to the
     * channel unchanged. The result is false when no channel is registered for the protocol type;
     * otherwise it is whatever the channel's sendMessage returns.
     */
    public boolean sendMessage(DataChannelInfo dataChannelInfo, byte[] bArr, SendCallback iSendCallback) {
        AppUtils.logInfo(TAG,"sendMsg, dataChannelInfo=" + dataChannelInfo.toString());
        return callChannel(dataChannelInfo,new SendMessageFunction(dataChannelInfo,bArr,iSendCallback));
    }
}
