/*
 * Mutable link record for one neighbor, holding a link-type bit set, a name and a protocol number.
 * NeighborBase changes linkType in place as links connect and disconnect.
 */
package topology2;

public final class NeighborProperty {
    public int linkType;
    public String name;
    public int protocolType;

    public NeighborProperty(int linkType, String name, int protocolType) {
        this.linkType = linkType;
        this.name = name;
        this.protocolType = protocolType;
    }

    /**
     * Renders as NeighborProperty{mLinkType=5, mName='x', mProtocolType=2}, with the name quoted.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("NeighborProperty{mLinkType=");
        stringBuilder.append(this.linkType);
        stringBuilder.append(", mName='");
        stringBuilder.append(this.name);
        stringBuilder.append('\'');
        stringBuilder.append(", mProtocolType=");
        stringBuilder.append(this.protocolType);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
