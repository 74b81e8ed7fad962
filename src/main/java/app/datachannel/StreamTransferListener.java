/*
 * Stream events forwarded by DataChannelManager: a transfer request carrying an n_2 value, a
 * received InputStream with a string argument, and completion with a string and an int.
 */
package app.datachannel;

import androidx.lifecycle.n_2;

import java.io.InputStream;

public interface StreamTransferListener {

    void onStreamTransferRequested(DataChannelInfo dataChannelInfo, n_2 l);

    void onStreamReceived(DataChannelInfo dataChannelInfo, String str, InputStream inputStream);

    void onStreamTransferCompleted(DataChannelInfo dataChannelInfo, String str, int i2);

}
