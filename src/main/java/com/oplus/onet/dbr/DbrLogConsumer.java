/*
 * Used as a map forEach callback that builds log text into a shared StringBuilder, with the kind
 * fixed at construction choosing the entry format. Kinds 0 and 1 expand a node's TopologySetData
 * into NodeLogConsumer entries of the same kind. Kind 2 writes a protocol id with its onet id.
 * Other kinds write an onet id with its topic set.
 */
package com.oplus.onet.dbr;

import app.debug.DebugFormatter;
import topology2.TopologySetData;

import java.util.HashSet;
import java.util.function.BiConsumer;

/**
 * Appends a readable description of map entries to a {@link StringBuilder}; {@code kind}
 * selects the kind of entry being printed.
 */
public final class DbrLogConsumer implements BiConsumer {
    public final StringBuilder builder;
    public final int kind;

    @Override
    public void accept(Object obj, Object obj2) {
        int i = this.kind;
        StringBuilder sb = this.builder;
        switch (i) {
            case 0:
                String str = (String) obj;
                ((TopologySetData) obj2).mTopologySet.forEach(new NodeLogConsumer(sb, str, 0));
                return;
            case 1:
                String str2 = (String) obj;
                ((TopologySetData) obj2).mTopologySet.forEach(new NodeLogConsumer(sb, str2, 1));
                return;
            case 2:
                // Nothing separates consecutive entries, so several pairs are appended back to
                // back in the builder.
                sb.append("{ protocolId=" + DebugFormatter.formatString((String) obj) + ", onetId=" + DebugFormatter.formatString((String) obj2) + " }");
                return;
            case 3:
                String str3 = (String) obj;
                HashSet hashSet = (HashSet) obj2;
                // A null topic set adds nothing, so entries without topics are left out of the
                // text.
                if (hashSet != null) {
                    sb.append("{ onetId=" + DebugFormatter.formatString(str3) + ", topicSet=" + hashSet.toString() + " }");
                    return;
                }
                return;
            default:
                String str4 = (String) obj;
                HashSet hashSet2 = (HashSet) obj2;
                if (hashSet2 != null) {
                    sb.append("{ onetId=" + DebugFormatter.formatString(str4) + ", topicSet=" + hashSet2.toString() + " }");
                    return;
                }
                return;
        }
    }

    public DbrLogConsumer(StringBuilder sb, int i) {
        this.kind = i;
        this.builder = sb;
    }
}
