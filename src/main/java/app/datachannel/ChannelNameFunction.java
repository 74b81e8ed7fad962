/*
 * Packages a cancelTransfer call for one channel info and transfer name as a Function, so
 * callChannel can run it on the channel for that protocol type; apply returns the boolean boxed.
 */
package app.datachannel;

import java.util.function.Function;

public final class ChannelNameFunction implements Function {

    public final DataChannelInfo info;
    public final String name;

    public ChannelNameFunction(DataChannelInfo info, String str) {
        this.info = info;
        this.name = str;
    }

    public Object apply(Object p1) {
        return Boolean.valueOf(((DataChannelCallbacks)p1).cancelTransfer(this.info,this.name));
    }
}
