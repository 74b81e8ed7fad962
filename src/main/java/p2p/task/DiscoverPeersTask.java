/*
 * Holds a peer-discovery request as a queued task with a fixed type. Its DiscoverForwarder relays
 * each DiscoveryCallback event to the caller and then ends the task through the attached
 * TaskFinishListener.
 */
package p2p.task;

import android.net.wifi.p2p.WifiP2pDeviceList;

import onet.p2p.ONetP2pManager;

public final class DiscoverPeersTask extends Task {

    // copy reference for later use
    public ONetP2pManager.DiscoveryCallback listener3;

    /**
     * Each of the four events ends the task, so the first one to arrive advances the queue. Events
     * after that find listener cleared and are only relayed.
     */
    public final class DiscoverForwarder implements ONetP2pManager.DiscoveryCallback {

        @Override
        public void onSuccess() {
            listener3.onSuccess();
            if (listener != null) {
                ((TaskFinishListener) listener).onFinished();
            }
        }

        @Override
        public void onFailure(int reason) {
            listener3.onFailure(reason);
            if (listener != null) {
                ((TaskFinishListener) listener).onFinished();
            }
        }

        @Override
        public void onPeersFound(WifiP2pDeviceList peers) {
            listener3.onPeersFound(peers);
            if (listener != null) {
                ((TaskFinishListener) listener).onFinished();
            }
        }

        @Override
        public void onGroupState(boolean isGroupCleared) {
            listener3.onGroupState(isGroupCleared);
            if (listener != null) {
                ((TaskFinishListener) listener).onFinished();
            }
        }
    }
    public DiscoverForwarder discoverForwarder;

    public DiscoverPeersTask(final ONetP2pManager.DiscoveryCallback listener) {
        type = TaskManager.MSG_DISCOVER_PEERS;
        this.listener3 = listener;
        discoverForwarder = new DiscoverForwarder();
    }
}
