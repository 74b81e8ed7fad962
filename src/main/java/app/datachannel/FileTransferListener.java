/*
 * Events for an incoming file: the offer with its FileInfo, then progress changes and completion,
 * each tied to a channel info and a string argument.
 */
package app.datachannel;

public interface FileTransferListener {

    void onFileTransferRequested(DataChannelInfo dataChannelInfo, FileInfo fileInfo);

    void onFileTransferCompleted(DataChannelInfo dataChannelInfo, String str, int i2);

    void onFileProgressChanged(DataChannelInfo dataChannelInfo, String str, int i2);

}
