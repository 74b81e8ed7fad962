/*
 * Supplies shared, stateless Function instances for map and collection calls. Each apply casts its
 * input to the type its kind expects, so an input of the wrong type throws ClassCastException.
 */
package com.oplus.onet.dbr;

import com.oplus.onet.device.ONetInternalDevice;
import com.oplus.onet.link.LinkInfo;

import proto.ConnectionProto;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Function;

/**
 * One Function class whose behavior depends on kind. 0 makes a new list, for computeIfAbsent. 1
 * takes an entry's value. 2 takes the peer device name. Any other kind builds a ConnectionProto.Connection
 * from a LinkInfo.
 */
public final class DbrValueFunction implements Function {
    public final int kind;
    /**
     * Used as the computeIfAbsent factory in DbrClientManager.sendMsgWithLinkType. Each call
     * returns a new empty list, so groups never share one.
     */
    public static final DbrValueFunction listFactory = new DbrValueFunction(0);
    public static final DbrValueFunction valueGetter = new DbrValueFunction(1);
    public static final DbrValueFunction deviceNameGetter = new DbrValueFunction(2);
    /**
     * Any kind above 2 takes the LinkInfo branch; 3 is the only such instance here.
     */
    public static final DbrValueFunction packetBuilder = new DbrValueFunction(3);

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return new ArrayList();
            case 1:
                return ((Map.Entry) obj).getValue();
            case 2: {
                ONetInternalDevice device = (ONetInternalDevice) obj;
                return device.getPeerDeviceName();
            }
            default:
                LinkInfo linkInfo = (LinkInfo) obj;

                String str = "";
                String ipAddress;
                String macAddress;

                // Chooses which addresses describe the link. Types 1 and 32 give btMcAddress and
                // type 4 gives bleMcAddress. Type 2 gives the p2p IP and MAC, type 16 the AP IP,
                // and any other type leaves both empty.
                int connectionType = linkInfo.connectionType;
                if (connectionType == 1) {
                    macAddress = linkInfo.networkInfo.btMcAddress;
                    ipAddress = "";
                } else if (connectionType == 32) {
                    macAddress = linkInfo.networkInfo.btMcAddress;
                    ipAddress = "";
                } else if (connectionType == 4) {
                    macAddress = linkInfo.networkInfo.bleMcAddress;
                    ipAddress = "";
                } else if (connectionType == 2) {
                    ipAddress = linkInfo.networkInfo.p2pIpAddress;
                    macAddress = linkInfo.networkInfo.p2pMcAddress;
                } else if (connectionType == 16) {
                    ipAddress = linkInfo.networkInfo.apIpAddress;
                    macAddress = "";
                } else {
                    macAddress = "";
                    ipAddress = "";
                }

                ConnectionProto.Connection.Builder builder = ConnectionProto.Connection.newBuilder();

                builder.setConnectionType(linkInfo.connectionType);

                builder.setChannelType(linkInfo.channelType);
                builder.setState(linkInfo.linkState);
                // Null addresses and a null SSID become empty strings, so the builder always
                // receives a non-null value.
                builder.setIpAddress(ipAddress == null ? "" : ipAddress);
                builder.setMacAddress(macAddress == null ? "" : macAddress);
                String ssid = linkInfo.networkInfo.ssid;
                builder.setSsid(ssid != null ? ssid : str);
                return builder.build();
        }
    }

    public DbrValueFunction(int i) {
        this.kind = i;
    }
}
