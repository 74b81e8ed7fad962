/*
 * Initializes one channel implementation with a context and passes the same manager as connection,
 * message, stream and file listener, so every event the channel raises reaches the manager's
 * forwarding methods. The boolean that initialize returns is discarded.
 */
package app.datachannel;

import android.content.Context;

import java.util.Objects;
import java.util.function.Consumer;

public final class InitializeConsumer implements Consumer {
    public final DataChannelManager manager;
    public final Context context;

    public InitializeConsumer(DataChannelManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void accept(Object obj) {
        DataChannelManager manager = this.manager;
        Context context = this.context;
        DataChannelCallbacks callbacks = (DataChannelCallbacks) obj;
        // A null manager fails here, before initialize could be called with null listeners.
        Objects.requireNonNull(manager);
        callbacks.initialize(context,manager,manager,manager,manager);
    }
}
