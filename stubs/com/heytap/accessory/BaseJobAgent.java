// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory;

import android.content.Context;

import com.heytap.accessory.bean.AuthenticationToken;
import com.heytap.accessory.bean.PeerAgent;

/**
 * A service agent registered with the framework. requestAgent makes (once per class) the agent named; it then finds
 * the same service on connected accessories and opens service connections (sockets of the class given here) to them.
 */
public abstract class BaseJobAgent {
    final String name;
    final Context context;
    final Class<? extends BaseSocket> socketClass;
    final int serviceId;

    public interface RequestAgentCallback {
        void onAgentAvailable(BaseJobAgent agent);

        void onError(int errCode, String message);
    }

    protected BaseJobAgent(String name, Context context, Class<? extends BaseSocket> socketClass) {
        this.name = name;
        this.context = context;
        this.socketClass = socketClass;
        this.serviceId = AccessoryHost.get().nextServiceId();
    }

    public static void requestAgent(Context context, String className, RequestAgentCallback callback) {
        AccessoryHost.get().requestAgent(context, className, callback);
    }

    /** Id of this service's channel number index (one service has channels 0..15). */
    public int getServiceChannelId(int index) {
        return serviceId * 16 + index;
    }

    public void findPeerAgents() {
        AccessoryHost.get().findPeerAgents(this);
    }

    public void requestServiceConnection(PeerAgent peerAgent) {
        AccessoryHost.get().openConnection(this, peerAgent);
    }

    public void acceptServiceConnectionRequest(PeerAgent peerAgent) {
        AccessoryHost.get().openConnection(this, peerAgent);
    }

    public void authenticatePeerAgent(PeerAgent peerAgent) {
        AccessoryHost.get().authenticate(this, peerAgent);
    }

    public abstract void onFindPeerAgentsResponse(PeerAgent[] peerAgents, int result);

    public abstract void onServiceConnectionRequested(PeerAgent peerAgent);

    public abstract void onServiceConnectionResponse(PeerAgent peerAgent, BaseSocket socket, int result);

    public abstract void onPeerAgentsUpdated(PeerAgent[] peerAgents, int result);

    public void onAuthenticationResponse(PeerAgent peerAgent, AuthenticationToken token, int result) {
    }
}
