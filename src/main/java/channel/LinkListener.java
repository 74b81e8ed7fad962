package channel;

import com.heytap.accessory.bean.PeerAccessory;

/**
 * Listener of the accessory framework's logical channel: ONetAccessoryManager forwards the
 * channel's connect, disconnect and dormant events of a peer to it.
 */
public interface LinkListener {
    void onConnected(PeerAccessory peerAccessory);

    void onDisconnected(PeerAccessory peerAccessory);

    void onDormant(PeerAccessory peerAccessory, boolean isDormant);
}
