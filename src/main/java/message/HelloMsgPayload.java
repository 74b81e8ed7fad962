/*
 * Payload of type 1 carrying one device object, which Gson reads and writes under the "mPayLoad"
 * key next to the inherited "mPayLoadType".
 */
package message;

import com.oplus.onet.dbr.DbrDevice;

import com.google.gson.annotations.SerializedName;

public final class HelloMsgPayload extends PayloadBase {

    @SerializedName("mPayLoad")
    private DbrDevice payload;//消息体
    public HelloMsgPayload(DbrDevice payload) {
        super(1);
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "HelloMsgPayload{" + "mPayLoadType=" + super.payloadType + ", mPayLoad=" + payload + '}';
    }

    public DbrDevice getPayload() {
        return payload;
    }
}
