/*
 * Wraps one of two DataChannelCallbacks calls, accepting a URI or connecting, as a Function so
 * that DataChannelManager.callChannel can run it on the channel matching the info's protocol type.
 * The constructor used fixes kind and what first and second hold, and apply casts them back by
 * kind and returns the callback's boolean boxed.
 */
package app.datachannel;

import android.content.Context;
import android.net.Uri;

import java.util.function.Function;

public final class ChannelFunction implements Function {

    /**
     * apply tests only ACCEPT_URI, so CONNECT and any other value take the connect branch.
     */
    final static int ACCEPT_URI = 0;
    final static int CONNECT = 1;

    public final int kind;
    public final DataChannelInfo info;
    /**
     * Holds the String for ACCEPT_URI or the Context for CONNECT, and second holds the Uri or the
     * listener; the casts in apply rely on each constructor setting a matching kind.
     */
    public final Object first;
    public final Object second;

    @Override
    public Object apply(Object p1) {
        boolean result;
        switch (this.kind) {
            case ACCEPT_URI:
                result = ((DataChannelCallbacks)p1).acceptUri(this.info,(String) this.first,(Uri) this.second);
                break;
            default:
                result = ((DataChannelCallbacks)p1).connect((Context) this.first,this.info,(ConnectionEventListener) this.second);
                break;
        }
        return Boolean.valueOf(result);
    }

    public ChannelFunction(DataChannelInfo info, String str, Uri uri) {
        this.kind = ACCEPT_URI;
        this.info = info;
        this.first = str;
        this.second = uri;
    }

    public ChannelFunction(Context context, DataChannelInfo info, ConnectionEventListener connectionEventListener) {
        this.kind = CONNECT;
        this.first = context;
        this.info = info;
        this.second = connectionEventListener;
    }
}
