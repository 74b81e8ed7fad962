/*
 * Mutable route entry holding the next hop toward a destination and the total link cost along the
 * way. DumpConsumer prints only the next hop.
 */
package topology2;

public final class RouterSetData {
    public int linkCostTotal;
    public String nextHop;

    public RouterSetData(String nextHop, int linkCostTotal) {
        this.nextHop = nextHop;
        this.linkCostTotal = linkCostTotal;
    }

    /**
     * Renders as RouterSetData{mNextHop='h', mLinkCostTotal=3}, with the hop quoted.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("RouterSetData{mNextHop='");
        stringBuilder.append(this.nextHop);
        stringBuilder.append('\'');
        stringBuilder.append(", mLinkCostTotal=");
        stringBuilder.append(this.linkCostTotal);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
