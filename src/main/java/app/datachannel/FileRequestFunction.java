/*
 * Captures the four arguments of DataChannelCallbacks.acceptFile so the call can be routed by
 * protocol type through callChannel, and apply returns the boolean boxed. The listener is handed
 * directly to the channel for this transfer, separate from the manager's own fileListener.
 */
package app.datachannel;

import android.net.Uri;

import java.util.function.Function;

public final class FileRequestFunction implements Function {

    public final DataChannelInfo info;
    public final String name;
    public final Uri uri;
    public final FileTransferListener listener;

    public FileRequestFunction(DataChannelInfo info, String str, Uri uri, FileTransferListener fileTransferListener) {
        this.info = info;
        this.name = str;
        this.uri = uri;
        this.listener = fileTransferListener;
    }

    public Object apply(Object p1) {
        return Boolean.valueOf(((DataChannelCallbacks)p1).acceptFile(this.info,this.name,this.uri,this.listener));
    }
}
