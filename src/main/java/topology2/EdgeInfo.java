/*
 * Mutable value describing a link to a device by protocol, link cost and link type. Equality and
 * hashing use only those three numbers and ignore the device name.
 */
package topology2;

import java.util.Objects;

public final class EdgeInfo {
    public String deviceName;
    public int linkCost;
    public int linkType;
    public int protocol;

    public EdgeInfo(String deviceName, int protocol, int linkCost, int linkType) {
        super();
        this.deviceName = deviceName;
        this.protocol = protocol;
        this.linkCost = linkCost;
        this.linkType = linkType;
    }

    /**
     * Two edges to differently named devices are equal when protocol, cost and type all match. The
     * exact class comparison keeps other classes unequal even when they share fields.
     */
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj != null) {
            Class klass = obj.getClass();
            if(EdgeInfo.class == klass) {
                EdgeInfo edgeInfo = (EdgeInfo)obj;
                return this.protocol == edgeInfo.protocol && this.linkCost == edgeInfo.linkCost && this.linkType == edgeInfo.linkType;
            }
        }
        return false;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("EdgeInfo{mDeviceName=\'");
        builder.append(this.deviceName);
        builder.append('\'');
        builder.append(", mProtocol=");
        builder.append(this.protocol);
        builder.append(", mLinkCost=");
        builder.append(this.linkCost);
        builder.append(", mLinkType=");
        builder.append(this.linkType);
        builder.append('}');
        return builder.toString();
    }

    public int hashCode() {
        // Built from the same three fields as equals, so equal edges hash alike. Changing a field
        // while the edge sits in a hash collection leaves it under its old hash.
        return Objects.hash(this.protocol, this.linkCost, this.linkType);
    }
}
