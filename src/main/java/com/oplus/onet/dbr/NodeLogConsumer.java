/*
 * Per-entry callback for a node's topology set, given a fixed builder or target and a node at
 * construction. Kinds 0 and 1 append the owning node and each entry's node to a StringBuilder:
 * kind 0 formats them through DebugFormatter, kind 1 writes them raw. Other kinds act as a filter
 * that copies acceptable properties into a target TopologySetData under the same node key.
 */
package com.oplus.onet.dbr;

import app.debug.DebugFormatter;
import app.util3.CommonUtils;
import topology2.TopologyProperty;
import topology2.TopologySetData;

import java.util.Objects;
import java.util.function.BiConsumer;

/**
 * Consumes node/property pairs of a node's topology set: kinds 0 and 1 log them to a
 * {@link StringBuilder}, any other kind copies valid properties into a {@link TopologySetData}.
 */
public final class NodeLogConsumer implements BiConsumer {
    public final Object builder;
    /**
     * The owning node's onet id for the log kinds, or the TopologySetData to fill for the copy
     * kind.
     */
    public final Object rNode;
    public final int kind;

    @Override
    public void accept(Object obj, Object obj2) {
        int i = this.kind;
        Object obj3 = this.builder;
        switch (i) {
            case 0:
                StringBuilder sb = (StringBuilder) obj3;
                String str = (String) this.rNode;
                String str2 = (String) obj;
                TopologyProperty topologyProperty = (TopologyProperty) obj2;
                sb.append(" { rNode=" + DebugFormatter.formatString(str) + ", node=" + DebugFormatter.formatString(str2) + " }");
                return;
            case 1:
                StringBuilder sb2 = (StringBuilder) obj3;
                String str3 = (String) this.rNode;
                String str4 = (String) obj;
                TopologyProperty topologyProperty2 = (TopologyProperty) obj2;
                sb2.append(" rNode=" + str3 + ", node=" + str4);
                return;
            default:
                CommonUtils commonUtils = (CommonUtils) obj3;
                TopologySetData topologySetData = (TopologySetData) this.rNode;
                String str5 = (String) obj;
                TopologyProperty topologyProperty3 = (TopologyProperty) obj2;
                int protocols = topologyProperty3.mProtocol;
                int linkTypes = topologyProperty3.mLinkType;
                int linkCost = topologyProperty3.mLinkCost;
                Objects.requireNonNull(commonUtils);
                // Only properties with a protocol, a link type and a cost within one byte are kept
                if ((protocols & 0xff) != 0 && 255 >= linkCost && (0xff & linkTypes) != 0) {
                    topologySetData.addTopologyProperty(str5, topologyProperty3);
                }
                return;
        }
    }

    public NodeLogConsumer(Object obj, Object obj2, int i) {
        this.kind = i;
        this.builder = obj;
        this.rNode = obj2;
    }
}
