// Stand-in for the accessory framework SDK (com.heytap.accessory): only the members this app calls.
package com.heytap.accessory.bean;

/** A service agent on a connected accessory that a local agent can open a service connection to. */
public class PeerAgent {
    private final String agentId;
    private final String appName;
    private final PeerAccessory accessory;

    public PeerAgent(String agentId, String appName, PeerAccessory accessory) {
        this.agentId = agentId;
        this.appName = appName;
        this.accessory = accessory;
    }

    public String getAgentId() { return agentId; }
    public String getAppName() { return appName; }
    public PeerAccessory getAccessory() { return accessory; }
    public long getAccessoryId() { return accessory == null ? -1 : accessory.getId(); }
    public int getAppHash() { return appName == null ? 0 : appName.hashCode(); }
    public int getSsduSize() { return accessory == null ? 0 : accessory.getApduSize(); }
    public String getProfileVersion() { return accessory == null ? null : String.valueOf(accessory.getVersion()); }

    @Override
    public String toString() {
        return "PeerAgent{agentId=" + agentId + ", appName=" + appName + ", accessory=" + accessory + "}";
    }
}
