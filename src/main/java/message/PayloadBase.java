/*
 * Base for message payloads, holding the numeric type tag that Gson maps to "mPayLoadType"; the
 * subclasses here pass 1 or 2.
 */
package message;

import com.google.gson.annotations.SerializedName;

public class PayloadBase {

    @SerializedName("mPayLoadType")
    public int payloadType;//消息体类型
    public PayloadBase(int payLoadType) {
        payloadType=payLoadType;
    }

    @Override
    public String toString() {
        return "DbrPayload{" + "mPayLoadType=" + payloadType + '}';
    }

}
