/*
 * Formats one map entry into a shared StringBuilder for debug dumps, and is passed to Map.forEach.
 * The mode picks the entry shape: 0 is device id to neighbor property, 1 is destination to route,
 * 2 is device id to channel list, and any other value is topic to id list. Entries are appended
 * back to back, so a dump of several neighbors reads "{ ... }{ ... }" with no separator.
 */
package topology2;

import app.debug.DebugFormatter;

import com.oplus.onet.dbs.ONetTopic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public final class DumpConsumer implements BiConsumer {
    /**
     * Fixed per instance, so one consumer formats only one kind of map, and its casts fail with
     * ClassCastException on any other kind.
     */
    public final int mode;
    public final StringBuilder mStringBuilder;

    public DumpConsumer(StringBuilder sb, int mode) {
        super();
        this.mode = mode;
        this.mStringBuilder = sb;
    }

    public void accept(Object key, Object value) {
        StringBuilder sb = this.mStringBuilder;
        switch (this.mode) {
            case 0: {
                String onetId = (String) key;
                NeighborProperty property = (NeighborProperty) value;
                // Null values are skipped entirely, so no braces are written for them.
                if (property != null) {
                    sb.append("{ onetId=");
                    sb.append(DebugFormatter.formatString(onetId));
                    sb.append(", linkType=" + property.linkType);
                    sb.append(", name=" + property.name);
                    sb.append(", protocolType=" + property.protocolType);
                    sb.append(" }");
                }
                return;
            }
            case 1: {
                String dest = (String) key;
                RouterSetData routerSetData = (RouterSetData) value;
                // This mode's entries start with a space. The destination and next hop both pass
                // through DebugFormatter, whereas neighbor name, link type and protocol in mode 0
                // are printed raw.
                sb.append(" { dest=" + DebugFormatter.formatString(dest) + ", nextHop="
                        + DebugFormatter.formatString(routerSetData.nextHop) + " }");
                return;
            }
            case 2: {
                String onetId = (String) key;
                CopyOnWriteArrayList channelInfos = (CopyOnWriteArrayList) value;
                if (channelInfos != null) {
                    sb.append("{ onetId=");
                    sb.append(DebugFormatter.formatString(onetId));
                    sb.append(", DataChannelInfos=");
                    sb.append(channelInfos.toString());
                    sb.append(" }");
                }
                return;
            }
            default: {
                // The key here is the topic and the value its id list. The list is printed under
                // the "onetId=" label, and a null topic skips the entry.
                ONetTopic topic = (ONetTopic) key;
                List onetIds = (List) value;
                if (topic != null) {
                    sb.append("{ onetId=");
                    sb.append(DebugFormatter.formatList(onetIds));
                    sb.append(", topic=");
                    sb.append(topic.toString());
                    sb.append(" }");
                }
                return;
            }
        }
    }
}
