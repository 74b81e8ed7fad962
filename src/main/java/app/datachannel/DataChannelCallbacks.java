/*
 * Operations that one data-channel protocol implementation provides, each returning a boolean
 * result. DataChannelManager keeps implementations keyed by protocol type, and the Function
 * classes in this package each wrap one call so callChannel can dispatch it. initialize takes four
 * listeners, and InitializeConsumer passes the manager itself for all four.
 */
package app.datachannel;

import android.content.Context;
import android.net.Uri;

public interface DataChannelCallbacks {

    boolean initialize(Context context, ConnectionEventListener connectionListener, MessageListener messageListener, StreamTransferListener streamTransferListener, FileTransferListener fileTransferListener);

    boolean connect(Context context, DataChannelInfo dataChannelInfo, ConnectionEventListener connectionEventListener);

    boolean sendMessage(DataChannelInfo dataChannelInfo, byte[] bArr, SendCallback iSendCallback);

    boolean cancelTransfer(DataChannelInfo dataChannelInfo, String str);

    boolean acceptFile(DataChannelInfo dataChannelInfo, String str, Uri uri,
            FileTransferListener fileTransferListener);

    boolean acceptUri(DataChannelInfo dataChannelInfo, String str, Uri uri);
}
