/*
 * Runnable that removes a lost peer agent from the holder's three peer-agent maps when run, given
 * the agent record and the lost connection's id at construction.
 */
package datachannel;

import app.debug.AppUtils;

public final class ConnectionLostTask implements Runnable {
    public final PeerAgentInfo peerAgentInfo;

    public final ConnectionDataHolder mConnectionDataHolder;

    /**
     * Id of the lost connection, compared when run against whatever record is current in
     * peerAgentsById.
     */
    public final long connectionId;

    public ConnectionLostTask(ConnectionDataHolder holder, PeerAgentInfo info, long connectionId) {
        this.mConnectionDataHolder = holder;
        this.peerAgentInfo = info;
        this.connectionId = connectionId;
    }

    @Override
    public final void run() {
        PeerAgentKey key = new PeerAgentKey(peerAgentInfo.deviceId, peerAgentInfo.connectionType, peerAgentInfo.peerAgentType);
        // The key and connection-id entries are removed unconditionally; only the agent-id entry
        // is guarded below.
        mConnectionDataHolder.peerAgentsByKey.remove(key);
        mConnectionDataHolder.peerAgentsByConnectionId.remove(Long.valueOf(peerAgentInfo.connectionId));
        int peerAgentId = peerAgentInfo.peerAgentId;
        PeerAgentInfo currentInfo = mConnectionDataHolder.peerAgentsById.get(peerAgentId);
        AppUtils.logDebug("DC_ConnectionDataHolder", "handleConnectionLost, agentId=" + peerAgentId + ", peerAgentInfoCurrent=" + currentInfo);
        // Only drop the id mapping if no newer connection has replaced it
        if (currentInfo != null && currentInfo.connectionId == connectionId) {
            AppUtils.logDebug("DC_ConnectionDataHolder", "connectionId not changed!");
            mConnectionDataHolder.peerAgentsById.remove(Integer.valueOf(peerAgentInfo.peerAgentId));
        }
    }
}
