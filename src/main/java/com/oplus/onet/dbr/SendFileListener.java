/*
 * Adapts data-channel file transfer events for one outgoing file to a ProtocolListener. Transfer
 * requests are ignored. Completion reports the app's files directory as a Uri together with the
 * error code. Progress updates reach the listener through onError, with the progress value as the
 * second argument.
 */
package com.oplus.onet.dbr;

import android.net.Uri;

import app.codec.AppContext;
import app.datachannel.DataChannelInfo;
import app.datachannel.FileInfo;
import app.datachannel.FileTransferListener;
import app.debug.AppUtils;

public final class SendFileListener implements FileTransferListener
{
    public final ProtocolListener listener;

    public SendFileListener(ProtocolListener protocolListener) {
        this.listener = protocolListener;
    }

    @Override
    public final void onFileTransferRequested(DataChannelInfo dataChannelInfo, FileInfo fileInfo) {
    }

    @Override
    public final void onFileTransferCompleted(DataChannelInfo dataChannelInfo, String str, int errorCode) {
        AppUtils.logDebug("DBR_DbrClientManager", "sendFile and onFileTransferCompleted " + AppContext.getContext().getFilesDir().getPath());
        // The Uri is the files directory path, not a path built from the file id.
        this.listener.onData(str, Uri.parse(AppContext.getContext().getFilesDir().getPath()), errorCode);
    }

    @Override
    public final void onFileProgressChanged(DataChannelInfo dataChannelInfo, String str, int i) {
        this.listener.onError(str, i);
    }
}
