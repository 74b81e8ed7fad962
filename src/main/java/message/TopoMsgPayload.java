/*
 * Payload of type 2 carrying a concurrent map from string keys to topology data plus an increment
 * flag, which Gson serializes as "mPayLoad" and "mIsIncrement". toString prints the type, the flag
 * and the whole map, so its output grows with the map.
 */
package message;

import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.annotations.SerializedName;
import topology2.TopologySetData;

public final class TopoMsgPayload extends PayloadBase {

    @SerializedName("mPayLoad")
    private ConcurrentHashMap<String, TopologySetData> payloadMap;//消息体。全量更新为所有在线的数据。增量更新为变化数据
    @SerializedName("mIsIncrement")
    private boolean increment;//是否增量更新。true:增量更新。false:全量更新
    public TopoMsgPayload(ConcurrentHashMap<String,
            TopologySetData> payloadMap, boolean increment) {
        super(2);
        this.payloadMap = payloadMap;
        this.increment = increment;
    }

    @Override
    public String toString() {
        return "TopoMsgPayload{" + "mPayLoadType=" + super.payloadType + ", mIsIncrement=" + increment +
                ", mPayLoad=" + payloadMap + '}';
    }

    public ConcurrentHashMap<String, TopologySetData> getPayload() {
        return payloadMap;
    }

    public boolean isIncrement() {
        return increment;
    }
}
