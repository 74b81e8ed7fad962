package app.nearby;

import com.google.gson.annotations.SerializedName;

/**
 * The payload of the BT->P2P DataSync messages 11002 and 11003, as ONetAccessoryManager's
 * fetchP2pGoMessage writes it.
 */
public final class PadConnectPayload {
    @SerializedName("clientId")
    public int a;
    /** The QR code content: a DeviceQrCodeBean as JSON. */
    @SerializedName("qrcodeContent")
    public String b;
    @SerializedName("isForced")
    public boolean c;
    @SerializedName("channelType")
    public int d;

    @Override
    public String toString() {
        return "PadConnectPayload{clientId=" + a + ", qrcodeContent=" + b + ", isForced=" + c + ", channelType=" + d + '}';
    }
}
