/*
 * BiConsumer for map forEach calls, where arg picks one of five actions on the tag. Mode 0 writes
 * each key and value string to a Parcel. Mode 1 dispatches each byte payload to its named target
 * through DbrProtocolManager. Mode 2 merges topology sets into TopologyBase's table, mode 3 clears
 * edge link bits in a TopologyProperty, and any other value removes a property's edges from a
 * TopologySetData. The removal mode nests, creating a mode-3 consumer for each matching property.
 */
package topology;

import android.os.Parcel;

import com.oplus.onet.dbr.DbrProtocolManager;
import com.oplus.onet.dbr.DbrResultConsumer;

import app.debug.AppUtils;
import app.debug.DebugFormatter;
import app.util3.CommonUtils;

import java.util.Objects;
import java.util.function.BiConsumer;

import topology2.EdgeInfo;
import topology2.TopologyBase;
import topology2.TopologyProperty;
import topology2.TopologySetData;

public final class TopologyConsumer implements BiConsumer {
    public final int arg;
    public final Object tag;

    @Override
    public final void accept(Object obj, Object obj2) {
        int j = this.arg;
        // Writes the key and then the value for each entry, the same order ParcelMapReader reads
        // them back.
        if (j == 0) {
            ((Parcel) this.tag).writeString((String) obj);
            ((Parcel) this.tag).writeString((String) obj2);
        } else if (j == 1) {
            DbrProtocolManager dbrProtocolManager = (DbrProtocolManager) this.tag;
            String str = (String) obj;
            byte[] bArr = (byte[]) obj2;
            Objects.requireNonNull(dbrProtocolManager);
            AppUtils.logDebugTagged("DBR_DbrProtocolManager", "DBR_TRACK", "handleSyncTopologyEvent, try dispatch Tc msg to " + DebugFormatter.formatString(str));
            dbrProtocolManager.dispatchBytes(str, bArr);
        } else if (j == 2) {
            TopologyBase topologyBase = (TopologyBase) this.tag;
            String str2 = (String) obj;
            TopologySetData topologySetData = (TopologySetData) obj2;
            TopologySetData topologySetData2 = topologyBase.mTopologyTable.get(str2);
            // If the key already has a set, the incoming entries are merged into it through
            // DbrResultConsumer mode 2, and a null incoming set is logged and skipped. If the key
            // has no set, the incoming set is stored as it is.
            if (topologySetData2 != null) {
                AppUtils.logDebug("DBR_TopologyBase", "addMultiNodeToTopology, localSetData=" + topologySetData2.toString());
                if (topologySetData == null) {
                    AppUtils.logError("DBR_TopologySetData", "add TopologySetData err, topologySetData is null");
                    return;
                }
                AppUtils.logDebug("DBR_TopologySetData", " add topologySetData : " + topologySetData.toString());
                topologySetData.mTopologySet.forEach(new DbrResultConsumer(topologySetData2, 2));
                return;
            }
            topologyBase.mTopologyTable.put(str2, topologySetData);
        } else if (j != 3) {
            TopologySetData topologySetData3 = (TopologySetData) this.tag;
            String str3 = (String) obj;
            TopologyProperty topologyProperty = (TopologyProperty) obj2;
            TopologyProperty topologyProperty2 = topologySetData3.mTopologySet.get(str3);
            if (topologyProperty2 != null) {
                topologyProperty.mEdgeInfoMap.forEach(new TopologyConsumer(topologyProperty2, 3));
                // This is recomputed after the edge removals, so the check below sees only what
                // remains.
                topologyProperty2.recomputeSummary();
                if (topologyProperty2.mProtocol == 0 || topologyProperty2.mLinkType == 0) {
                    topologySetData3.mTopologySet.remove(str3);
                    return;
                }
                return;
            }
            AppUtils.logDebug("DBR_TopologySetData", "removeTopologySetData, but property is not existed!");
        } else {
            // Mode 3 works on each edge id, and an edge id with no local edge is only logged.
            TopologyProperty topologyProperty3 = (TopologyProperty) this.tag;
            Integer num = (Integer) obj;
            EdgeInfo edgeInfo = (EdgeInfo) obj2;
            EdgeInfo edgeInfo2 = topologyProperty3.mEdgeInfoMap.get(num);
            if (edgeInfo2 != null) {
                // Only the link bits present in the incoming edge are cleared. For example, local
                // 0b0110 minus incoming 0b0010 leaves 0b0100 and the cost is recomputed, while an
                // edge left with no bits is removed.
                edgeInfo2.linkType &= ~edgeInfo.linkType;
                edgeInfo2.linkCost = CommonUtils.getLinkCost(edgeInfo2.linkType);
                if (edgeInfo2.linkType == 0) {
                    topologyProperty3.mEdgeInfoMap.remove(num);
                    return;
                }
                return;
            }
            AppUtils.logInfo("TopologyProperty", "removeProperty, localEdgeInfo is not existed!");
        }
    }

    public TopologyConsumer(Object obj, int i) {
        this.arg = i;
        this.tag = obj;
    }
}
